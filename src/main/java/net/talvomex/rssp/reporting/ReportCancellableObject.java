package net.talvomex.rssp.reporting;

import net.talvomex.rssp.db.CancellableObject;

import org.eclipse.birt.report.engine.api.IEngineTask;

/**
 * Lets a running report task be cancelled like a running query.
 */
public class ReportCancellableObject implements CancellableObject {

    private IEngineTask task;

    public ReportCancellableObject(IEngineTask task) {
        this.task = task;
    }

    public void cancel() throws Exception {
        if (task != null) {
            task.cancel();
        }
    }
}
