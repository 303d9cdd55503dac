/*
 * Enables the resume action only when the selected command is a non-Quartz command whose status
 * equals ActionJobConstants.STATUS_PAUSED. A null selection is rejected by the null check, and a
 * Quartz command is rejected before its status is read.
 */
package net.talvomex.rssp.console.commandjob;

import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.QuartzBaseCommand;

public class ResumeCommandJobActionEnabler extends CommandJobAbstractActionEnabler 
{
    
    public ResumeCommandJobActionEnabler(CommandJobPanel panel)  { super(panel); }

    @Override
    public boolean shouldEnable() 
    {
        BaseCommand abstractCommand = getBaseCommand();
        
        if (abstractCommand instanceof QuartzBaseCommand)
            return false;        
        if (abstractCommand == null)
            return false;
        if (abstractCommand.getStatus() != ActionJobConstants.STATUS_PAUSED)
            return false;
                
        return true;
    }
    
}
