/*
 * Gives a parent-modal dialog the BlockableWindow operations by forwarding each one to a
 * BlockingPanel that either constructor builds over the dialog's own root pane. Enable and disable
 * run on the Swing event dispatch thread. When the caller is already on that thread they run
 * directly; otherwise they are queued with invokeLater, so the call returns before the change
 * takes effect. The blocked state and the cancel listeners are read and changed on the panel
 * directly.
 */
package net.talvomex.gui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import net.talvomex.util.BlockingPanel;
import net.talvomex.util.BlockingPanelCancelListener;

public abstract class AbstractBlockingDialog
  extends ParentModalDialog
  implements BlockableWindow
{
  private BlockingPanel blockingPanel;

  public AbstractBlockingDialog(Dialog owner)
  {
    super(owner);
    blockingPanel = new BlockingPanel((RootPaneContainer)this);
  }

  public AbstractBlockingDialog(Frame owner)
  {
    super(owner);
    blockingPanel = new BlockingPanel((RootPaneContainer)this);
  }

  public void enableRootPane(final boolean registerListeners)
  {
    if (SwingUtilities.isEventDispatchThread())
      blockingPanel.enableRootPane(registerListeners);
    else
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          blockingPanel.enableRootPane(registerListeners);
        }
      });
  }

  public void enableRootPane()
  {
    enableRootPane(true);
  }

  public void disableRootPane(final boolean unregisterListeners)
  {
    if (SwingUtilities.isEventDispatchThread())
      blockingPanel.disableRootPane(unregisterListeners);
    else
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          blockingPanel.disableRootPane(unregisterListeners);
        }
      });
  }

  public void disableRootPane()
  {
    disableRootPane(true);
  }

  /**
   * Reports the panel's enabled flag. After an enable or disable called off the event thread, this
   * can still show the old state until the queued task runs.
   */
  public boolean isBlocked() {
    return blockingPanel.isEnabled();
  }

  public void addCancelListener(BlockingPanelCancelListener l) {
    blockingPanel.addCancelListener(l);
  }

  public void removeCancelListener(BlockingPanelCancelListener l)
  {
    blockingPanel.removeCancelListener(l);
  }
}
