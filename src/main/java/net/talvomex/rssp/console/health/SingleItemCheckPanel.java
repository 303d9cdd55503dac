/*
 * Lays out one health-check result as a two-column grid inside the inherited check panel, with
 * titles on the left aligned right and values on the right filling the width. The check row with
 * the short description is always added. The status and remedy rows appear only when the inherited
 * shouldShowStatus and shouldShowRemedy allow them.
 */
package net.talvomex.rssp.console.health;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.JHTMLLabel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.health.HealthCheckResult;

public class SingleItemCheckPanel extends AbstractCheckPanel
{
   public SingleItemCheckPanel(HealthCheckResult result, Properties i18n, Icon icon, TabContext context)
   {
      super(result, i18n, icon, context);
   
      // Columns are an 8-pixel margin, the title column, an 8-pixel gap, the filling value column
      // and an 8-pixel margin. Rows 3, 5 and 7 hold the check, status and remedy lines, and row 1
      // is left empty. In "1,3,r,t", r means right-aligned, t means top-aligned and f means fill.
      double[][] size = { 
        { 8,       TableLayoutConstants.PREFERRED,      8, TableLayoutConstants.FILL,            8 },
        { 8,   TableLayoutConstants.PREFERRED,             10,          TableLayoutConstants.PREFERRED,          6, TableLayoutConstants.PREFERRED,         6, TableLayoutConstants.PREFERRED,   8} };
      JPanel innerPanel = new JPanel();
      innerPanel.setLayout(new TableLayout(size));
      
      innerPanel.add(createCheckTitleLabel(), "1,3,r,t");
      JLabel label = new JHTMLLabel(getShortDesc());
      // Non-opaque so that the background applied by decorate shows through the label.
      label.setOpaque(false);
      
      innerPanel.add(label, "3,3,f,t");
      if (shouldShowStatus()){
         innerPanel.add(createStatusTitleLabel(), "1,5,r,t");
         label = new JHTMLLabel(getResultDesc());
         label.setOpaque(false);
         
         innerPanel.add(label, "3,5,f,t");
      }
      if (shouldShowRemedy()){
         innerPanel.add(createRemedyTitleLabel(), "1,7,r,t");
         innerPanel.add(createRemedyLink(), "3,7,f,t");
      }

      decorate(innerPanel);
      add(innerPanel);

      setExpanded(result);


   }
}
