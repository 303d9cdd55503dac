/*
 * Prepares a download target for one repository item. execute builds a File named after the item
 * inside the repository temp directory and puts it into the session twice, once as a one-entry
 * item-to-file map and once on its own, for later commands to read. Only the path is produced
 * here; the file itself is not created, though the temp directory is created if it is absent.
 */
package net.talvomex.rssp.console.repository;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;

public class PopulateFileDownloadMapCommand extends CommandTemplate {

    // *************************************************************************
    // Constants
    // *************************************************************************

    public static final String OUTKEY_DOWNLOAD_FILEMAP =
            "PopulateFileDownloadMapCommand.ItemFileMap";
    public static final String OUTKEY_DOWNLOAD_FILE = 
    		"PopulateFileDownloadMapCommand.downloadFile";

    // *************************************************************************
    // Data Members
    // *************************************************************************

    private RepositoryItem      item;
    private TabContext			context;
    
    // *************************************************************************
    // Constructors
    // *************************************************************************

    public PopulateFileDownloadMapCommand( TabContext context, RepositoryItem anItem )
    {
        this.item = anItem;
        this.context = context;
    }

    // *************************************************************************
    // Command Details
    // *************************************************************************

    public void execute( Map session ) throws Exception
    {
        // Capacity 1 because exactly one item is mapped.
        Map itemFileMap = new HashMap(1);
        
        File file = null;
        // The item name is used directly as the file name, so an item named P maps to P inside the
        // temp directory, and two items with the same name get the same path.
        file = new File( getTmpSiteDir(), item.getName() );
        
        itemFileMap.put( item, file );

        session.put( OUTKEY_DOWNLOAD_FILEMAP, itemFileMap );
        session.put( OUTKEY_DOWNLOAD_FILE, file );
    }
    
    // *************************************************************************
    // Implementation
    // *************************************************************************
    
    private File getTmpSiteDir()
    {
        File tmpDir = context.getSiteProtectorRepository().getTempDirectory();
    	// mkdirs also creates any missing parent directories.
    	if (!tmpDir.exists()) {
    		tmpDir.mkdirs();
    	}
    	return tmpDir;
    }
}
