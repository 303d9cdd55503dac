/*
 * Decides whether the view-logs action is available for the selected command. Task commands and
 * Quartz commands are always excluded. Other commands qualify only once isBeforeProcessing reports
 * false and their command ID is remote scan, AD group population, host import or one of the
 * secure-sync IDs.
 */
package net.talvomex.rssp.console.commandjob;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.TaskCommand;

public class ViewLogsCommandJobActionEnabler extends CommandJobAbstractActionEnabler 
{
    
    protected ViewLogsCommandJobActionEnabler(CommandJobPanel panel) 
    {
        super(panel);
    }

    @Override
    public boolean shouldEnable() 
    {
        BaseCommand command = getBaseCommand();
        
        if (command instanceof TaskCommand)
            return false;
        if (command instanceof QuartzBaseCommand)
            return false;
        
        // The selection is cast to AbstractCommand here, so any command reaching this point must
        // be one. The command-ID helpers each re-read the selection through getBaseCommand.
        if (!isBeforeProcessing((AbstractCommand)getBaseCommand())) 
        {
            if (isScannerJob() || isADJob() || isSecureSyncJob() || isHostImport()) 
            {
                return true;
            } 
        } 
        return false;
    }

    private boolean isScannerJob() 
    {
        return getBaseCommand().getCommandId() == CommandConstants.REMOTE_SCAN;
    }
    
    private boolean isHostImport() 
    {
        return getBaseCommand().getCommandId() == CommandConstants.HOST_IMPORT;
    }

    private boolean isADJob() 
    {
        return getBaseCommand().getCommandId() == CommandConstants.AD_GROUP_POPULATION;
    }    
    
    /**
     * Groups five command IDs as secure-sync jobs: FO import, FO export, key distribution, manage
     * sensors and release sensors.
     */
    private boolean isSecureSyncJob()
    {
        int iCommandId = getBaseCommand().getCommandId();
        
        return    (iCommandId == CommandConstants.FO_IMPORT) 
               || (iCommandId == CommandConstants.FO_EXPORT) 
               || (iCommandId == CommandConstants.KEY_DISTRIBUTION) 
               || (iCommandId == CommandConstants.MANAGE_SENSORS) 
               || (iCommandId == CommandConstants.RELEASE_SENSORS); 
    }

}
