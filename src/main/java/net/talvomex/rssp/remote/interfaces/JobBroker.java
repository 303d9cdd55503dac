/*
 * Declares remote job operations: importing assets into a group from a named file, asking agents
 * to phone home, running a command at once, and scheduling, cancelling or deleting Quartz-based
 * commands. Each method reports failure as ServiceException.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;

import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ForceAgentUpdateCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.Sensor;

public interface JobBroker extends Remote {

   public void importAssets(Group group, String filename, Boolean overWriteService, Boolean autoCreateTree, StringBuffer newTree)
      throws ServiceException;

   public void sendPhoneHome(ForceAgentUpdateCommand command) throws ServiceException;

   public void sendPhoneHome(Group group, Sensor role) throws ServiceException;

   /**
    * Executes the command immediately.
    *
    * @param command
    * @throws ServiceException
    */
   public void execute(AbstractCommand command) throws ServiceException;

   /**
    * schedule, cancel and delete accept only QuartzBaseCommand, while execute accepts any
    * AbstractCommand.
    */
   public void schedule(QuartzBaseCommand command) throws ServiceException;

   public void cancel(QuartzBaseCommand command) throws ServiceException;

   public void delete(QuartzBaseCommand command) throws ServiceException;


}
