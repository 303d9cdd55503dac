/*
 * Abstract base for scan-command operators: it passes the help topic and action name to the
 * generic operator. It requires subclasses to build a command from scan arguments, a target group,
 * an agent credentials pair and credential manager keys, with any exception propagating to the
 * caller.
 */
package net.talvomex.rssp.console.commandjob.operators;

import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.console.commandjob.ScanCommandArguments;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.utils.Pair;

public abstract class AssetScanCommandOperator extends GenericCommandOperator  
{
    public AssetScanCommandOperator( String helpTopic, 
                                     String actionName )
    {
        super(helpTopic, actionName);
    }

    public abstract void generateCommand( TabContext context,
                                          ScanCommandArguments args,
                                          Group group,
                                          Pair agentCredentialsPair, 
                                          List credentialManagerKeys )  throws Exception;

}
