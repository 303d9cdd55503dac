package net.talvomex.rssp.console.command.xpu;

import javax.swing.SwingUtilities;

import net.talvomex.rssp.utils.foldersync.FileUploaderWorker;

/**
 *
 * Holds the status panel where the status for a job is being displayed.
 * In addition, provides an interface that spares the client the trouble of
 * dealing with the actual worker implementation.
 *
 */
class MonitoredJobStatus {
   private MonitorJobStatusPanel statusPanel = null;
   private FileUploaderWorker worker = null;

   public MonitoredJobStatus(MonitorJobStatusPanel statusPanel, FileUploaderWorker worker) {
      this.statusPanel = statusPanel;
      this.worker = worker;
   }

   /**
    * The swap is queued on the event dispatch thread, so setProgress calls made before that task
    * runs still reach the old panel.
    */
   public void redirect(final MonitorJobStatusPanel updatedPanel) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            statusPanel = updatedPanel;
         }
      });
   }

   /**
    * Not itself dispatched to the event thread; callers off that thread rely on the panel to
    * handle it.
    */
   public void setProgress(int percentage) {
      statusPanel.setCurrentProgressBarValue(percentage);
   }

   public boolean isDone() {
      return worker.isDone();
   }

   public void execute() {
      worker.execute();
   }

   public boolean isFailed() {
      return worker.isFailed();
   }
}
