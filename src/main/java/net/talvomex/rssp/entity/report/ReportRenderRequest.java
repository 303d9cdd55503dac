/*
 * Records the state of one report render, keyed by a unique report id string: when it was created,
 * the output or exception it produced, and whether it has finished. Instances are plain mutable
 * holders. Hashing and ordering depend only on the id.
 */
package net.talvomex.rssp.entity.report;

import java.io.Serializable;
import java.util.Date;

public class ReportRenderRequest implements Serializable {

    private String uniqueReportId;
    private Date dateCreated;
    private ReportOutput reportOutput;
    private Exception reportException;
    private boolean isComplete;

    /**
     * For a request that has no output or exception yet. Both are set to null.
     */
    public ReportRenderRequest(String uniqueReportId, Date dateCreated, boolean complete){
        this(uniqueReportId, dateCreated, null, null, complete);
    }

    public ReportRenderRequest(String uniqueReportId, Date dateCreated, ReportOutput reportOutput, Exception reportException, boolean complete) {
        this.uniqueReportId = uniqueReportId;
        this.dateCreated = dateCreated;
        this.reportOutput = reportOutput;
        this.reportException = reportException;
        this.isComplete = complete;
    }

    public String getUniqueReportId() {
        return uniqueReportId;
    }

    public void setUniqueReportId(String uniqueReportId) {
        this.uniqueReportId = uniqueReportId;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public ReportOutput getReportOutput() {
        return reportOutput;
    }

    public void setReportOutput(ReportOutput reportOutput) {
        this.reportOutput = reportOutput;
    }

    public Exception getReportException() {
        return reportException;
    }

    public void setReportException(Exception reportException) {
        this.reportException = reportException;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    /**
     * Only the id takes part. With result starting at 0, 31 * 0 + h equals h, so the hash is the
     * id's hash code, or 0 for a null id.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (getUniqueReportId() != null ? getUniqueReportId().hashCode() : 0);
        return result;
    }

    /**
     * Orders requests by the natural String order of their ids. Any other argument type throws
     * UnsupportedOperationException naming its class.
     */
    public int compareTo(Object o) {
        if( o instanceof ReportRenderRequest ){
            return uniqueReportId.compareTo(((ReportRenderRequest)o).getUniqueReportId());
        } else {
            throw new UnsupportedOperationException("Cannot compare ReportRenderRequest to " + o.getClass());
        }
    }
}
