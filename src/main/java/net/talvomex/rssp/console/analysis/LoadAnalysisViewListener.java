package net.talvomex.rssp.console.analysis;

/**
 * This is a callback for analysis view file loads.
 */
public interface LoadAnalysisViewListener
{
    /**
     * Invoked when the analysis file is loaded and filter data is successfully loaded.
     * @param ae AnalysisEvent The analysis event which gives all necessary information for
     * how the data should be loaded.
     */
    public void fileLoaded(AnalysisEvent ae);
}
