/*
 * Holds the fired-trigger records of deployment jobs for one document type and turns each one into
 * a row of seven columns. The document type is set apart from the rows. setDeploymentHistory
 * accepts rows only for a null type or one equal to the current type, which lets callers discard
 * results loaded for another type. Each record's job command is read as a DeploymentJob. The
 * policy name and version come from the first policy version of that job whose policy has the
 * model's document type memento. updateDeploymentHistory replaces records by id with the next fire
 * records of the given jobs and keeps their order.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.server.commands.QuartzJobStatus;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;

/**
 * Table model that contains the deployment actions for a document type
 * for a policy session.
 */
public class DeploymentLogTableModel extends AbstractTableModel {

    /**
     * Column indices run from 0 to 6 and must match getColumnCount, the switch statements, and the
     * renderers and comparator set up by the panel.
     */
    public final static int ACTION_COLUMN = 0;
    public final static int POLICY_TYPE_COLUMN = 1;
    public final static int POLICY_NAME_COLUMN = 2;
    public final static int VERSION_COLUMN = 3;
    public final static int STATUS_COLUMN = 4;
    public final static int DEPLOYMENT_TIME_COLUMN = 5;
    public final static int SCHEDULED_BY_COLUMN = 6;


    /**
     * Null after clear, in which case the table reports zero rows.
     */
    private List<QuartzTriggerFiredRecord> deploymentHistory;
    private DocumentType documentType;

    /**
     * Returns zero while no history is set, so the table shows nothing instead of failing.
     */
    public int getRowCount() {
        if (deploymentHistory != null) {
            return deploymentHistory.size();
        } else {
            return 0;
        }
    }

    public int getColumnCount() {
        return 7;
    }
    
    @Override
    public String getColumnName(int column) {
        switch (column) {
            case ACTION_COLUMN: {
                return I18n.getInstance().getI18n("iss.document.policy.deployment.action");
            }
            case POLICY_TYPE_COLUMN: {
                return I18n.getInstance().getI18n("iss.document.policy.type");
            }
            case POLICY_NAME_COLUMN: {
                return I18n.getInstance().getI18n("iss.document.policy.name");
            }
            case VERSION_COLUMN: {
                return I18n.getInstance().getI18n("iss.document.policy.deployment.version");
            }
            case STATUS_COLUMN: {
                return I18n.getInstance().getI18n("iss.document.policy.deployment.status");
            }
            case DEPLOYMENT_TIME_COLUMN: {
                return I18n.getInstance().getI18n("iss.document.policy.deployment.time");
            }
            case SCHEDULED_BY_COLUMN: {
                return I18n.getInstance().getI18n("iss.document.policy.scheduled.by");
            }
            default: {
                // Any index outside 0 to 6 gets a localized placeholder title.
                return I18n.getInstance().getI18n("iss.document.unknown");
            }
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // With no history, every cell value is null.
        if (deploymentHistory != null) {
            QuartzTriggerFiredRecord historyRecord = deploymentHistory.get(rowIndex);
            // Each call looks up the job and scans its policy versions again; nothing is cached
            // between cells.
            DeploymentJob deploymentJob = getDeploymentJob(rowIndex);
            PolicyVersion deployedPolicyVersion = getDeployedPolicyVersion(deploymentJob);

            switch (columnIndex) {
                case ACTION_COLUMN: {
                    return deploymentJob.getAction();
                }
                case POLICY_TYPE_COLUMN: {
                    // Every row shows the same model-level document type.
                    return documentType;
                }
                case POLICY_NAME_COLUMN: {
                    // The name and version are null when the job has no policy of this document
                    // type.
                    return (deployedPolicyVersion != null) ? deployedPolicyVersion.getPolicy().getName() : null;
                }
                case VERSION_COLUMN: {
                    return (deployedPolicyVersion != null) ? deployedPolicyVersion.getVersion() : null;
                }
                case STATUS_COLUMN: {
                    return historyRecord.getStatus();
                }
                case DEPLOYMENT_TIME_COLUMN: {
                    // Jobs waiting for events have no real fire time yet, so they get "", which
                    // the panel's comparator sorts last.
                    return (historyRecord.getStatus().equals(QuartzJobStatus.WAITING_FOR_EVENTS)) ? "" : historyRecord.getFireTime();
                }
                case SCHEDULED_BY_COLUMN: {
                    User user = historyRecord.getJob().getScheduledBy();
                    // A job with no scheduling user shows an empty string.
                    return (user == null) ? "" : user.getName();
                }
                default: {
                    return "";
                }
            }
        }
        return null;
    }

    /**
     * Returns the first match in the job's version order, or null when no document type is set or
     * no version matches.
     */
    private PolicyVersion getDeployedPolicyVersion(DeploymentJob deploymentJob) {
        if (documentType != null) {
            for (PolicyVersion deployedVersion : deploymentJob.getPolicyVersions()) {
                if (deployedVersion.getPolicy().getDocumentTypeMemento().equals(documentType.getTypeMemento())) {
                    return deployedVersion;
                }
            }
        }
        return null;
    }

    /**
     * Set the deployment history.
     * This method only sets the deployment history if the doctype is the same
     * as the one stored in this table model or if the doctype is null.
     * @param historyDocumentType Document type to filter from the given deployment history.
     * @param deploymentHistory
     */
    public void setDeploymentHistory(DocumentType historyDocumentType, List<QuartzTriggerFiredRecord> deploymentHistory) {
        // A null type always passes; clear relies on this when it passes null for both arguments.
        if (historyDocumentType == null || historyDocumentType.equals(getDocumentType())) {
            this.deploymentHistory = deploymentHistory;
            // Notifies the table, and through it the sorted wrapper, that every row may have
            // changed.
            fireTableDataChanged();
        }
    }

    public DeploymentJob getDeploymentJob(int index) {
        // Index is a model row, not a view row, and the job's command is cast to DeploymentJob.
        return (DeploymentJob) deploymentHistory.get(index).getJob().getCommand();
    }

    public QuartzTriggerFiredRecord getDeploymentRecord(int index) {
        return deploymentHistory.get(index);
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public void clear() {
        // The type is reset first; the null history that follows is accepted because its type
        // argument is null.
        setDocumentType(null);
        setDeploymentHistory(null, null);
    }

    /**
     * Example: rows A, B, C and one job whose next fire record has B's id give A, that new record,
     * C. A record is replaced by the first job whose id matches. If no history is set, the result
     * is an empty list.
     */
    public void updateDeploymentHistory(List<DeploymentJob> deploymentJobs) {
        List<QuartzTriggerFiredRecord> updatedRecords = new ArrayList<QuartzTriggerFiredRecord>();
        if (deploymentHistory != null) {
            for (QuartzTriggerFiredRecord historyRecord : deploymentHistory) {
                boolean recordFound = false;

                for (DeploymentJob deploymentJob : deploymentJobs) {
                    QuartzTriggerFiredRecord cancelledRecord = deploymentJob.getJob().getTrigger().getNextFireRecord();
                    if (cancelledRecord.getId().equals(historyRecord.getId())) {
                        recordFound = true;
                        updatedRecords.add(cancelledRecord);
                        break;
                    }
                }

               if (!recordFound) {
                   updatedRecords.add(historyRecord);
               }
            }
        }

        // Passing the model's own type always passes the check in setDeploymentHistory.
        setDeploymentHistory(getDocumentType(), updatedRecords);
    }
}
