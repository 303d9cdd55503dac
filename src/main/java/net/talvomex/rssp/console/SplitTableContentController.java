/*
 * Right-hand content view that stacks a view supplied by the subclass above another controller's
 * view in a vertical split pane. It also reacts to table display settings. A configuration change
 * updates the subclass's table and is then passed on to the inner controller.
 */
package net.talvomex.rssp.console;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionListener;

import net.talvomex.gui.table.EnhancedTable;

public abstract class SplitTableContentController extends RightHandContentController implements ListSelectionListener
{
  private ContentController contentController;
  private JPanel view;
  private EnhancedTable table;
  private JComponent northernView;

  /**
   * The position (y coordinate)  of the divider separator for
   * the splitpane.
   */
  private int dividerLocation = 400;

  /**
   * createNorthernView runs inside this constructor, before any subclass fields are initialized,
   * so an implementation must not rely on them. contentController must already be able to return
   * its view.
   */
  public SplitTableContentController(String name, TabContext context, ContentController contentController)
  {
    super(name, context);

    this.context = context;
    this.contentController = contentController;

    northernView = createNorthernView();
    createView();
  }

  public SplitTableContentController(String name, TabContext context, ContentController contentController, int dividerLocation)
  {
    super(name, context);

    this.context = context;
    this.contentController = contentController;
    this.dividerLocation = dividerLocation;

    northernView = createNorthernView();
    createView();
  }

  public abstract void refreshView();

  public abstract JComponent createNorthernView();

  public abstract EnhancedTable getEnhancedTable();

  private void createView()
  {
    // The split pane is the only card, named "default".
    view = new JPanel(new CardLayout());

    JSplitPane splitPane = new BorderlessSplitPane(JSplitPane.VERTICAL_SPLIT, northernView, contentController.getView());
    splitPane.setContinuousLayout(true);
    splitPane.setOneTouchExpandable(false);
    splitPane.setDividerLocation(dividerLocation);

    view.add(splitPane, "default");
  }

  public JComponent getView()
  {
    return view;
  }

  public void refresh()
  {
    refreshView();
  }

  /**
   * The gridline and font-size keys rebuild the table's look. The time format and zone keys
   * refresh only its date renderers. The row limit key, matched without regard to case, resets the
   * status bar monitor. Every key, handled here or not, is then forwarded to the inner controller.
   */
  public void configChanged(String key)
  {
    if (key.equals("/iss/console/base/tables/gridlines/@show"))
    {
      updateTable(getEnhancedTable(), context);
    }
    else if (key.equals("/iss/console/base/tables/gridlines/@color"))
    {
      updateTable(getEnhancedTable(), context);
    }
    else if (key.equals("/iss/console/base/tables/@fontSize"))
    {
      updateTable(getEnhancedTable(), context);
    }
    else if (key.equals("/iss/console/base/time/@format") || key.equals("/iss/console/base/time/@zone"))
    {
      updateDateTableCellRenderers(getEnhancedTable());
    }
    else if (key.equalsIgnoreCase("/iss/console/base/tables/@maxRowCount"))
    {
      context.getStatusBar().monitorTable(getEnhancedTable(), getMaxRowCount().intValue());
    }
    contentController.configChanged(key);
  }

}
