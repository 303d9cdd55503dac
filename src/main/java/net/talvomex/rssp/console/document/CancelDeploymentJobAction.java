/*
 * Cancels the selected scheduled deployment jobs shown in a deployment log panel. The action is
 * enabled only for a non-empty selection in which every job is scheduled or event-driven. Running
 * it checks deploy permission on every target of every selected job, asks for confirmation, and
 * sends the cancel through the panel's site policy session. The session's callback then refreshes
 * the log table with the returned jobs.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class CancelDeploymentJobAction extends BlockableTabAppAction implements ActionEnabler {
    DeploymentLogPanel deploymentPanel;
    public CancelDeploymentJobAction(TabContext context,  DeploymentLogPanel deploymentLogPanel) {
        super(I18n.getInstance().getI18n("CancelDeploymentJobAction.name"),
              ImageManager.getInstance().getSmallIcon(new String[] {"activedir_error.png", "activedir_error.png"}), context);
        this.deploymentPanel = deploymentLogPanel;

        // Registers itself so that shouldEnable decides when the action is enabled.
        addActionEnabler(this);
    }


    public boolean shouldEnable() {
        // An empty selection passes the scheduled check, since its loop never runs, and is then
        // rejected by the size test.
        return areAllSelectedJobsScheduled() && deploymentPanel.getSelectedDeploymentRecords().size() >0;
    }

    public void actionPerformed(ActionEvent e) {
        List<QuartzTriggerFiredRecord> jobs = deploymentPanel.getSelectedDeploymentRecords();

        int response = -1;

        try {
            // A set is used, so a target shared by several jobs is checked only once.
            Collection<DeploymentTarget> targets = getTargets(jobs);
            for (DeploymentTarget target : targets) {
                PermissionUtil.verifyDeployPermission(context, target);
            }
        } catch (PermissionSecurityException e1) {
            // The first denied target aborts the action before any dialog is shown.
            context.showAccessDenied(e1.getPermission());
            return;
        }

        // With nothing selected, the target set is empty, the permission check passes, and nothing
        // more happens.
        if(jobs.size() > 0) {
            response = I18n.getInstance().showConfirmDialog(context.getMainWindow(),
            "CancelDeploymentJobAction.wouldYouLikeToCancelJobs", "CancelDeploymentJobAction.wouldYouLikeToCancelJobs.title",
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            List<DeploymentJob> deploymentJobs = new ArrayList<DeploymentJob>(jobs.size());
            for (QuartzTriggerFiredRecord firedRecord : jobs) {
                // Each selected record's command is cast to DeploymentJob; any other command type
                // throws ClassCastException.
                deploymentJobs.add((DeploymentJob)firedRecord.getJob().getCommand());
            }
            // Answering no, or closing the dialog, leaves every job untouched.
            if( response == JOptionPane.YES_OPTION ){
                deploymentPanel.getSitePolicySession().cancelDeploymentJobs(context, deploymentJobs, new AsynchronousCallback() {
                    public void dataLoaded(Object data) {
                        deploymentPanel.getDeploymentLogTable().updateDeploymentHistory((List<DeploymentJob>) data);
                    }
                    public void error(Throwable t) {
                        context.showError(t);
                    }
                });
            }
        }

    }

    private Collection<DeploymentTarget> getTargets(List<QuartzTriggerFiredRecord> jobs) {
        Collection<DeploymentTarget> targets = new HashSet<DeploymentTarget> ();
        for (QuartzTriggerFiredRecord job : jobs) {
            targets.addAll(((DeploymentJob)job.getJob().getCommand()).getTargets());
        }
        return targets;
    }

    /**
     * A single record that is neither scheduled nor event-driven makes the result false.
     */
    private boolean areAllSelectedJobsScheduled(){
        List<QuartzTriggerFiredRecord> jobs = deploymentPanel.getSelectedDeploymentRecords();

        for (QuartzTriggerFiredRecord job : jobs) {
            if(!job.getJob().getCommand().getCommandSchedule().isScheduled() && !job.getJob().getCommand().getCommandSchedule().isEventDriven()) {
                return false;
            }
        }
        return true;
    }
}
