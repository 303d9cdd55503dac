/*
 * Lets each caller decide which command jobs a view shows: given a broker and a begin date, return
 * the row list, or throw ServiceException.
 */
package net.talvomex.rssp.console.commandjob;

import java.util.Date;
import java.util.List;

import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public interface CommandJobContext {
    public List loadCommandJobs(CommandBroker commandBroker, Date beginDate) throws ServiceException;
}
