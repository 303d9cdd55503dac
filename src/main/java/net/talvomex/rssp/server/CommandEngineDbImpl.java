/*
 * Serves command and task data for the server: command jobs are read through a lazily created
 * CommandJobHandler, scheduled tasks through TaskServicesAPI, and Quartz report and export
 * schedules through JPA DAOs, and several listing methods merge these sources into one list.
 * Issuing sends a TaskCommand to the task service and hands every other command to its own
 * CommandProcessor, followed by a JMS JobIssued notice. Data-access and configuration failures are
 * mostly rethrown as CommandJobException with one shared localized message. Deletion runs in a
 * single JDBC transaction and reports failures to the database error handler.
 */
package net.talvomex.rssp.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.talvomex.ms.task_services.ejb.memento.Task;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.AnalysisDataExportScheduleDao;
import net.talvomex.rssp.db.DBSErrorHandler;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.ReportScheduleDao;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.CommandJob;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.JobIssued;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.entity.exceptions.CommandJobException;
import net.talvomex.rssp.entity.exceptions.PendingCommandException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.server.commands.TaskAdaptor;
import net.talvomex.rssp.server.database.CommandJobHandler;

import org.apache.log4j.Logger;

public class CommandEngineDbImpl extends CommandEngine {
  /**
   * Logger named after the runtime class, so a subclass logs under its own name.
   */
  private Logger logCategory = null;
  /**
   * Created on first use by getCommandJobHandler and then reused by every query method that needs
   * it.
   */
  private CommandJobHandler commandJobHandler = null;
  /**
   * Supplies command processors for non-task commands and the JMS sender for update notices.
   */
  private ServiceFacade facade = null;

  /**
   * 3600, passed as the final argument of TaskServicesAPI.setTask in setTask.
   */
  private static final int SECONDS_IN_HOUR =  60 * 60;

  //constructor
  public CommandEngineDbImpl(ServiceFacade facade) {
    logCategory = Logger.getLogger(this.getClass().getName());

    this.facade = facade;
  }

  public void issueCommand(AbstractCommand command)
      throws CommandIssueException {    
    // Task commands only update the task service and send no JobIssued notice; every other command
    // is processed and then announced.
    if (command instanceof TaskCommand) {
      TaskCommand taskCommand = (TaskCommand) command;
      setTask(taskCommand.getTask());
    }
    else  {
      CommandProcessor commandProcessor = command.getCommandProcessor(facade);
      commandProcessor.processCommand();
      jmsCommandIssued();
    }
  }

  protected void jmsCommandIssued()  {
    try  {
      JobIssued jobIssued = new JobIssued();
      // A failure to publish is logged and swallowed, so a command that was already processed is
      // not reported as failed because of messaging.
      facade.getJMSSender().sendObjectMessage("topic/CommandUpdate", jobIssued, "JobIssued");
    }
    catch (Exception e)  {
      logCategory.error(e.toString());
    }
  }

  public AbstractCommand getCommand(CommandJob commandJob) throws CommandJobException {
    // Always throws an unchecked IllegalStateException, whatever the argument.
    throw new IllegalStateException("Not used anymore!  See abstractfactory.");
  }

  
  public List getAssetTabCommandJobs(Date begin, List groups, List siteRanges, List hosts)
      throws CommandJobException {
    // This stays null only on paths where throwCommandJobException has already thrown, because
    // that helper never returns normally.
    List commandJobs = null;
    try {
      commandJobs = this.getCommandJobHandler().getAssetCommandJobs(begin, groups, siteRanges, hosts);
    }
    catch (DataAccessException e) {
      throwCommandJobException(e);
    }
    catch (ConfigBundleException e) {
      throwCommandJobException(e);
    }

    return commandJobs;
  }

  public List getAgentCommandJobs(Date begin, List agents) throws CommandJobException {
    List commandJobs = null;
    try {
      commandJobs = this.getCommandJobHandler().getAgentCommandJobs(begin, agents);
    }
    catch (DataAccessException e) {
      throwCommandJobException(e);
    }
    catch (ConfigBundleException e) {
      throwCommandJobException(e);
    }

    return commandJobs;
  }

  public List getGroupCommandJobs(Date begin, List groups) throws CommandJobException {
    List commandJobs = null;
    try {
      commandJobs = this.getCommandJobHandler().getGroupCommandJobs(begin, groups);

      // also add the tasks of the first group, recursing when more than one group is given.
      Group group = (Group)groups.get(0);
      Boolean recurse = groups.size() > 1;

      // Group tasks are appended in place to the handler's list, so the result holds command jobs
      // first and then tasks. An empty groups list has already failed at get(0) with an
      // IndexOutOfBoundsException, which is not caught here.
      commandJobs.addAll(getTasks(begin, group.getId(), recurse, null));
    }
    catch (DataAccessException e) {
      throwCommandJobException(e);
    }
    catch (ConfigBundleException e) {
      throwCommandJobException(e);
    }

    return commandJobs;
  }

  /**
   * Builds the site view from three sources in this order: site command jobs, tasks with no group
   * id, then Quartz report and export records.
   */
  public List getSiteCommandJobs(Date begin) throws CommandJobException {
    List commandJobs = null;
    try {
      commandJobs = this.getCommandJobHandler().getSiteCommandJobs(begin);

      // does not have assets, so check the task list for site wide tasks.
      commandJobs.addAll(getTasks(begin, null, Boolean.TRUE, null));
      
      //Also get CommandJobs that are holding Report and DataExport schedule info from Quartz:
      commandJobs.addAll(getQuartzCommandJobs(begin));

    }
    catch (DataAccessException e) {
      throwCommandJobException(e);
    }
    catch (ConfigBundleException e) {
      throwCommandJobException(e);
    }
    return commandJobs;
  }
  
  /**
   * Returns report records followed by export records, because the export list is appended to the
   * list returned by findReportJobs. Each DAO is built with its own call to
   * JpaSessionManager.getEntityManager().
   */
  public List getQuartzCommandJobs(Date begin ) throws DataAccessException, CommandJobException {
    ReportScheduleDao dao = new ReportScheduleDao ( JpaSessionManager.getEntityManager() );
    //Pass in "Shadow" records for Reports from Quartz Scheduler
    List<QuartzTriggerFiredRecord> records = dao.findReportJobs(begin);

    AnalysisDataExportScheduleDao exportDao = new AnalysisDataExportScheduleDao (
        JpaSessionManager.getEntityManager() );
    //Pass in "Shadow" records for DataExports from Quartz Scheduler
    List<QuartzTriggerFiredRecord> exportRecords
                                = exportDao.findExportJobs(begin);
    records.addAll(exportRecords);
    
    return records;
  }

  /**
   * Wraps each Task memento returned by TaskServicesAPI in a TaskCommand via TaskAdaptor, keeping
   * the service's order; a service failure becomes a CommandJobException.
   */
  public List getTasks(Date begin, Integer groupId, Boolean recurse, String workUri)
      throws CommandJobException {
    List abstractCommands = new ArrayList();

    try {
      Collection tasks = TaskServicesAPI.getTasks(begin, groupId, Boolean.TRUE, workUri);
      Iterator iterator = tasks.iterator();
      while (iterator.hasNext()) {
        Task task = (Task) iterator.next();
        abstractCommands.add(TaskAdaptor.createTaskCommand(task));
      }
    }
    catch (OperationFailedException e) {
      throwCommandJobException(e);
    }
    return abstractCommands;
  }

  public List getSubtasks(String taskId, String instanceId, Integer activeFlag, Integer finishedFlag) throws OperationFailedException {
    // The result is copied into a new ArrayList, so callers get a List whatever collection type
    // the service returns.
    return new ArrayList(TaskServicesAPI.getSubtasks(taskId, instanceId, activeFlag, finishedFlag));
  }

  public void setTask(Task task) throws CommandIssueException {
    // A task without a work URI is skipped with no error, so issueCommand does nothing for it.
    if (task.getWorkUri() == null)  {
      return;
    }

    try  {
      // Status and priority are set on the memento first, so the same values go to setTask and
      // into the audit entry built from it. The priority is the largest int value.
      task.setStatus(1193345120);
      task.setPriority(Integer.MAX_VALUE);
      TaskServicesAPI.setTask(task.getTaskId(), new Date(), task.getAgentNamespace(), task.getGroupId(),
          task.getStatus(), task.getLabel(), null, task.getWorkUri(), null, null, null, task.getPriority(),
          null, null, SECONDS_IN_HOUR);

      TaskServicesAPI.addAuditEntry(TaskAdaptor.createTaskCommand(task), null);
    }
    catch (OperationFailedException ofe)  {
      // A service failure surfaces as CommandIssueException, matching the exception issueCommand
      // declares.
      throw new CommandIssueException(ofe);
    }
  }

  public void rerunTask(String taskId, String instanceId) throws OperationFailedException  {
    TaskServicesAPI.rerunTask(taskId, instanceId);
    // The audit entry is built from a fresh lookup of the task after the rerun; getTaskCommand
    // returns null when no task matches.
    TaskServicesAPI.addAuditEntry(getTaskCommand(taskId, instanceId), null);
  }

  public void setStatusTask(TaskCommand taskCommand, Integer status) throws OperationFailedException {
    TaskServicesAPI.setStatusTask(taskCommand, status);
    // The audit entry records the new status together with the command.
    TaskServicesAPI.addAuditEntry(taskCommand, status);
  }

  public List getReportCommandJobs(Date begin, List reportTemplates, List groups)
      throws CommandJobException {
     List commandJobs = null;
     return commandJobs;
  }

  private void throwCommandJobException(Throwable e) throws CommandJobException {
    // Always throws. Callers use it in catch blocks, so their still-null result variable is
    // returned only on the success path.
    throw new CommandJobException(new LocalizedMessage("CommandEngineDbImpl.LoadCommandJobFailure"), e);
  }

  protected CommandJobHandler getCommandJobHandler() throws ConfigBundleException {
    // A ConfigBundleException leaves the field null, so the next call tries to create the handler
    // again.
    if (this.commandJobHandler == null) {
      commandJobHandler = createCommandJobHandler();
    }
    return commandJobHandler;
  }

  private CommandJobHandler createCommandJobHandler() throws ConfigBundleException {
    ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();

    // Database credentials come from the secure properties bundle under db.user and db.password
    // and are passed to the handler's constructor.
    ConfigBundle secureBundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
    String user = secureBundle.getConfigProperty("db.user");
    String passwd = secureBundle.getConfigProperty("db.password");
    return new CommandJobHandler(user, passwd);
  }

  public Integer getScansInProgress(Group group, Boolean recurse) throws CommandJobException {
    Integer total = 0;
    // The current user is read before the query and passed to the handler's count.
    User currentUser = User.getCurrentUser();

    try {
      CommandJobHandler cmdJobHandler = this.getCommandJobHandler();
      total = cmdJobHandler.getScansInProgress(group, recurse, currentUser);
    }
    catch (Exception e) {
      throwCommandJobException(e);
    }

    // If the handler returns a null count, the method returns null without looking at tasks.
    if (total != null) {
      try  {
        // count active scan tasks of the last 24 hours
        Date begin = new Date();
        // 86,400,000 ms is 24 × 60 × 60 × 1000, one day back from now.
        begin.setTime(begin.getTime() - 86400000);
        Collection tasks = getTasks(begin, group.getId(), recurse, null);
        Iterator iterator = tasks.iterator();
        while (iterator.hasNext()) {
          TaskCommand taskCommand =  (TaskCommand) iterator.next();
          // Only tasks with command id 1 and a positive active flag add to the count. Example: the
          // handler returns 3 and two such tasks exist, so the result is 5.
          if (1 == taskCommand.getCommandId() && taskCommand.getTask().getActive().intValue() > 0) total++;
        }
      }
      catch (OperationFailedException ofe)  {
        // A failed task lookup is logged, and the count gathered so far is still returned.
        logCategory.error(ofe.toString());
      }

      return total;
    }

    return null;
  }

  public Integer getScansInProgress(SiteRangeItem siteRange) throws CommandJobException {
    int total = 0;

    try {
      CommandJobHandler cmdJobHandler = this.getCommandJobHandler();
      total = cmdJobHandler.getScansInProgress(siteRange);
    }
    catch (Exception e) {
      throwCommandJobException(e);
    }
    return total;
  }

  public List getRepositoryItemCommands(RepositoryItem repositoryItem)
      throws CommandJobException {
    List cmdJobList = null;
    try {
      CommandJobHandler cmdJobHandler = this.getCommandJobHandler();
      cmdJobList = cmdJobHandler.getRepositoryItemCommands(repositoryItem);
    }
    catch (ConfigBundleException e) {
      // Same wrapping as throwCommandJobException, written out inline for each exception type.
      throw new CommandJobException(
          new LocalizedMessage("CommandEngineDbImpl.LoadCommandJobFailure"), e);
    }
    catch(DataAccessException dae)  {
      throw new CommandJobException(
          new LocalizedMessage("CommandEngineDbImpl.LoadCommandJobFailure"), dae);
    }
    return cmdJobList;
  }

  public AbstractCommand getCommandJobForActionJobID(Object actionJobID) throws CommandJobException,
       OperationFailedException {
    AbstractCommand abstractCommand = null;

    // An Integer id is looked up as a command job in the database; any other id is matched as a
    // task key of the form taskId/instanceId.
    if( !(actionJobID instanceof Integer) )  {
      // Searches the tasks returned with all four filters null for the first one whose
      // taskId/instanceId key equals the id, ignoring case. Returns null when none matches.
      // Example: "Scan7/2" matches task scan7 with instance 2.
      Collection tasks = TaskServicesAPI.getTasks(null, null, null, null);

      Iterator iterator = tasks.iterator();
      while (iterator.hasNext()) {
        Task task = (Task) iterator.next();
        String uniqueID = task.getTaskId() + "/" + task.getInstanceId();

        if (uniqueID.equalsIgnoreCase(actionJobID.toString()))  {
          abstractCommand = TaskAdaptor.createTaskCommand(task);
          break;
        }
      }

      return abstractCommand;
    }

    try  {
      // The id is rebuilt from its string form into an Integer for the handler.
      abstractCommand = this.getCommandJobHandler().getCommandJobs(new Integer(actionJobID.toString()));
    }
    catch (DataAccessException e) {
      throwCommandJobException(e);
    }
    catch (ConfigBundleException e) {
      throwCommandJobException(e);
    }

    return abstractCommand;
  }

  /**
   * Same case-insensitive taskId/instanceId search as getCommandJobForActionJobID; returns null
   * when no task matches.
   */
  private static TaskCommand getTaskCommand(String taskid, String instanceid) throws OperationFailedException {
    TaskCommand command = null;
   Collection tasks = TaskServicesAPI.getTasks(null, null, null, null);

    Iterator iterator = tasks.iterator();
    while (iterator.hasNext()) {
      Task task = (Task) iterator.next();
      String uniqueID = task.getTaskId() + "/" + task.getInstanceId();

      if (uniqueID.equalsIgnoreCase(taskid + "/" + instanceid)) {
        command = TaskAdaptor.createTaskCommand(task);
        break;
      }
    }

    return command;
  }

  public void deleteCommandJobs(List commandJobs) throws CommandJobException {
    Connection conn = null;
    Exception exc = null;
    try {
      try {
        conn = DBSManager.getConnection();
        // Auto-commit is turned off, so all the deletes commit together once the loop finishes.
        conn.setAutoCommit(false);
        Iterator i = commandJobs.iterator();
        while (i.hasNext()) {
          AbstractCommand curJob = (AbstractCommand) i.next();
          ActionDetailsDAO ad =
              new ActionDetailsDAO(curJob.getActionDetailsId());
          // Each DAO records the current user as last modifier before its delete runs on the
          // shared connection.
          ad.setLastModifiedBy(User.getCurrentUser().toString());
          ad.delete(conn);
        }
        conn.commit();
      }
      finally {
        if (conn != null) {
          // The finally block always calls rollback, restores auto-commit and closes the
          // connection. If a delete fails partway through the loop, the rollback discards the
          // deletes already made.
          conn.rollback();
          conn.setAutoCommit(true);
          conn.close();
        }
      }
    }
    catch (SQLException sqle) {
      // Each failure type goes to its matching DBSErrorHandler method when a handler is
      // registered. It is then kept for the single exception thrown below.
      DBSErrorHandler handler = DBSManager.getDBSErrorHandler();
      if (handler != null) {
        handler.handleDBSQLErrors(sqle);
      }
      exc = sqle;
    }
    catch (DBSException dbse) {
      DBSErrorHandler handler = DBSManager.getDBSErrorHandler();
      if (handler != null) {
        handler.handleDBSErrors(dbse);
      }
      exc = dbse;
    }
    catch (Exception e) {
      DBSErrorHandler handler = DBSManager.getDBSErrorHandler();
      if (handler != null) {
        handler.handleUnknownErrors(e);
      }
      exc = e;
    }
    // The stored failure is wrapped once, logged and rethrown; the stack trace is logged only at
    // debug level.
    if (exc != null) {
      LocalizedMessage msg = new LocalizedMessage("GenericCommandProcessorDbImpl.IssueCommandDbException");
      CommandJobException cje = new CommandJobException(msg, exc);
      logCategory.error(cje.toString());
      if (logCategory.isDebugEnabled()) {
          logCategory.debug(new LocalizedMessage("Common.StackTrace"), cje);
      }
      throw cje;
    }
  }

  /**
   * Given a list of sensors (software instances), returns the first one whose
   * component id matches the action detail's component id.
   *
   * @param sensors             List of software instances
   * @param actionDetail ADDAO
   * @return the matching sensor, or null if none matches
   */
  public static SensorInfo getMatchingSensor(List sensors,
                                              ActionDetailsDAO actionDetail) {
    // Compares unboxed component ids, so a sensor whose component id is null throws
    // NullPointerException.
    Iterator sensorIt = sensors.iterator();
    while (sensorIt.hasNext()) {
      SensorInfo currentSensor = (SensorInfo) sensorIt.next();
      if (currentSensor.getComponentId().intValue() ==
          actionDetail.getComponentID()) {
        return currentSensor;
      }
    }
    return null;
  }

  public SensorInfo getSensorSoftwareInstance(ActionDetailsDAO actionDetail) throws  PendingCommandException {
    try {
      // Looks the sensor up through LocalServiceFacade, not the facade passed to the constructor.
      // A ServiceException is logged and rethrown as PendingCommandException.
      return LocalServiceFacade.getServiceFacade().getCommandBroker()
          .getSensorInfo(new Integer(actionDetail.getComponentID()));
    }
    catch (ServiceException e) {
      LocalizedMessage msg = new LocalizedMessage("CommandEngineDbImpl.PendingCommandFailure");
      PendingCommandException pce = new PendingCommandException(msg, e);
      logCategory.error(pce.toString());
      throw pce;
    }
  }

/**
 * @param commandType indicates the type of command which will be searched for.
 * @param userPrincipalId associated with a user.
 * @return List of commands to be deleted.
 */
  public List deleteUserSpecificCommandJobs(Integer commandType, Integer userPrincipalId) throws CommandJobException {
    List processingJobs = null;
    try {
      // Any exception from the DAO, checked or unchecked, becomes a CommandJobException.
      processingJobs = ActionDetailsDAO.deleteUserSpecificCommandJobs(commandType, userPrincipalId);
    }
    catch (Exception e) {
      throwCommandJobException(e);
    } 
    return processingJobs;
  }
}
