package net.talvomex.rssp.entity;

import java.io.Serializable;

/**
 *         This class is used to store the search criterion (filters and
 *         cleared/uncleared selection criterion) used on the analysis page.
 */
public class AnalysisTableSelectionCriterion implements Serializable {

    private String[] filters;
    private String clearedEventsFlag;

    /**
     * Public constructor, used to create a AnalysisTableSelectionCriterion.
     *
     * @param filters
     *          one or more filter(s) used to generate this set of analysis screen results
     * @param clearedEventsFlag
     */
    public AnalysisTableSelectionCriterion(String[] filters, String clearedEventsFlag) {
        // Stores the given array directly, not a copy.
        this.filters = filters;
        this.clearedEventsFlag = clearedEventsFlag;
    }

    /**
     * Retrieves the filters
     *
     * @return the filter(s) of this criterion
     */
    public String[] getFilters() {
        return filters;
    }

    /**
     * Retrieves the cleared events flag
     *
     * @return a String representing the cleared events flag
     */
    public String getClearedEventsFlag() {
        return clearedEventsFlag;
    }
    
}
