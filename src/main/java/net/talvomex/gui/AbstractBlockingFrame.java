/*
 * Gives a JFrame the same blocking support as the dialog variant: a BlockingPanel over this
 * frame's root pane receives every BlockableWindow call. Enable and disable run at once on the
 * event dispatch thread and are queued with invokeLater from any other thread. Because of that
 * queueing, isBlocked read right after an off-thread call may not yet reflect it.
 */
package net.talvomex.gui;

import javax.swing.JFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import net.talvomex.util.BlockingPanel;
import net.talvomex.util.BlockingPanelCancelListener;

public abstract class AbstractBlockingFrame extends JFrame
  implements BlockableWindow
{
  private BlockingPanel blockingPanel;

  public AbstractBlockingFrame()
  {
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

  /**
   * The no-argument forms pass true, so by default listeners are registered on enable and
   * unregistered on disable.
   */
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
