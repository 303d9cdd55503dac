/*
 * Schedulable command that carries one site range id. It passes a fixed command type, category key
 * and start time to GenericCommand, and supplies the operator, processor and ACL permission tied
 * to that type.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.console.commandjob.operators.AutoGroupHostsCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.AutoGroupHostsCommandProcessorDbImpl;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;

public class AutoGroupHostsCommand extends GenericCommand
{
    /**
     * May be null; set in the constructor and replaceable through the setter.
     */
    private Integer siteRangeId;

    public AutoGroupHostsCommand(Integer siteRangeId, CommandSchedule startTime)
    {
        // The command type constant and renderer key are the same for every instance; only the
        // schedule varies.
        super(CommandConstants.AUTO_GROUP_HOSTS, "CommandJobObjectRenderer.maintenance", startTime);
        this.siteRangeId = siteRangeId;
    }

    @Override
    public String getActionName()
    {
        return "iss.tree.autoGroupHosts";
    }

    /**
     * @return the siteRangeId
     */
    public Integer getSiteRangeId()
    {
        return siteRangeId;
    }

    /**
     * @param siteRangeId the siteRangeId to set
     */
    public void setSiteRangeId(Integer siteRangeId)
    {
        this.siteRangeId = siteRangeId;
    }

    public BaseCommandOperator getCommandOperator()
    {
        // Builds a new operator on every call, keyed by the action name above.
        return new AutoGroupHostsCommandOperator(getActionName());
    }

    @Override
    public CommandProcessor getCommandProcessor(ServiceFacade pServiceFacade)
    {
        // Ignores the facade and hands this command, with its site range id, to the processor.
        return new AutoGroupHostsCommandProcessorDbImpl(this);
    }

    @Override
    public AclPermission getPermission()
    {
        return PermissionUtil.MANAGE_UNGROUPED;
    }
}
