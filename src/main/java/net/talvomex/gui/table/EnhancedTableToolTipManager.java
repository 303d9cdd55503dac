package net.talvomex.gui.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Implements tooltips over those cells that are not large enough to
 * show all of their contents.
 * <p>
 * EnhancedTableToolTipManager is a replacement for <code>JTable</code>'s
 * <code>ToolTipManager</code>. Instead of tooltips that show whatever the content
 * pointed at contains, tooltips will only appear on those cells that aren't large 
 * enough to show all of their contents.
 * <p> 
 * Using this class is pretty easy, just add it to your Table like so:<br>
 * <code>EnhancedTableToolTipManager.addToTable(JTable table)</code><br> 
 * The single method of interest to a user is the static <code>addToTable()</code> 
 * method; it allows EnhancedTableToolTipManager access to the table.
 */
public class EnhancedTableToolTipManager
{
    
  ////////////
  // FIELDS // 
  ////////////

  private JTable table;
  /**
   * -1 means the mouse is on no cell; a new tooltip is shown only when the row or column differs
   * from these values.
   */
  private int lastRow = -1;
  private int lastColumn = -1;
  private Popup popup = null;
  private JPanel panel = new JPanel();
  private JLabel label = new JLabel();

  ///////////////////////////
  // CONSTRUCTORS, PUBLICS //
  ///////////////////////////
  
  protected EnhancedTableToolTipManager(JTable table)
  {
    this.table = table;
    
    createToolTipComponent();
    addListenersToTable();
  }

  public static void addToTable(JTable table)
  {
    // The instance is reachable only through the listeners it registers on the table, which keep
    // it alive as long as the table holds them.
    new EnhancedTableToolTipManager(table);
  }

  //////////////////////////////
  // INNER CLASSES, LISTENERS //
  //////////////////////////////
  
  /**
   * Adds listeners to the table that show and hide the tooltip popup as the
   * mouse moves between cells.
   */
  private void addListenersToTable()
  {
    table.addMouseListener(new MouseAdapter()
    {
      public void mouseExited(MouseEvent e)
      {
        // Exclude all rows when not in table
        lastRow = -1;
        lastColumn = -1;
        // The point is still relative to the table; the tooltip stays if the mouse left the table
        // by moving onto the tooltip popup itself.
        handleDismissingToolTip(e.getPoint());
      }
      
      public void mouseEntered(MouseEvent e)
      {
        Point point = e.getPoint();
        int row = table.rowAtPoint(point);
        int column = table.columnAtPoint(point);

        // Recording the cell here stops the first mouseMoved on this cell from hiding and
        // re-showing the same tooltip.
        lastRow = row;
        lastColumn = column;

        if (row != -1 && column != -1) {
          showToolTip(e.getComponent(), point);
        }
      };
    });

    table.addMouseMotionListener(new MouseMotionAdapter()
    {
      public void mouseMoved(MouseEvent e)
      {
        Point point = e.getPoint();
        int row = table.rowAtPoint(point);
        int column = table.columnAtPoint(point);
        
        if (row != -1 && column != -1) {
          // Only a change of cell rebuilds the tooltip; moving within one cell leaves the current
          // popup showing.
          if(row != lastRow || column != lastColumn) {
            lastRow = row;
            lastColumn = column;
            showToolTip(e.getComponent(), point);
          }
        }else {
          handleDismissingToolTip(e.getPoint());
        }
      }
    });
  }
  
  /**
   * Hides the tooltip if it is showing and the given table point lies
   * outside of it.
   * @return true if the tooltip was hidden.
   */
  private boolean handleDismissingToolTip(Point point) 
  {
    if (panel.isShowing()) {
      // This converts the caller's point in place, so the caller's Point object is changed to
      // screen coordinates.
      SwingUtilities.convertPointToScreen(point, table);
      
      // Bounds of the tooltip panel in screen coordinates
      Rectangle rect = panel.getBounds();
      // getBounds is relative to the popup's parent, so the location is replaced with the
      // on-screen location to compare against the screen point.
      rect = new Rectangle(
          panel.getLocationOnScreen().x,
          panel.getLocationOnScreen().y,
          rect.width, rect.height);
      
      if (!rect.contains(point)) {
        hideToolTip();
        return true;
      }
    }
    return false;
  }
  
  /**
   * Configures the tooltip panel and adds listeners to it.
   * Only called in constructor.
   */
  private void createToolTipComponent()
  {
    panel.setBorder(BorderFactory.createLineBorder(SystemColor.windowBorder));
    panel.setOpaque(true);
    panel.setBackground(SystemColor.info);

    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

    // The one-pixel struts on both sides keep the text off the line border.
    panel.add(Box.createHorizontalStrut(1));
    panel.add(label);
    panel.add(Box.createHorizontalStrut(1));

    addListenersToComponent(label);
    addListenersToComponent(panel);
  }

  /**
   * Adds listeners to a component within the tooltip, i.e., the main panel,
   * or the label. Mouse presses, clicks, releases and wheel events are
   * forwarded to the table, so the tooltip behaves like the table beneath it.
   * @param comp Component of tooltip to listen to.
   */
  private void addListenersToComponent(final Component comp)
  {
    comp.addMouseListener(new MouseAdapter()
    {

      public void mouseExited(MouseEvent e)
      {
        hideToolTip();
      };

      public void mousePressed(MouseEvent e)
      {
        dispatchToTable(e);
      };
    
      public void mouseClicked(MouseEvent e)
      {
        dispatchToTable(e);
      }
  
      public void mouseReleased(MouseEvent e)
      {
        dispatchToTable(e);
      }

      private void dispatchToTable(MouseEvent e)
      {
        Point p = e.getPoint();
        // The point is converted in place from tooltip coordinates to table coordinates, so the
        // forwarded event lands on the cell beneath the tooltip.
        convertPoint(comp, table, p);
        
        // A new event with the table as source is needed because the table reads coordinates and
        // source from the event it receives.
        e = new MouseEvent(
            table,
            e.getID(),
            e.getWhen(),
            e.getModifiersEx(),
            (int)p.getX(),
            (int)p.getY(),
            e.getClickCount(),
            e.isPopupTrigger(),
            e.getButton()
            );
        
        table.dispatchEvent(e);
      }
    });

    comp.addMouseWheelListener(new MouseWheelListener()
    {
      public void mouseWheelMoved(MouseWheelEvent e)
      {
        Point p = e.getPoint();
        convertPoint(comp, table, p);

        // The tooltip is hidden before scrolling because after the scroll it would sit over a
        // different cell.
        hideToolTip();
        table.repaint();
        
        // Unlike the mouse events above, the source is left as the tooltip component; only the
        // coordinates are moved into table space.
        e = new MouseWheelEvent(
            (Component)e.getSource(),
            e.getID(),
            e.getWhen(), 
            e.getModifiersEx(),
            (int)p.getX(),
            (int)p.getY(),
            e.getClickCount(),
            e.isPopupTrigger(),
            e.getScrollType(),
            e.getScrollAmount(),
            e.getWheelRotation()
            );
        
        table.dispatchEvent(e);
      }
    });
    
    comp.addMouseMotionListener(new MouseMotionAdapter()
    {
      public void mouseMoved(MouseEvent e)
      {
        Point p = e.getPoint();
        // When the table sits in a viewport, the visible area is the viewport, so a tooltip
        // reaching past the visible part of the table is hidden once the mouse leaves that area.
        Component outerMostComponent = getViewportForTable(table);
        if (outerMostComponent == null) {
          outerMostComponent = table;
        }
        
        SwingUtilities.convertPointToScreen(p, comp);
        SwingUtilities.convertPointFromScreen(p, outerMostComponent);
        if (!outerMostComponent.contains(p)) {
          hideToolTip();
        }
        
      }
      
      // Dragging the tooltip starts a drag of the table using its transfer handler
      public void mouseDragged(MouseEvent e)
      {
        JComponent c = (JComponent)e.getSource();
        // The tooltip component borrows the table's transfer handler so the drag exports the
        // table's data, not the tooltip's.
        c.setTransferHandler(table.getTransferHandler());
        TransferHandler handler = c.getTransferHandler();
        handler.exportAsDrag(table, e, TransferHandler.MOVE);
      }
    });
  }

  
  //////////////////////////
  // UTILITY, CONVENIENCE //
  //////////////////////////
  
  private static JViewport getViewportForTable(JTable table)
  {
    Container p = table.getParent();
    if (p instanceof JViewport) {
      return (JViewport)p;
    }
    return null;
  }
  
  private void convertPoint(Component source, Component dest, Point p)
  {
    SwingUtilities.convertPointToScreen(p, source);
    SwingUtilities.convertPointFromScreen(p, dest);
  }
  
  
  /////////////////////////
  // DISPLAY, LOCATION //
  /////////////////////////
  /**
   * Shows a tooltip for the cell nearest the point given relative to the owner 
   * Component.
   * @param owner Component on which this Tooltip will be placed on.
   * @param point Position relative to the component where the Tooltip should
   * be located.
   */
  public void showToolTip(Component owner, Point point)
  {
    // Any earlier popup is removed first so that at most one tooltip is shown at a time.
    hideToolTip();

    Component tipComponent = getComponentForTooltip(point);
    if (tipComponent == null) return;
    Point p = getToolTipLocation(point,tipComponent);
    
    // null means no space to put a tooltip so dont
    if (p == null) return; 
    
    // The shared PopupFactory chooses the popup kind; the popup is kept so hideToolTip can remove
    // it.
    popup = PopupFactory.getSharedInstance().getPopup(owner, tipComponent, p.x, p.y);
    popup.show();
  }
  
  /**
   * Removes the currently displayed tooltip from the user's display. 
   */
  public void hideToolTip()
  {
    if (popup != null) {
      popup.hide();
      popup = null;
    }
  }
  
  /**
   * Returns the location for the tooltip on screen, placed over the cell
   * at the given point. If the tooltip is wider than the room left on the
   * screen, the label text is wrapped in an HTML table limited to that width.
   */
  public Point getToolTipLocation(Point point, Component tipComponent)
  {
    Point toolTipPoint = null;
    int row = table.rowAtPoint(point);
    int column = table.columnAtPoint(point);
    
    Dimension compSize = tipComponent.getPreferredSize();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Insets insets = Toolkit.getDefaultToolkit().
      getScreenInsets(table.getGraphicsConfiguration());
    
    // Factor in the screen insets
    int screenWidth = screenSize.width - insets.left -  insets.right;
    
    Rectangle rect = table.getCellRect(row, column, true);
    Point tablePoint = table.getLocationOnScreen();
    toolTipPoint = rect.getLocation();
    // The one-pixel shift up and left lines the tooltip's border up over the cell's edge, so the
    // text sits where the cell text was.
    int x = toolTipPoint.x + tablePoint.x - 1;
    int y = toolTipPoint.y + tablePoint.y - 1;

    // For tooltips that are too long and dont fit on the screen
    if (compSize.width > (screenSize.width - x)) {
      int tableWidth = screenWidth - x;
      
      // Let the HTML table wrap the text to tableWidth
      StringBuffer text = new StringBuffer();
      text.append("<html><body><table width='");
      text.append(tableWidth);
      text.append("'><tr><td>");
      // The cell text is inserted into the HTML as is, so any markup characters in it are read as
      // HTML.
      text.append(label.getText());
      
      text.append("</td></tr></body></html>");
      label.setText((text.toString()));
      
    }
    
    toolTipPoint.setLocation(x,y);
   
    return toolTipPoint;
  }
  
  /**
   * Returns the component we are going to use for the tooltip, or null if
   * the cell is wide enough to show all of its contents.
   * Determines contents of tooltip.
   */
  private Component getComponentForTooltip(Point point)
  {
    int row = table.rowAtPoint(point);
    int column = table.columnAtPoint(point);
    // The column is looked up by view index, so rowAtPoint and columnAtPoint must both be valid
    // here; callers only reach this on a cell.
    int colwidth = table.getColumnModel().getColumn(column).getWidth();
    
    // The cast requires every renderer in the table to return a JLabel.
    JLabel cellComp = (JLabel)table.getCellRenderer(row, column)
      .getTableCellRendererComponent(table, 
          table.getValueAt(row, column),
          false, false, row, column);

    // Text that fits strictly inside the column needs no tooltip; at equal width the tooltip is
    // still shown.
    if (colwidth > cellComp.getPreferredSize().width) {
      return null;
    }
    
    label.setText(cellComp.getText());
    label.setFont(cellComp.getFont());
    label.setIcon(cellComp.getIcon());
    
    return panel;
  }
  
}
