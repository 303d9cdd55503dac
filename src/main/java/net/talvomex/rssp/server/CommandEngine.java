package net.talvomex.rssp.server;

import java.util.Date;
import java.util.List;

import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.CommandJob;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.entity.exceptions.CommandJobException;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Class that provides a common interface for issuing commands.
 */
public abstract class CommandEngine
{
   /**
    * Issue the given command for execution.
    * @param cmd The command that is to be executed.
    * @throws CommandIssueException If an error occurred when issuing the command.
    */
   public abstract void issueCommand(AbstractCommand cmd) throws CommandIssueException;

   /**
	* Method that retrieves the command associated with the given CommandJob.
	*
	* @param job A CommandJob object
	* @return AbstractCommand associated with the given CommandJob.
	* @throws ServiceException If a problem occurs fetching the command descriptor.
	*/
   public abstract AbstractCommand getCommand(CommandJob job) throws ServiceException;
   
   /**
    * Method that retrieves a list of command jobs on assets
    *
    * @param assetIDs List of asset IDs.
    * @return List of command jobs.
    * @throws CommandJobException If an error occurs during processing
    */
   public abstract List getAssetTabCommandJobs
      (Date assetsTimestamp, List assetIDs, List groupIDs, List siteRangeIDs) 
      throws CommandJobException;
   
   /**
    * Method that retrieves a list of command jobs on agents
    *
    * @param agentIDs List of agent IDs.
    * @return List of command jobs.
    * @throws CommandJobException If an error occurs during processing
    */
   public abstract List getAgentCommandJobs
      (Date agentsTimestamp, List agentIDs) 
      throws CommandJobException;
   
   /**
    * Method that retrieves a list of command jobs on groups
    *
    * @param groupIDs List of group IDs.
    * @return List of command jobs.
    * @throws CommandJobException If an error occurs during processing
    */
   public abstract List getGroupCommandJobs
      (Date groupsTimestamp, List groupIDs) 
      throws CommandJobException;
   
   /**
    * Method that retrieves a list of site command jobs
    *
    * @param sitesTimestamp Timestamp for the site command jobs.
    * @return List of command jobs.
    * @throws CommandJobException If an error occurs during processing
    */
   public abstract List getSiteCommandJobs(Date sitesTimestamp) throws CommandJobException;
   
   /**
    * Retrieve tasks matching the userId.
    *  
    * @param taskId: The parent TaskCommand conversation Id
    * @param userId: User of the Subtasks are to be returned (if null then ALL Subtasks will be returned)
    * @param offset: pagination offset of commands
    * @param limit: maximum number of subtasks to return
    * @return: List of Subtasks;
    * @throws OperationFailedException
    */
   public abstract List getSubtasks(String taskId, String userId, Integer offset, Integer limit) throws OperationFailedException;
   
   /**
    * Tell an existing task to rerun
    * @param taskId: The id of the command being rerun
    * @param userId: The user id, used for generating the Operation Trail message
    */
   public abstract void rerunTask(String taskId, String userId) throws OperationFailedException;

    /**
     * Set the status of the TaskCommand.
     * @param taskCommand the task whose status is set
     * @param newStatus the new status
     * @throws OperationFailedException if unable to set task status
     */
   public abstract void setStatusTask(TaskCommand taskCommand, Integer newStatus) throws OperationFailedException;

   /**
    * Returns a list of command jobs for the given date and reports
    * @throws CommandJobException If an error occurs during processing
    */
   public abstract List getReportCommandJobs(Date reportsTimestamp, List reportIDs, List assetTags) throws CommandJobException;

   /**
    * Returns the ID's of all scheduled commands on the specified RepositoryItem.
    * @throws CommandJobException If an error occurs during processing
    */
   public abstract List getRepositoryItemCommands
      (RepositoryItem repositoryItem) 
      throws CommandJobException;
   
   /**
    * Method that retrieves the command job associated with a given action job id.
    * 
    * @param actionJobID
    * @return AbstractCommand
    * @throws CommandJobException If an error occurs during processing
    */
   public abstract AbstractCommand getCommandJobForActionJobID(Object actionJobID) throws CommandJobException, OperationFailedException;

   /**
    * Method that deletes the specified set of commandJobs
    *
    * @param commandJobs A List of CommandJob objects
    * @throws CommandJobException If an error occurs during processing
    */
   public abstract void deleteCommandJobs(List commandJobs)
      throws CommandJobException;
   
   /**
    * Return the number of sites in a group that are currently scanning.
    * 
    * @param hostGroup Group that contains 0 or more sites.
    * @param siteRangeScans True to check for scan commands on site ranges.
    * @return Number of scans currently in progress.
    * @throws CommandJobException If an error occurs processing the request.
    */
   public abstract Integer getScansInProgress(Group hostGroup, Boolean siteRangeScans)
      throws CommandJobException;

   /**
    * Return the number of jobs currently in progress for a site range.
    * 
    * @param siteRange Site range that may have multiple active jobs.
    * @return Number of jobs currently in progress.
    * @throws CommandJobException If an error occurs processing the request.
    */
   public abstract Integer getScansInProgress(SiteRangeItem siteRange)
      throws CommandJobException;
   
   /**
    * Deletes all command jobs that match the right conditions for the user
    * @return the list of deleted command jobs
    * @throws CommandJobException If an error occurs during processing
    */
    public abstract List deleteUserSpecificCommandJobs(Integer userId, Integer maxDeleteCount)
       throws CommandJobException;
}
