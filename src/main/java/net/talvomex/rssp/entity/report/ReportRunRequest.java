/*
 * Holds the state of one report run: its id, creation time and, once finished, either the produced
 * report or the exception it failed with, plus a completion flag. The short constructor leaves
 * report and exception null so they can be set later. Hashing and ordering both use only the id.
 */
package net.talvomex.rssp.entity.report;

import java.io.Serializable;
import java.util.Date;

public class ReportRunRequest implements Serializable {

    private String uniqueReportId;
    private Date dateCreated;
    private Report report;
    private Exception reportException;
    private boolean isComplete;

    public ReportRunRequest(String uniqueReportId, Date dateCreated, boolean isComplete ) {
        this(uniqueReportId, dateCreated, null, null, isComplete);
    }

    public ReportRunRequest(String uniqueReportId, Date dateCreated, Report report, Exception reportException, boolean isComplete) {
        this.uniqueReportId = uniqueReportId;
        this.dateCreated = dateCreated;
        this.report = report;
        this.reportException = reportException;
        this.isComplete = isComplete;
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

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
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

    @Override
    public int hashCode() {
        // A null id hashes to 0, and with a seed of 0 the result equals the id's own hash code,
        // since 31 times 0 adds nothing.
        int result = 0;
        result = 31 * result + (getUniqueReportId() != null ? getUniqueReportId().hashCode() : 0);

        return result;
    }

    /**
     * Orders by id in String order; this object's id must be non-null, and any other argument type
     * throws UnsupportedOperationException.
     */
    public int compareTo(Object o) {
        if (o instanceof ReportRunRequest)
            return uniqueReportId.compareTo(((ReportRunRequest) o).getUniqueReportId());
        else
            throw new UnsupportedOperationException("Cannot compare ReportRunRequest to " + o.getClass());
    }

}
