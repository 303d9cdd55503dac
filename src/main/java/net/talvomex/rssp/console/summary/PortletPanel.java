/*
 * Builds a portlet frame in three stacked rows. The header holds a bold title and an optional row
 * of small hover-bordered buttons. The middle strip holds time-period controls, an exceptions
 * check box and a last-update label. The content row overlays a busy spinner and a cancelled
 * watermark on the caller's component, and setBusy and setCancelled show or hide them. Callers add
 * controls through setTimePeriod, addIncludeExceptions and addHeaderButton after construction.
 */
package net.talvomex.rssp.console.summary;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicButtonUI;

import net.talvomex.gui.style.ImagePainter;
import net.talvomex.gui.style.InfiniteProgress;
import net.talvomex.gui.style.WatermarkPanel;
import net.talvomex.rssp.console.AppToolBar;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;

public class PortletPanel extends JPanel
{
   /**
    * Localized once, when the class loads, so later language changes do not reach these labels.
    */
   public static final String REFRESH = I18n.getInstance().getI18n("iss.summary.portlet.refreshButton");  
   public static final String CLOSE = I18n.getInstance().getI18n("iss.summary.portlet.closeButton");   
   public static final String CANCEL = I18n.getInstance().getI18n("iss.summary.portlet.cancelButton");   
   
   JLabel title;
   JPanel headerPanel;
   JPanel buttonPanel;
   JPanel timePanel;
   TableLayout headerLayout;

   JLabel lastUpdateLabel;
   
   JLabel timePeriodLabel;   
   JLabel exceptionsLable;
   
   JPanel middlePanel;
   TableLayout middleLayout;
   
   TableLayout timePeriodLayout;   
   JComboBox combo;
   private JCheckBox exceptionsCheckBox;
   
   JPanel contentPanel;
   JPanel busyPanel;
   JPanel cancelledPanel;
   
   JComponent contentComponent;
   TabContext tabContext;
   
   public PortletPanel(String title, JComponent aContentComponent, TabContext tabContext)
   {
      // The delegate constructor already stores both arguments; this one only adds the title.
      this(aContentComponent, tabContext);
      this.contentComponent = aContentComponent;
      this.tabContext = tabContext;
      setTitle(title);
   }

   public PortletPanel(JComponent aContentComponent, TabContext tabContext)
   {              
      this.contentComponent = aContentComponent;
      // tabContext must be stored before createMiddlePanel runs, because that method formats the
      // first last-update time through it.
      this.tabContext = tabContext;
      
      createHeader();
      createMiddlePanel();
      
      double[][] sizes = {                
            {
               TableLayout.FILL

            },
            {               
               TableLayout.PREFERRED,
               TableLayout.PREFERRED,
               TableLayout.FILL
            }
      };   
      
      TableLayout layout = new TableLayout(sizes);
      setLayout(layout);     
      
      contentPanel = new JPanel();
      // In an OverlayLayout the component added first is painted on top, so the busy panel covers
      // the cancelled watermark, which covers the content.
      contentPanel.setLayout(new OverlayLayout(contentPanel));
      
      busyPanel = new WatermarkPanel(new InfiniteProgress());
      busyPanel.setOpaque(false);
      
      ImageIcon ic = ImageManager.getInstance().getImage("cancelWatermark.gif");
      ImagePainter painter = new ImagePainter(ic.getImage(), 0, 5);
      
      cancelledPanel = new WatermarkPanel(painter);
      cancelledPanel.setBackground(new Color(198,198,198));
      cancelledPanel.setOpaque(false);
            
      // Both overlays start hidden.
      setBusy(false);
      setCancelled(false);
      
      contentPanel.add(busyPanel);
      contentPanel.add(cancelledPanel);      
      contentPanel.add(contentComponent);
            
      add(headerPanel, "0 0");
      add(middlePanel, "0 1");
      add(contentPanel, "0 2");
   }   
   
   /**
    * Turning busy on also hides the cancelled watermark; turning it off leaves the watermark
    * hidden rather than restoring it.
    */
   public void setBusy(boolean isBusy)
   {
      if (isBusy)
      {
         cancelledPanel.setVisible(false);
      }      
      busyPanel.setVisible(isBusy);
   }
   
   public void setCancelled(boolean doCancel)
   {
	  // Opacity follows visibility, so the grey background fills the area only while the panel
	  // shows as cancelled.
	  cancelledPanel.setOpaque(doCancel);
      cancelledPanel.setVisible(doCancel);
   }
   
   /**
    * Busy state has no field of its own; it is read from the spinner panel's visibility.
    */
   public boolean isBusy()
   {
      return busyPanel.isVisible();
   }
   
   private void createHeader()
   {
      title = new JLabel();
      Font arial = new Font(I18nCommon.ARIAL.getString(), Font.BOLD, 14);
      if(arial != null)
      {
      title.setFont(arial);
      }
      title.setForeground(PortletPanel.TITLE_COLOR);  //57 96 137
      
      headerPanel = new JPanel();
      headerLayout = new TableLayout();           
      headerPanel.setLayout(headerLayout);
      headerPanel.setBackground(HEADER_COLOR);
      headerPanel.setBorder(BorderFactory.createEmptyBorder(1,5,1,5)); 
      // The title sits in a preferred-width column 0, and the filling column 1 pushes any later
      // column, such as the button toolbar, to the right edge.
      headerLayout.insertRow(0, TableLayout.PREFERRED);
      headerLayout.insertColumn(0, TableLayout.PREFERRED);
      headerLayout.insertColumn(1, TableLayout.FILL);

      headerPanel.add(title,"0 0 l b");
   }
   
   public void setLastUpdate(String text)
   {
      lastUpdateLabel.setText(text);
   }
      
   private void createMiddlePanel()
   {
      lastUpdateLabel = new JLabel();
      Font plainFont = new Font(I18nCommon.ARIAL.getString(), Font.PLAIN, 11);
      if (plainFont != null)
      {
         lastUpdateLabel.setFont(plainFont);
      }
      setLastUpdateTime(new Date());

      middlePanel = new JPanel();
      // Columns 0, 1 and 3 take their preferred widths and column 2 fills. setTimePeriod uses
      // columns 0 and 1, addIncludeExceptions uses 2, and the last-update label sits in 3.
      double[][] sizes =
      {
            {
                  TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL,
                  TableLayout.PREFERRED
            },
            { TableLayout.PREFERRED }
      };

      middleLayout = new TableLayout(sizes);
      middlePanel.setLayout(middleLayout);      
      middlePanel.add(lastUpdateLabel, "3 0 r c");
      middlePanel.setBackground(MIDDLE_COLOR);
      middlePanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0,
            MIDDLE_BORDER_COLOR));
   }
   
   public void setTitle(String text)
   {
      title.setText(text);
   }

   /**
    * Formats date with the tab's pattern and time zone, then inserts it into the localized
    * last-update message. If that message pattern throws, the no-argument message is put in front
    * instead. This happens only when the lookup returns something other than the key itself, which
    * counts as no translation; otherwise the bare date is shown. The return in the catch does not
    * skip the finally, so the label is set on every path.
    */
   public void setLastUpdateTime(Date date)
   {
      DateFormat format = new SimpleDateFormat(tabContext.getCurrentDateFormat());
      format.setTimeZone(tabContext.getCurrentTimeZone());
      String text = format.format(date);
      try
      {
         text = MessageFormat.format(I18n.getInstance().getI18n("iss.summary.portlet.lastUpdate"), text);         
      }
      catch (Exception e)
      {
         String resourceName = "iss.summary.portlet.lastUpdateNoArg";
         if (!I18n.getInstance().getI18n(resourceName).equalsIgnoreCase(resourceName))
         {
            text = I18n.getInstance().getI18n(resourceName) + " " + text;			            
         }
         return;
      }
      finally
      {
         lastUpdateLabel.setText(text);
      }
   }
      
   /**
    * Places the components passed in, not the combo and timePeriodLabel fields, into columns 0 and
    * 1 of the middle strip.
    */
   public void setTimePeriod(JComboBox combo, JLabel timePeriodLabel)
   {      
      middlePanel.add(timePeriodLabel, "0 0 c c");
      middlePanel.add(combo, "1 0 c c");
   }
   
   public void addIncludeExceptions(JCheckBox exceptionsCheck)
   {
	  exceptionsCheck.setBackground(MIDDLE_COLOR);
      middlePanel.add(exceptionsCheck, "2 0 c c");      
   }
   
   public void addHeaderButton(TabContext context, Action action)
   {
      addHeaderButton(AppToolBar.createToolBarButton(context, action));
   }

   /**
    * Creates the toolbar on first use. Each button is 18 by 18, uses the basic UI and has no
    * border. Hovering shows a line border in the title colour and a hand cursor.
    */
   public void addHeaderButton(AbstractButton button)
   {
      if (buttonPanel == null)
      {
         createHeaderToolBar();
      }
      button.setOpaque(false);
      Dimension dimension = new Dimension(18, 18);
      button.setPreferredSize(dimension);
      button.setUI(new BasicButtonUI());
      final Border buttonBorder = BorderFactory.createLineBorder(TITLE_COLOR);
      final Border emptyBorder = BorderFactory.createEmptyBorder();
      
      button.setBorder(emptyBorder);

      button.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseEntered(MouseEvent e)
         {
            button.setBorder(buttonBorder);
            button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
         }

         @Override
         public void mouseExited(MouseEvent e)
         {
            button.setBorder(emptyBorder);
            button.setCursor(Cursor.getDefaultCursor());
         }
      });
      buttonPanel.add(button);
   }
   
   private void createHeaderToolBar()
   {
      buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
      buttonPanel.setFocusable(false);

      buttonPanel.setOpaque(false);
      // The column count before insertion is the new column's index; with the two initial columns
      // it is 2, giving the constraint "2 0".
      int cols = headerLayout.getNumColumn();
      headerLayout.insertColumn(cols, TableLayout.PREFERRED);
      headerPanel.add(buttonPanel, "" + cols + " 0");
   }
   
   /**
    * Fires the action stored under actionKey in this panel's ActionMap, with this panel as the
    * source; an unknown key does nothing.
    */
   public void invokeAction(String actionKey)
   {
      Action refresh = getActionMap().get(actionKey);
      if (refresh != null)
      {
         refresh.actionPerformed(new ActionEvent(this, 0,
               actionKey));
      }
   }
   
   public JPanel getHeaderPanel()
   {
      return headerPanel;
   }
   
   public JLabel getHeaderTitle()
   {
      return title;
   }
   
   public static final Color HEADER_COLOR = new Color(213, 222, 229);
   public static final Color MIDDLE_COLOR = new Color(214, 235, 254);
   public static final Color MIDDLE_BORDER_COLOR = new Color(102, 154, 204);
   public static final Color TITLE_COLOR = new Color(57, 96, 137);
   public static final Color PORTLET_BORDER_COLOR = new Color(102,102,102);   
}
