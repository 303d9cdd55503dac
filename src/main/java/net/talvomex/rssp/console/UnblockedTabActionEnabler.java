package net.talvomex.rssp.console;

import net.talvomex.gui.ActionEnabler;

/**
 * ActionEnabler that is only enabled when the active ContentController is not blocking
 */
public class UnblockedTabActionEnabler implements ActionEnabler
{

  /** The window context */
  private WindowContext context;

  /**
   * Enables its action unless the active ContentController asks to block.
   */
  public UnblockedTabActionEnabler(WindowContext context)
  {
    this.context = context;
  }

  public boolean shouldEnable()
  {
    ContentController controller = context.getActiveContentController();
    if (controller != null)
    {
      return !controller.shouldBlock();
    }
    else
    {
      // With no active controller there is nothing to block, so the action stays enabled.
      return true;
    }
  }

} // End UnblockedTabActionEnabler
