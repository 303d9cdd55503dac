package net.talvomex.rssp.console;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JFrame;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.config.WindowDimensionConfigElement;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.remote.RemoteSiteException;

/**
 * Defines the context (a window) to use with the AppWindowController.
 */
public interface WindowContext
{

  /**
   * Main window for the app
   * @return Component main host window for app
   */
  public Component getMainWindow();

  /**
   * Main App context for owner AppController
   * @return AppContext
   */
  public AppContext getAppContext();

  /**
   * Active tab context
   * @return TabContext active tab
   */
  public TabContext getActiveTabContext();

  /**
   * Get a help action from the context.
   * @param ownerClass class that owns the action.
   * @param targetActionName String ID of the HelpId to get help with.
   * @return Action with target help set.
   * */
  public Action getHelpAction(Class ownerClass, String targetActionName);

  /**
   * Looks up a registered action by name.
   */
  public Action getAction(String actionName);

  /**
   * Get the active ContentController.
   * @return The active ContentController.
   */
  public ContentController getActiveContentController();

  /**
   * Get the active TabController for this context.
   * @return The active TabController.
   */
  public TabController getActiveTabController();

  /**
   * Get the tab that has the specified component in it.
   * @return The TabController for the specified component.
   */
  public TabController getTabController(Component component);

  /**
   * Remove the TabController for the specified component.
   */
  public void removeTabControllerFor(Component component);

  /**
   * Close this window.
   */
  public void closeWindow();

  /**
   * The flag limits unlocking to active agents when the window is closed.
   */
  public void closeWindow(boolean unlockActiveAgentsOnly);

  public int getTabCount();

  public void closeCurrentTab();

  public void cancelCurrentTab() throws RemoteSiteException, DBSException;

  /**
   * Returns the tab already showing the given navigation target, if any.
   */
  public TabController getExistingTabController(NavigationObject obj);

  public TabController navigateInNewTab(String target);

  /**
   * hasSiteContext ties the new tab to a site; activate chooses whether it becomes the active tab.
   */
  public ContentController navigateInNewTab(NavigationObject navigationTarget, boolean hasSiteContext, boolean activate);

  public void openNewTab();

  public AppBusinessModelContext getAppBusinessModel();

  /**
   * Get the ContentController currently placed inside the param container
   * @param container Component to lookup
   * @return The contained ContentController
   */
  public ContentController getContentController(Component container);

  /**
   * Cause the given ContentController to be placed in a new tab and make that NOT the active tab
   * @param controller ContentController to add in new tab
   */
  public void restoreTab(ContentController controller);

  /**
   * Return a reference to the context's instance of the filter factory.
   */
  public FilterFactory getFilterFactory();

  /**
   * Enabler that disables actions while the active content is blocking.
   */
  public ActionEnabler getBlockingEnabler();

  public String getConfig(String id);

  /**
   * Returns defaultVal when the id has no value.
   */
  public String getConfig(String id, String defaultVal);

  /**
   * Applies the stored dimensions to the window; save also writes them back.
   */
  public void setWindowDimensions(JFrame window, WindowDimensionConfigElement element, boolean save);

  /**
   * Return true only if we are in the process of closing
   */
  public boolean isClosing();
}
