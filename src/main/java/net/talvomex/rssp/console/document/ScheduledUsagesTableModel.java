/*
 * Presents scheduled deployment jobs as a four-column Swing table. The constructor flattens each
 * job into one row per deployment target. getValueAt and getColumnName then switch on the column
 * constants to return the target, the action, the trigger's next fire time or the scheduling
 * user's name. Any column index outside 0 to 3 gets a localized "unknown" value.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.utils.Pair;

public class ScheduledUsagesTableModel extends AbstractTableModel {
    public static final int TARGET_COLUMN = 0;
    public static final int ACTION_COLUMN = 1;
    public static final int TIME_COLUMN = 2;
    public static final int USER_COLUMN = 3;

    /**
     * Each row pairs one target with its job. A job with two targets therefore appears as two rows
     * that share the same action, time and user.
     */
    private List<Pair<DeploymentTarget, DeploymentJob>>
            flattenedJobs = new ArrayList<Pair<DeploymentTarget, DeploymentJob>>();

    /**
     * Constructor taking a list of deployment jobs.
     *
     * Note: there can be one or many targets per job, so the jobs are
     *  flattened into a model that has a new row per target.
     *
     * @param deploymentJobs The jobs used by the model.
     */
    public ScheduledUsagesTableModel(List<DeploymentJob> deploymentJobs) {
        // A job with no targets contributes no rows. The list is built once, so later changes to
        // the jobs' target lists are not reflected.
        for (DeploymentJob deploymentJob : deploymentJobs) {
            for (DeploymentTarget target : deploymentJob.getTargets())
                flattenedJobs.add(new Pair<DeploymentTarget, DeploymentJob>(target, deploymentJob));
        }
    }

    public int getRowCount() {
        return flattenedJobs.size();
    }

    public int getColumnCount() {
        return 4;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Pair<DeploymentTarget, DeploymentJob> result = flattenedJobs.get(rowIndex);
        DeploymentTarget deploymentTarget = result.getFirst();
        DeploymentJob deploymentJob = result.getSecond();

        switch (columnIndex) {
            case TARGET_COLUMN:
                return deploymentTarget;
            case ACTION_COLUMN:
                return deploymentJob.getAction();
            case TIME_COLUMN:
                // Reads the next scheduled firing from the job's trigger, so every row's job needs
                // a trigger with a next fire record.
                return deploymentJob.getJob().getTrigger().getNextFireRecord().getFireTime();
            case USER_COLUMN:
                User user = deploymentJob.getJob().getScheduledBy();
                // A job with no recorded scheduler shows an empty cell rather than null.
                return user != null ? user.getName() : "";
        }

        // Reached only for column indexes outside the four constants.
        return I18n.getInstance().getI18n("iss.document.unknown");
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case TARGET_COLUMN:
                return I18n.getInstance().getI18n("ScheduledUsagesTableModel.target");
            case ACTION_COLUMN:
                return I18n.getInstance().getI18n("ScheduledUsagesTableModel.action");
            case TIME_COLUMN:
                return I18n.getInstance().getI18n("ScheduledUsagesTableModel.time");
            case USER_COLUMN:
                return I18n.getInstance().getI18n("ScheduledUsagesTableModel.user");
        }
        return I18n.getInstance().getI18n("iss.document.unknown");
    }
}
