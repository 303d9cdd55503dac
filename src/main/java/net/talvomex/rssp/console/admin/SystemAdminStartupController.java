package net.talvomex.rssp.console.admin;

import javax.swing.JComponent;

import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;

/**
 * The startup {@link RightHandContentController} for the System
 * Administration tab.
 */
public class SystemAdminStartupController extends RightHandContentController {

  /**
   * Creates this controller with a context.
   * 
   * @param context context data for the View
   */

  public SystemAdminStartupController(TabContext context) {
    super("SystemAdminStartupController", context);
  }

  @Override
  public JComponent getView() {
    // Returns no view, since the admin controller supplies its own right-hand views.
    return null;
  }

  @Override
  public void refresh() { /**
                           * Left blank deliberately!
                           */
  }

  @Override
  public NavigationObject getCurrentViewOnScreen() {
    // No navigation state, so nothing is put in history for this controller.
    return null;
  }

  @Override
  public void setViewStateFrom(NavigationObject obj) { /**
                                                        * Left blank
                                                        * deliberately!
                                                        */
  }
}
