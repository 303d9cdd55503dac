package net.talvomex.rssp.console;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JToolBar;

/**
 * Custom view toolbar that provides a simple add() API...
 */
public class ViewToolBar extends JToolBar
{

  /*
   * Actions of the buttons added to this toolbar, kept so that
   * removeAll() can remove the FocusChangeAction property change listeners.
   */
  private List actions = new ArrayList();

  /**
   * Add an Action to the toolbar with the default push mode.
   * @param context TabContext context, usually the active one :)
   * @param action Action to add.
   */
  public void add(TabContext context, Action action)
  {
    AbstractButton button = AppToolBar.createToolBarButton(context, action);
    add(context, button);
  }

  /**
   * Add the given button to the toolbar.
   * @param context TabContext the current context :0
   * @param button AbstractButton to add!
   */
  public void add(TabContext context, AbstractButton button)
  {
    // add action to actions collection
    actions.add(button.getAction());
    this.add(button);
  }

  /**
   * Remove all actions from the collection by
   * removing all FocusChangeAction property change listeners
   */
  @Override
  public void removeAll()
  {
    // Listeners must be detached before the buttons go, or the actions keep referring to this
    // toolbar.
    Iterator iterator = actions.iterator();
    Action action = null;
    while (iterator.hasNext())
    {
      action = (Action) iterator.next();
      if (action instanceof FocusChangeAction)
      {
        ((FocusChangeAction) action).removePropertyChangeListener();
      }
    }
    actions.clear();
    super.removeAll();
  }

} // End ViewToolBar
