package net.talvomex.rssp.server.commands;

import net.talvomex.rssp.db.ActionDetailsDAO;

/**
 * Interface of action to be taken for execution of a command.
 *
 */
public interface CommandExecution {

    /**
     * Execute this command's action.
     *
     * @param context The current job's context.
     */
    public void execute(CommandJobContext context) throws Exception;

    /**
     * Stub given to update the action detail associated with the job that
     * is executing this command.
     *
     * @param actionDetail The action detail to update.  May be null.
     */
    public void updateActionDetail(ActionDetailsDAO actionDetail);

    /**
     * This method returns a string of the messages produced during
     * the execution of this command.
     *
     * @return String of the messages.
     */
    public String getCommandExecutionMessages();
}
