/*
 * Action that opens the migration log in a text editor by running the editor command followed by
 * the log path in the working directory; a failure to start it is only logged.
 */
package net.talvomex.rssp.migration;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

public class OpenFileAction extends AbstractAction 
{
    public OpenFileAction(String name)
    {
        super(name);    
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            String logFile = System.getProperty("user.dir")
                    + File.separator + "Migration.log";
            String cmd = getDefaultEditor() + logFile;
            Runtime.getRuntime().exec(cmd);
        } // try
        catch (Exception exc)
        {
            Logger.getLogger(OpenFileAction.class.getName()).error(exc);
        } // catch
    }    
    
    protected String getDefaultEditor()
    {
        // The trailing space separates the editor from the path in the concatenated command.
        return "notepad ";
    }
}
