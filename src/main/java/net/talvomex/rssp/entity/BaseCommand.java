package net.talvomex.rssp.entity;

import java.util.Date;
import java.util.List;

import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.commands.CommandExecution;

/**
 * Generic command interface for submitting remote commands to the server for execution.
 *
 */
public interface BaseCommand
{
    /**
     * Executions associated with this command
     */
    public List<? extends CommandExecution> getExecution();

    /**
     * Method to return the command operator used by the CommandJobAction to perform the processing
     * for this command
     */
    public BaseCommandOperator getCommandOperator();

    /**
     * Method to return the processor that carries out this command on the server
     */
    public CommandProcessor getCommandProcessor(ServiceFacade facade);

    /**
     * returns the execution time for this command
     */
    public Date getStartTime();

    /**
     * determines whether or not this command type is editable
     *
     * @return true if this command is editable
     */
    public boolean isEditable();

    /**
     * gets the acl permission required to send this command type.
     */
    public AclPermission getPermission();

    /**
     * This function returns the unique identifier of each instance.
     *
     * @return Unique identifier.
     */
    public Integer getId();

    /**
     * This method sets the unique identifier of each instance.
     *
     * @param lId Unique identifier.
     */
    public void setId(Integer lId);

    /**
     * gets the targets.
     *
     * @return CommandTargets
     */
    public List<BaseCommandTarget> getCommandTargets();

    /**
     * gets the category of the command.
     *
     * @return String - the command category
     */
    public String getCategory();

    /**
     * gets the user that scheduled the command.
     *
     * @return User
     */
    public User getScheduledBy();

    /**
     * setter for the user that scheduled the command.
     *
     * @param pUser - the user that scheduled the command.
     */
    public void setScheduledBy(User pUser);

    /**
     * This method is used to find out the status of each instance
     *
     * @return int indicating the status of the instance.
     */
    public int getStatus();

    /**
     * This method is used to get the id of the command.
     *
     * @return int indicating the id of the command.
     */
    public int getCommandId();
}
