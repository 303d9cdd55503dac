/*
 * Contract for a window whose root pane can be blocked and unblocked, that reports whether it is
 * blocked and accepts cancel listeners; each no-argument form sits beside a variant taking a
 * listener flag.
 */
package net.talvomex.gui;

import net.talvomex.util.BlockingPanelCancelListener;

public interface BlockableWindow
{
  public abstract void enableRootPane(boolean registerListeners);

  public abstract void enableRootPane();

  public abstract void disableRootPane(boolean unregisterListeners);

  public abstract void disableRootPane();

  public abstract boolean isBlocked();

  public abstract void addCancelListener(BlockingPanelCancelListener listener);

  public abstract void removeCancelListener(BlockingPanelCancelListener listener);
}
