package net.talvomex.rssp.console.analysis;

import java.io.File;
import java.util.EventObject;

/**
 * The event class for CSV exporting from the analysis table.
 *         
 */

public class AnalysisEvent extends EventObject
{
    File file;
    /**
     * Read only through getAutoUpdate; fields are package-visible and not final.
     */
    boolean autoUpdate;
    
    /**
     * Creates a new event for the given source and export file.
     * @param source an analysis table. used to get the report template 
     * and the analysis data
     * @param file the file to save the report 
     * @param autoUpdate whether auto-update is switched on
     */
    public AnalysisEvent( Object source, File file, boolean autoUpdate )
    {
        super( source );
        this.file = file;
        this.autoUpdate = autoUpdate;
    }
    
    /**
     * May be null if the event was built with a null file.
     */
    public File getFile()
    {
        return this.file;
    }

    /**
     * Returns the auto-update flag.
     * @return true if auto-update is switched on, false if switched off.
     */
    public boolean getAutoUpdate()
    {
        return this.autoUpdate;
    }
    
}
