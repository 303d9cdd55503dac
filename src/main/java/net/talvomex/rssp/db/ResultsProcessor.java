package net.talvomex.rssp.db;

import java.util.List;

/**
 * Callback that receives the returned rows and any warnings from one operation as two separate
 * lists.
 */
public interface ResultsProcessor
{
    /**
     * Process the two lists passed in
     * 
     * @param returnedData
     * @param warnings
     */
    public void processResults(List returnedData, List warnings);
}
