/*
 * Marks a tab as blocked or unblocked by firing a "tabBlocked" property change on the tab's view.
 * It also counts disable calls minus enable calls in one static counter. Because every instance
 * shares that counter, isBlocked reports true while disables across all instances outnumber
 * enables.
 */
package net.talvomex.rssp.console;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.util.BlockingPanelCancelListener;

public class GenericBlockingWindow implements BlockableWindow{

   protected TabContext context;
   /**
    * Shared by all instances; it is changed only under the class lock.
    */
   protected static int isRefreshingCount = 0;

   public GenericBlockingWindow(TabContext context) {
      this.context = context;
   }

   public void enableRootPane(boolean removeRemovableListeners) {
      decrementRefreshCount();
      fireTabBlocked(false);
   }

   public void enableRootPane() {
      enableRootPane(true);
   }

   public void disableRootPane(boolean addRemovableListeners) {
      incrementRefreshCount();
      fireTabBlocked(true);

   }

   protected void fireTabBlocked(final boolean blocked) {
      final TabController tabController = (TabController)this.context;
      // The change is fired on the event dispatch thread, waiting for it when called from another
      // thread; a failure there goes to context.showError. The context must be a TabController
      // whose view is a JComponent.
      if (SwingUtilities.isEventDispatchThread()) {
         ((JComponent)tabController.getView()).firePropertyChange(
                       "tabBlocked", !blocked, blocked);
      }
      else {
         try {
            SwingUtilities.invokeAndWait(new Runnable() {
               public void run() {
                  ((JComponent)tabController.getView()).firePropertyChange(
                                "tabBlocked", !blocked, blocked);
               }
            });
         }
         catch (Exception e) {
            context.showError(e);
         }
      }

   }

   private static synchronized void incrementRefreshCount() {
      isRefreshingCount++;
   }

   private static synchronized void decrementRefreshCount() {
      isRefreshingCount--;
   }

   public void disableRootPane() {
      disableRootPane(true);
   }

   public boolean isBlocked() {
      return isRefreshingCount > 0;
   }

   public void addCancelListener(BlockingPanelCancelListener l) {}
   public void removeCancelListener(BlockingPanelCancelListener l) {}

}
