/*
 * Vertical list of radio buttons, one per XpuType, where each button's ObjectButtonModel carries
 * its type and the chosen type is read back from the group's selection. An input verifier keeps
 * focus in the panel and shows an error dialog until some type is picked. setXpuSelection
 * preselects a type by matching it with equals against each button's model.
 */
package net.talvomex.rssp.console.command.xpu;

import info.clearthought.layout.TableLayout;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.ccengine.applicationdata.XpuType;
import net.talvomex.rssp.console.I18n;

/**
 * A panel for selecting an {@link XpuType}
 * Use the {@link #getSelectedXpu()} method to get the value chosen.
 * 
 */
public class XpuTypePanel extends JPanel {

   ButtonGroup xpuButtonGroup;

   public XpuTypePanel() {
      init();
   }

   private void init() {
      TableLayout layout = new TableLayout();
      setLayout(layout);

      xpuButtonGroup = new ButtonGroup();
      List list = XpuType.getAllXpuTypes();

      // A single preferred-width column; each type adds a button row and a 5 pixel gap row, so
      // buttons land in rows 0, 2, 4 and so on.
      layout.insertColumn(0, TableLayout.PREFERRED);
      int row = 0;

      // Add radios for the types
      for (Iterator xpuIt = list.iterator(); xpuIt.hasNext();) {
         XpuType xpuType = (XpuType) xpuIt.next();
         JRadioButton button = new JRadioButton(xpuType.getDisplayName());
         // getSelectedXpu and setXpuSelection read the type back as the first element of this
         // model's selected objects.
         button.setModel(new ObjectButtonModel(xpuType));
         xpuButtonGroup.add(button);

         layout.insertRow(row, TableLayout.PREFERRED);
         add(button, "0 " + row);
         ++row;

         layout.insertRow(row, 5);
         ++row;
      }

      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder(I18n
         .getInstance().getI18n("XpuTypePanel.xpu.title"))));

      // Attach a verifier so that the user MUST choose something
      setInputVerifier(new InputVerifier() {
         public boolean verify(JComponent input) {
            if (xpuButtonGroup.getSelection() == null) {
               JOptionPaneMultiLine.showMessageDialog(getTopLevelAncestor(), I18n.getInstance().getI18n("XpuTypePanel.error.message"),
                  I18n.getInstance().getI18n("XpuTypePanel.error.title"), JOptionPane.ERROR_MESSAGE);
               return false;
            } else
               return true;
         }
      });
   }

   public XpuType getSelectedXpu() {
      // Expects a selection to exist; the type is the first object of the selected button's model.
      Object[] selected = xpuButtonGroup.getSelection().getSelectedObjects();
      return (XpuType) selected[0];
   }

   public void setXpuSelection(XpuType xpuType) {
      // Linear search over the group; a type with no matching button leaves the selection
      // unchanged.
      for (Enumeration<AbstractButton> enumeration = xpuButtonGroup.getElements(); enumeration.hasMoreElements();) {
         AbstractButton button = enumeration.nextElement();
         ObjectButtonModel objectModel = (ObjectButtonModel) button.getModel();
         if (objectModel.getSelectedObjects()[0].equals(xpuType)) {
            xpuButtonGroup.setSelected(objectModel, true);
            break;
         }
      }
   }

}
