package net.talvomex.rssp.console.analysis;

/**
 * <P>Listener for managing the saving of new or updated views.</P>
 * 
 *
 */
public interface SaveAnalysisViewListener 
{
    public void fileSaved(AnalysisEvent event);
}
