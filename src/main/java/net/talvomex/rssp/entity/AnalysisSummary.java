/*
 * Tallies events in a 2x3 grid of int counts. The first index separates successful attacks (0)
 * from other events (1), and the second gives severity high, medium or low (0, 1, 2). The grid is
 * filled either all at once from a six-element array or step by step through aggregateDetails.
 * Every getter, total, toString and equals reads from that same grid.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public class AnalysisSummary implements Serializable {

    /**
     * These are the row and column positions in counts; the getters and aggregateDetails use the
     * matching literal numbers, not these constants.
     */
    public final static int SUCCESSFUL_ATTACKS_IDX = 0;
    public final static int OTHER_EVENTS_IDX = 1;

    public final static int SEVERITY_HIGH_IDX = 0;
    public final static int SEVERITY_MEDIUM_IDX = 1;
    public final static int SEVERITY_LOW_IDX = 2;

    private int[][] counts = new int[2][3];   // [0] = successful attacks, [1] = other events; second index = severity

    public int getHighSeveritySuccessfulAttacksCount() {
        return counts[0][0];
    }

    public int getMediumSeveritySuccessfulAttacksCount() {
        return counts[0][1];
    }

    public int getLowSeveritySuccessfulAttacksCount() {
        return counts[0][2];
    }

    public int getHighSeverityOtherEventsCount() {
        return counts[1][0];
    }

    public int getMediumSeverityOtherEventsCount() {
        return counts[1][1];
    }

    public int getLowSeverityOtherEventsCount() {
        return counts[1][2];
    }

    /**
     * Totals are worked out from the grid on each call rather than stored, so they always agree
     * with the per-severity cells.
     */
    public int getTotalSuccessfulAttacksCount() {
        return getHighSeveritySuccessfulAttacksCount() + getMediumSeveritySuccessfulAttacksCount() +
               getLowSeveritySuccessfulAttacksCount();
    }

    public int getTotalOtherEventsCount() {
        return getHighSeverityOtherEventsCount() + getMediumSeverityOtherEventsCount() +
               getLowSeverityOtherEventsCount();
    }

    public int getTotalEventsCount() {
        return getTotalOtherEventsCount() + getTotalSuccessfulAttacksCount();
    }

    public AnalysisSummary() {
    }

    /**
     * results must have at least six entries, read as high, medium and low successful attacks,
     * then high, medium and low other events. For example {4,2,1,0,3,5} gives 7 successful
     * attacks, 8 other events and 15 in total. A shorter array throws
     * ArrayIndexOutOfBoundsException, and extra entries are ignored.
     */
    public AnalysisSummary(int[] results) {
        counts[0][0] = results[0];
        counts[0][1] = results[1];
        counts[0][2] = results[2];
        counts[1][0] = results[3];
        counts[1][1] = results[4];
        counts[1][2] = results[5];
    }

    /**
     * Severity codes 1, 2 and 3 map to high, medium and low; any other code throws
     * IllegalArgumentException before any cell changes. For example, aggregateDetails(5, false, 2)
     * adds 5 to counts[1][1], the medium other-events cell. count is added as given, so a negative
     * count lowers a cell and very large sums wrap as int overflow.
     */
    public void aggregateDetails(int count, boolean succesfulAttack, int severity) {
        int severityIndex;
        switch (severity) {
            case 1:
                severityIndex = 0;
                break;
            case 2:
                severityIndex = 1;
                break;
            case 3:
                severityIndex = 2;
                break;
            default:
                throw new IllegalArgumentException("Invalid severity argument value of " + severity);
        }
        int vulnIndex = succesfulAttack ? 0 : 1;

        counts[vulnIndex][severityIndex] += count;
    }


    /**
     * The totals are labelled vulnerable and not vulnerable here; they are the same figures that
     * getTotalSuccessfulAttacksCount and getTotalOtherEventsCount return.
     */
    public String toString() {
        return new String("HighSeveritySuccessfulCount: " + getHighSeveritySuccessfulAttacksCount() + " "
                + "MediumSeveritySuccessfulCount: " + getMediumSeveritySuccessfulAttacksCount() + " "
                + "LowSeveritySuccessfulCount: " + getLowSeveritySuccessfulAttacksCount() + " "
                + "HighSeverityOtherEventsCount: " + getHighSeverityOtherEventsCount() + " "
                + "MediumSeverityOtherEventsCount: " + getMediumSeverityOtherEventsCount() + " "
                + "LowSeverityOtherEventsCount: " + getLowSeverityOtherEventsCount() + " "
                + "TotalVulnerableCount: " + getTotalSuccessfulAttacksCount() + " "
                + "TotalNotVulnerableCount: " + getTotalOtherEventsCount() + " "
                + "TotalCount: " + getTotalEventsCount());
    }

    /**
     * Equal only to another AnalysisSummary with the same six cell values; the three total
     * comparisons follow from the cell comparisons. Any other type, including null, gives false.
     */
    public boolean equals(Object comparisonObject) {
        if (comparisonObject instanceof AnalysisSummary) {
            AnalysisSummary comparisonSummary = (AnalysisSummary)comparisonObject;

            return (this.getHighSeverityOtherEventsCount() == comparisonSummary.getHighSeverityOtherEventsCount()) &&
                   (this.getHighSeveritySuccessfulAttacksCount() == comparisonSummary.getHighSeveritySuccessfulAttacksCount()) &&
                   (this.getMediumSeverityOtherEventsCount() == comparisonSummary.getMediumSeverityOtherEventsCount()) &&
                   (this.getMediumSeveritySuccessfulAttacksCount() == comparisonSummary.getMediumSeveritySuccessfulAttacksCount()) &&
                   (this.getLowSeverityOtherEventsCount() == comparisonSummary.getLowSeverityOtherEventsCount()) &&
                   (this.getLowSeveritySuccessfulAttacksCount() == comparisonSummary.getLowSeveritySuccessfulAttacksCount()) &&
                   (this.getTotalSuccessfulAttacksCount() == comparisonSummary.getTotalSuccessfulAttacksCount()) &&
                   (this.getTotalOtherEventsCount() == comparisonSummary.getTotalOtherEventsCount()) &&
                   (this.getTotalEventsCount() == comparisonSummary.getTotalEventsCount());
        } else {
            return false;
        }
    }
}
