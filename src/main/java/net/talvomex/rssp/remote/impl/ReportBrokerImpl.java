/*
 * Serves report operations for remote clients: it manages templates, categories, schedules and
 * stored reports through JPA DAOs, runs and renders BIRT reports, and writes audit entries. A run
 * goes from a template to an engine run task to a stored Report, and the elapsed time is folded
 * into the template's average run time. Stored reports are rendered by createReportOutput, and the
 * output stays registered for chunked download until reportChunkingFinished releases it. Each
 * engine task is registered in DAOCommon under the caller's tab id and query id while it works, so
 * it can be cancelled, and is unregistered in a finally block. The asynchronous methods place
 * request objects in static synchronized maps keyed by the caller's id, fill them when the work
 * ends, and the get*Request methods poll and remove them.
 */
package net.talvomex.rssp.remote.impl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.persistence.EntityManager;

import net.talvomex.gui.CheckNode;
import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.ACLDAO;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.ReportCategoryDao;
import net.talvomex.rssp.db.ReportDao;
import net.talvomex.rssp.db.ReportHandler;
import net.talvomex.rssp.db.ReportScheduleDao;
import net.talvomex.rssp.db.ReportTemplateDao;
import net.talvomex.rssp.db.UserDAO;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.AsyncReportRequestException;
import net.talvomex.rssp.entity.report.ChartSettings;
import net.talvomex.rssp.entity.report.PolicyReport;
import net.talvomex.rssp.entity.report.PolicyReportTemplate;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportCategory;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportRenderRequest;
import net.talvomex.rssp.entity.report.ReportRunRequest;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.reporting.BirtReportEngine;
import net.talvomex.rssp.reporting.ReportCancellableObject;
import net.talvomex.rssp.reporting.ReportEmailUtil;
import net.talvomex.rssp.reporting.ServerFilterBuilderStrategy;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.SessionManagedFacade;
import net.talvomex.rssp.server.commands.QuartzJobDao;
import net.talvomex.rssp.server.commands.QuartzTriggerDao;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.utils.PDFUtil;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.utils.foldersync.FileSyncTool;
import net.talvomex.util.FileUtil;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IRenderTask;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunTask;

/**
 * The report broker implementation.
 *
 */
public class ReportBrokerImpl extends AbstractBroker implements ReportBroker {
    // initialize logging
    private static Logger log = Logger.getLogger(ReportBrokerImpl.class.getName());

    // hashmap used to store runRequest objects for asynchronous report run process
    private static Map<String, ReportRunRequest> runRequestCache;

    // hashmap used to store renderRequest objects for asynchronous report render
    // process
    private static Map<String, ReportRenderRequest> renderRequestCache;

    // output files being sent to the client in chunks
    private Map<ReportOutput, FileSyncTool> reportOutputMap = new HashMap<ReportOutput, FileSyncTool>();

    /**
     * Builds stored data such as the activity-type tree; created with the inherited credentials in
     * the facade constructor.
     */
    private ReportHandler handler;
    /**
     * Schedules, cancels and deletes the jobs behind report schedules; only the facade constructor
     * sets it, so it stays null on an instance built with the no-arg constructor.
     */
    private JobBroker jobBroker;
    /**
     * Engine wrapper shared by every run and render in this class; set by startReportEngine and
     * left null if getReportEngine fails before assignment.
     */
    private BirtReportEngine reportEngine;

    /**
     * The wait interval to retry in milliseconds
     */
    private static final int SLEEP_INTERVAL = 1000;

    /**
     * The number of times to retry
     */
    private static final int WAIT_INTERVAL = 30;

    /**
     * Creates a new report broker.
     */
    public ReportBrokerImpl() {
        super();
    }

    /**
     * Creates a new report broker.
     *
     * @param facade the service facade
     *
     * @throws ConfigBundleException if an error occurs obtaining resources
     */
    public ReportBrokerImpl(ServiceFacade facade) throws ConfigBundleException {
        // Order matters: the handler and job broker come first, then the engine is started, and
        // the two static request caches are replaced with new synchronized maps on every
        // construction.
        super();

        // Credentials come from the inherited getUsername and getPassword.
        this.handler = new ReportHandler(getUsername(), getPassword());
        // The job broker is taken from a session-managed wrapper around the given facade.
        this.jobBroker = new SessionManagedFacade(facade).getJobBroker();

        //Start Report engine
        startReportEngine();

        // Create map to hold run cache based objects
        runRequestCache = Collections.synchronizedMap(new HashMap<String, ReportRunRequest>());

        // Create map to hold render cache based objects
        renderRequestCache = Collections.synchronizedMap(new HashMap<String, ReportRenderRequest>());
    }

    /**
     * Starts the report engine
     */
    private void startReportEngine() {
        // Any failure, including a missing engine home setting, is only logged, so construction
        // still succeeds and later engine calls depend on whether reportEngine got assigned.
        try {
            reportEngine = getReportEngine();
            reportEngine.start();
        }
        catch (Exception e) {
            log.error("Failed to start the BIRT report engine.", e);
        }
    }

    /**
     * Looks the engine up again from configuration instead of using the field, then shuts it down;
     * a configuration failure is logged and not thrown.
     */
    public void shutdown() {
        try {
            reportEngine = getReportEngine();
            reportEngine.shutdown();
        }
        catch (ConfigBundleException e) {
            log.error("Failed to shut down the BIRT report engine.", e);
        }
    }
   
    /**
     * Resolves the engine home from the configuration property "iss.birt.home" to an absolute path
     * and asks BirtReportEngine for the instance for that path.
     */
    private BirtReportEngine getReportEngine() throws ConfigBundleException {
        File reportEngineHome = new File(super.getConfigProperty("iss.birt.home"));
        return BirtReportEngine.getInstance(reportEngineHome.getAbsolutePath());
    }

    /**
     * Loads the reports tied to the given fired-trigger records and passes each one's settings
     * through updateReportSettings with its own template before returning the list; an empty
     * record list gives whatever the DAO returns for it.
     */
    public List<Report> findReports(List<QuartzTriggerFiredRecord> records) throws ServiceException {
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportDao reportDao = new ReportDao(entityManager);
        List<Report> reports = reportDao.findReportForRecords(records);

        for (Report report: reports) {
            updateReportSettings(report.getReportSettings(), report.getReportTemplate());
        }

        return reports;
    }

    /**
     * Maps an action key to an audit code: view, save and import map one to one; run and schedule
     * choose the analysis code when the template has an analysis view; delete and cancel choose by
     * which name is set. Unknown keys write nothing, and audit failures are logged, never thrown
     * to the caller.
     */
    public void addAuditEntry(String reportName, String schedule, ReportTemplate template, String typeOfAction, User user) {
        try {
            HashMap auditMap = new HashMap();

            // The action key is also used as a message key inside createAuditMap, so new action
            // strings need a matching entry in the server message bundle.
            auditMap = createAuditMap(reportName, auditMap, schedule, template, typeOfAction, user);
            String userName = user.toString();
            //auditActionView,auditActionRun,auditActionSave,auditActionSchedule,auditActionDelete,auditActionImport

            if (typeOfAction.equals("auditActionView")) {
                AuditManager.addAuditEntry(AuditConstant.REPORT_VIEW, userName, auditMap);
            } else if (typeOfAction.equals("auditActionRun")) {
                if (template.getAnalysisView() == null) {
                    AuditManager.addAuditEntry(AuditConstant.REPORT_RUN, userName, auditMap);
                } else {
                    AuditManager.addAuditEntry(AuditConstant.ANALYSIS_REPORT, userName, auditMap);
                }
            } else if (typeOfAction.equals("auditActionSave")) {
                AuditManager.addAuditEntry(AuditConstant.REPORT_ADD, userName, auditMap);
            } else if (typeOfAction.equals("auditActionSchedule")) {
                if (template.getAnalysisView() == null) {
                    AuditManager.addAuditEntry(AuditConstant.REPORT_SCHEDULE, userName, auditMap);
                } else {
                    AuditManager.addAuditEntry(AuditConstant.ANALYSIS_SCHEDULE_REPORT, userName, auditMap);
                }
            } else if (typeOfAction.equals("auditActionDelete") || typeOfAction.equals("auditActionCancel")) {
                // The report name wins over the schedule name; with both null the entry is
                // recorded as a template delete, as deleteReportTemplate does.
                if (reportName != null) {
                    AuditManager.addAuditEntry(AuditConstant.REPORT_DELETE, userName, auditMap);
                } else if (schedule != null) {
                    AuditManager.addAuditEntry(AuditConstant.REPORT_SCHEDULE_DELETE, userName, auditMap);
                } else if (reportName == null && schedule == null) {
                    AuditManager.addAuditEntry(AuditConstant.REPORT_TEMPLATE_DELETE, userName, auditMap);
                }
            } else if (typeOfAction.equals("auditActionImport")) {
                AuditManager.addAuditEntry(AuditConstant.REPORT_IMPORT, userName, auditMap);
            }
        }
        catch (ServiceException e) {
            log.error("Audit error: ", e);
        }
    }

    /*
     * This method creates a map of data which is used to audit information.
     */
    private HashMap createAuditMap(String reportName, HashMap auditMap, String schedule, ReportTemplate template, String typeOfAction, User user) throws ServiceException {
        // Fills and returns the given map with localized labels as keys: the report name, or else
        // the schedule name, never both, then the template's localized name and the localized
        // action. A configuration failure while resolving the template directory is logged and the
        // map is returned with only the entries already added.
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();

        // When reportName is non-null the schedule name is left out of the map even if it is also
        // set.
        if (reportName != null) {
            auditMap.put(bundle.getString("Audit.ReportName"), reportName);
        }
        else if (schedule != null) {
            auditMap.put(bundle.getString("Audit.ScheduleName"), schedule);
        }

        try {
            File templateDirectory = new File(template.getTemplateDirectoryOnServer());
            // The template name is localized against the template directory on the server, so the
            // audit shows the display name and not the raw file name.
            auditMap.put(bundle.getString("Audit.ReportTemplateName"), template.getI18n(template.getTemplateName(), templateDirectory));
            // The action key itself, for example "auditActionRun", is looked up in the bundle to
            // get the text stored in the audit.
            auditMap.put(bundle.getString("Audit.ActionType"), bundle.getString(typeOfAction));
        } catch (ConfigBundleException e) {
            log.error(e.getMessage(), e);
        }

        return auditMap;
    }

    /**
     * Delegates to the handler built in the facade constructor.
     */
    public CheckNode getAllActivityTypes() throws EntityNotFoundException, DataAccessException {
        return handler.getAllActivityTypes();
    }

    /**
     * The audit entry is written before any database work, so it is recorded even if the save or
     * scheduling later fails. A null id means a new schedule and is created; otherwise the
     * settings are replaced with a clone and the schedule is saved.
     */
    public ReportSchedule createReportSchedule(ReportSchedule reportSchedule) throws ServiceException {
        //Check for permission
        reportSchedule.getReportTemplate().isPermissionGranted(PermissionUtil.REPORT_RUN);

        addAuditEntry(null, reportSchedule.getReportSettings().getReportName(), reportSchedule.getReportTemplate(), "auditActionSchedule", User.getCurrentUser());
        // The transaction covers only the create or save; it is committed before the job broker
        // sees the schedule.
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportScheduleDao scheduleDao = new ReportScheduleDao(entityManager);

        if (reportSchedule.getId() == null) {
            scheduleDao.create(reportSchedule);
        }
        else {
            // The schedule gets a cloned settings object before save, so the save works on that
            // clone and not on the instance the caller passed in.
            ReportSettings settings = (ReportSettings) reportSchedule.getReportSettings().clone();
            reportSchedule.setReportSettings(settings);
            scheduleDao.save(reportSchedule);
        }

        JpaSessionManager.commitTransaction();

        // Checked only after the commit, so with no job broker the schedule row is already stored
        // when this exception is thrown.
        if (jobBroker == null) {
            throw new IllegalArgumentException("JobBroker was not instantiated correctly");
        }

        // Hands the persisted schedule to the job broker and returns the same object the caller
        // passed in.
        jobBroker.schedule(reportSchedule);

        return reportSchedule;
    }

    /**
     * Returns every category the DAO finds, with no permission filter, unlike the template, report
     * and schedule lists.
     */
    public List<ReportCategory> getAllReportCategories() throws ServiceException {
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportCategoryDao categoryDao = new ReportCategoryDao(entityManager);
        return categoryDao.findAllReportCategories();
    }

    /**
     * Returns the entity the DAO's save gives back, which may be a different instance from the
     * argument, so callers should use the return value.
     */
    public ReportCategory saveReportCategory(ReportCategory category) {
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportCategoryDao categoryDao = new ReportCategoryDao(entityManager);
        category = categoryDao.save(category);
        JpaSessionManager.commitTransaction();

        return category;
    }

    /**
     * Keeps only the templates whose server-side read check passes, in the order the DAO returned
     * them.
     */
    public List<ReportTemplate> getReportTemplates() throws ServiceException {
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportTemplateDao templateDao = new ReportTemplateDao(entityManager);
        List<ReportTemplate> templateList = templateDao.findAll();

        List<ReportTemplate> list = new ArrayList<ReportTemplate>();

        for (ReportTemplate template: templateList) {
            if (template.isReadReportPermissionGrantedServer()) {
                list.add(template);
            }
        }
        return list;
    }

    /**
     * A report is kept when its template passes the server-side read check; the report itself is
     * not checked separately.
     */
    public List<Report> getAllReports() throws ServiceException {
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportDao reportDao = new ReportDao(entityManager);

        List<Report> reportList = reportDao.findAll();
        List<Report> list = new ArrayList<Report>();

        for (Report report: reportList) {
            if (report.getReportTemplate().isReadReportPermissionGrantedServer()) {
                list.add(report);
            }
        }
        return list;
    }

    /**
     * Looks the category up by its stored name, which for built-in categories is a message key
     * such as the one used in getReportTemplate.
     */
    public ReportCategory findReportCategory(String name) throws ServiceException {
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportCategoryDao categoryDao = new ReportCategoryDao(entityManager);
        return categoryDao.findByName(name);
    }

    public ReportTemplate findReportTemplate(String name) throws ServiceException {
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportTemplateDao templateDao = new ReportTemplateDao(entityManager);
        return templateDao.findByName(name);
    }

    /**
     * Creates the template in its own transaction and returns the argument itself.
     */
    public ReportTemplate createReportTemplate(ReportTemplate reportTemplate) throws ServiceException {
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportTemplateDao templateDao = new ReportTemplateDao(entityManager);
        templateDao.create(reportTemplate);
        JpaSessionManager.commitTransaction();
        return reportTemplate;
    }

    /**
     * Same filter as getAllReports: a schedule is visible when its template passes the server-side
     * read check.
     */
    public List<ReportSchedule> getAllReportSchedules() throws ServiceException {
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportScheduleDao dao = new ReportScheduleDao(entityManager);

        List<ReportSchedule> scheduledList = dao.findAll();
        List<ReportSchedule> list = new ArrayList<ReportSchedule>();

        for (ReportSchedule schedule: scheduledList) {
            if (schedule.getReportTemplate().isReadReportPermissionGrantedServer()) {
                list.add(schedule);
            }
        }
        return list;
    }

    /**
     * All deletions share one transaction that is committed after the loop. Each report is swapped
     * for a reference by id from the current entity manager so the DAO deletes a managed entity,
     * and an audit entry with the report name is written after each delete.
     */
    public void deleteReport(List<Report> reports) throws ServiceException {
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportDao dao = new ReportDao(entityManager);

        for (Report report: reports) {
            report.getReportTemplate().isPermissionGranted(PermissionUtil.REPORT_WRITE);
            // Only the id of the passed report is used from here on; the audit below reads name
            // and template through this reference.
            report = JpaSessionManager.getEntityManager().getReference(Report.class, report.getId());
            dao.delete(report);
            addAuditEntry(report.getReportSettings().getReportName(), null, report.getReportTemplate(), "auditActionDelete", User.getCurrentUser());
        }
        JpaSessionManager.commitTransaction();
    }

    /**
     * Runs a report from a persistence view and an analysis result with chart settings. The run
     * task is registered for cancellation under the current tab and query ids, only the
     * createReport call is timed, and that duration updates the template's average run time. The
     * finally block closes the task and unregisters it whether the run succeeds or fails.
     */
    public Report runReport(ReportTemplate reportTemplate, PersistenceView persistenceView, AnalysisViewResult result, ReportSettings settings, ChartSettings chartSettings) throws ServiceException {
        Integer tabId = User.getCurrentTabId();
        String queryId = User.getCurrentQueryId();
        IRunTask task = null;

        try {
            // The template is resolved against the engine, and its runnable design is wrapped in a
            // new run task.
            task = reportEngine.getEngine().createRunTask(reportTemplate.getTemplate(reportEngine));

            ReportCancellableObject reportCancellableObject = new ReportCancellableObject(task);
            DAOCommon.addStmtToMap(tabId, queryId, reportCancellableObject);

            ServerFilterBuilderStrategy strategy = new ServerFilterBuilderStrategy();

            long start = System.currentTimeMillis();
            // A server-side filter strategy turns the view and result into the report's data
            // filters.
            Report report = reportTemplate.createReport(task, settings, chartSettings, persistenceView, result, strategy);
            long duration = System.currentTimeMillis() - start;

            updateAverageRunTimeForTemplate(duration, reportTemplate);

            log.info("Took " + duration + " milliseconds to execute report '" + settings.getReportName() + "'");

            return report;
        }
        catch (ServiceException e) {
            // ServiceExceptions pass through unchanged; any other failure is wrapped so callers
            // see a single exception type.
            throw e;
        }
        catch (Exception e) {
            throw new ServiceException(e);
        }
        finally {
            if (task != null) {
                task.close();
            }
            DAOCommon.removeStmtFromMap(tabId, queryId);
        }
    }

    /**
     * Runs a scheduled report for the current user, optionally stores it against the trigger's
     * last fired record, sends notifications when the settings ask for it, and writes a status
     * comment on that record. On any failure an error comment built from the exception message is
     * written and the failure is rethrown wrapped.
     */
    public Report runReport(ReportSchedule schedule, Boolean shouldSave) throws ServiceException {
        ReportTemplate template = schedule.getReportTemplate();
        template.isPermissionGrantedUser(PermissionUtil.REPORT_RUN, User.getCurrentUser());

        ReportSettings settings = schedule.getReportSettings();
        // Read before the try so the catch block can still write the error comment to the same
        // record.
        QuartzTriggerFiredRecord record = schedule.getJob().getTrigger().getLastFiredRecord();
        try {
            //get Name of ReportTemplate
            File templateDirectory = new File(template.getTemplateDirectoryOnServer());
            // The localized template name and the current date fill the success message, for
            // example the template's display name and the moment the run finished.
            String templateName = template.getI18n(template.getTemplateName(), templateDirectory);
            Report report = runReport(template, settings);

            //Updating JobComment
            Object[] objectsArr = { templateName, new Date() };
            StringBuffer comments = new StringBuffer();
            comments.append((new LocalizedMessage(ReportBrokerImpl.class, "success.message", objectsArr)).safeRenderMessage());

            if (shouldSave) {
                // Saving happens after the success text is built, so a failure while saving
                // replaces that text with the error comment.
                saveReportToDatabase(report, schedule, record);
            }

            if (settings.shouldSendNotification()) {
                // A non-empty result from sendNotifications, which reports mail failures as text
                // and never throws, is appended after a space.
                String resultLog = sendNotifications(report);
                if (!StringUtil.isNullOrEmpty(resultLog)) {
                    comments.append(" ").append(resultLog);
                }
            }

            updateJobComments(comments.toString(), record);

            return report;
        }
        catch (Exception e) {
            String comments = (new LocalizedMessage(ReportBrokerImpl.class, "error.message", e.getMessage() ) ).safeRenderMessage();
            updateJobComments( comments, record );
            throw new ServiceException(e);
        }
    }

    /**
     * Updates the "comments" field in the database which gives the status of the trigger job
     *
     * @param comments
     * @param record
     */
    private void updateJobComments(String comments, QuartzTriggerFiredRecord record) {
        // The comment is set on the record object in memory and written through the trigger DAO
        // against the record's job trigger in its own transaction.
        record.setComments(comments);
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        QuartzTriggerDao triggerDao = new QuartzTriggerDao(entityManager);
        triggerDao.updateComment( comments, record.getJob().getTrigger() );
        JpaSessionManager.commitTransaction();
    }

    /**
     * Save the report in the database
     *
     * @param report
     * @param schedule
     * @param record
     * @throws ServiceException
     */
    protected void saveReportToDatabase(Report report, ReportSchedule schedule, QuartzTriggerFiredRecord record) throws ServiceException {
        // The report takes its settings, creator and template from the schedule and is stamped
        // with the current time before it is stored.
        report.setReportSettings(schedule.getReportSettings());
        report.setCreatedOn(new Date());
        report.setCreatedBy(schedule.getScheduledBy());
        report.setReportTemplate(schedule.getReportTemplate());

        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportDao dao = new ReportDao(entityManager);

        // A report is linked to the fired record only when no report is linked to it yet, so a
        // second save for the same record still creates a report but without the record link.
        Report existingReport = dao.findReportForRecord( record );

        if (existingReport == null) {
            report.setRecord(record);
        }

        dao.create(report);
        JpaSessionManager.commitTransaction();
    }

    /**
     * Builds the template's persistence view from the settings' parameters using the server filter
     * strategy; any failure is wrapped in a ServiceException.
     */
    public PersistenceView getPersistenceView(ReportTemplate template, ReportSettings settings) throws ServiceException {
        ServerFilterBuilderStrategy strategy = new ServerFilterBuilderStrategy();
        List<ReportParameter> parameters = settings.getParameters();
        
        try {
            return template.getPersistenceView(strategy, parameters);
        }
        catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Returns the next chunk from the FileSyncTool that createReportOutput registered for this
     * output; the output must have been produced by this broker instance and not yet passed to
     * reportChunkingFinished.
     */
    public byte[] getReportChunk(ReportOutput reportOutput) {
        FileSyncTool fileSyncTool = reportOutputMap.get(reportOutput);
        return fileSyncTool.getChunk();
    }

    /**
     * Ends chunked transfer: the output is dropped from the per-instance map and its server temp
     * file is deleted, so no further chunks can be read for it.
     */
    public void reportChunkingFinished(ReportOutput reportOutput) {
        reportOutputMap.remove(reportOutput);
        reportOutput.getServerTempFile().delete();
    }

    /**
     * When the report's content is not loaded, the report is merged into the current entity
     * manager and its content is loaded before rendering. Render time updates the template's
     * average render time, and a view audit entry is written after the output is created.
     */
    public ReportOutput openReport(Report report, ReportType type) throws ServiceException {
        if (report.getContent() == null) {
            // merge returns a managed copy, so the local variable is switched to that copy and the
            // caller's object is left as it was.
            report = JpaSessionManager.getEntityManager().merge(report);
            report.loadContent();
        }
        try {
            long start = System.currentTimeMillis();
            ReportOutput output = createReportOutput(report, type);
            long duration = System.currentTimeMillis() - start;

            updateAverageRenderTimeForTemplate(duration, report.getReportTemplate());

            addAuditEntry(report.getReportSettings().getReportName(), null, report.getReportTemplate(), "auditActionView", User.getCurrentUser());

            return output;
        }
        catch (ServiceException e) {
            throw e;
        }
        catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Creates the report output
     *
     * @param report the {@link Report} object to generate output from
     * @param reportType the {@link ReportType} to generate
     *
     * @return the {@link ReportOutput} object
     * @throws EngineException if an error occurs generating the output
     * @throws IOException if an error occurs
     * @throws ServiceException if an error occurs running the report
     */
    private ReportOutput createReportOutput(Report report, ReportType reportType) throws IOException, EngineException, ServiceException {
        // Decompresses the stored report document to a file, opens it in the engine and renders it
        // through a render task that is registered for cancellation under the current tab and
        // query ids. The output is registered for chunked download keyed by the output itself,
        // then the document and task are closed and the extracted file is deleted.
        Integer tabId = User.getCurrentTabId();
        String queryId = User.getCurrentQueryId();
        try {
            //UnCompressing the stored document
            File reportDocumentFile = report.decompressReportDocument();
            IReportDocument document = reportEngine.getEngine().openReportDocument(reportDocumentFile.getAbsolutePath());

            IRenderTask task = reportEngine.getEngine().createRenderTask(document);
            ReportCancellableObject reportCancellableObject = new ReportCancellableObject(task);
            DAOCommon.addStmtToMap(tabId, queryId, reportCancellableObject);

            ReportOutput output = report.createOutput(task, reportEngine, reportType, document);
            // The FileSyncTool reads the output's server temp file; this registration is what
            // getReportChunk and reportChunkingFinished rely on.
            reportOutputMap.put(output, new FileSyncTool(output.getServerTempFile()));
            document.close();
            task.close();
            //Deleting extracted report document
            reportDocumentFile.delete();
            return output;
        } finally {
            // Only the cancellation registration is undone here; the close and delete steps above
            // run on the success path.
            DAOCommon.removeStmtFromMap(tabId, queryId);
        }
    }

    /**
     * Reads the template's default settings through the engine; any failure is wrapped in a
     * ServiceException.
     */
    public ReportSettings getReportSettings(ReportTemplate template) throws ServiceException {
        try {
            return template.getReportSettings(reportEngine);
        }
        catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Brings stored settings in line with the template through the engine and returns the result;
     * any failure is wrapped in a ServiceException.
     */
    public ReportSettings updateReportSettings(ReportSettings settings, ReportTemplate template) throws ServiceException {
        try {
            return template.updateReportSettings(settings, reportEngine);
        }
        catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * One transaction covers the whole list and is committed after the loop. For each schedule a
     * reference by id is fetched, its job is deleted through the job broker before the row is
     * deleted, and an audit entry with the schedule name is written.
     */
    public void deleteSchedules(List<ReportSchedule> reportSchedules) throws ServiceException {
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportScheduleDao dao = new ReportScheduleDao(entityManager);

        for (ReportSchedule reportSchedule: reportSchedules) {
            reportSchedule.getReportTemplate().isPermissionGranted(PermissionUtil.REPORT_WRITE);
            reportSchedule = JpaSessionManager.getEntityManager().getReference(ReportSchedule.class, reportSchedule.getId());
            jobBroker.delete(reportSchedule);
            dao.delete(reportSchedule);
            addAuditEntry(null, reportSchedule.getReportSettings().getReportName(), reportSchedule.getReportTemplate(), "auditActionDelete", User.getCurrentUser());
        }

        JpaSessionManager.commitTransaction();
    }

    /**
     * Cancels each schedule in the DAO, which also uses the Quartz job DAO, writes a cancel audit
     * entry and then cancels it in the job broker; the database changes for the whole list are
     * committed together after the loop.
     */
    public void cancelSchedules(List<ReportSchedule> reportSchedules) throws ServiceException {
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportScheduleDao dao = new ReportScheduleDao(entityManager);
        QuartzJobDao jobDao = new QuartzJobDao(entityManager);

        for (ReportSchedule schedule: reportSchedules) {
            schedule.getReportTemplate().isPermissionGranted(PermissionUtil.REPORT_WRITE);
            dao.cancel(schedule, jobDao);
            addAuditEntry(null, schedule.getReportSettings().getReportName(), schedule.getReportTemplate(), "auditActionCancel", User.getCurrentUser());
            jobBroker.cancel(schedule);
        }

        JpaSessionManager.commitTransaction();
    }

    /**
     * Opens a managed transaction and returns the DAO's pairs for the given schedules.
     */
    public List<Pair> getScheduleJobs(List<ReportSchedule> reportSchedules) throws ServiceException {
    	JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportScheduleDao dao = new ReportScheduleDao(entityManager);
        return dao.findRecords(reportSchedules);
    }

    /**
     * Runs a template with the given settings for the current user. The run audit entry is written
     * before the report is created, so failed runs are audited too. Only createReport is timed for
     * the average run time, and the finally block closes the task and unregisters it from
     * cancellation.
     */
    public Report runReport(ReportTemplate template, ReportSettings settings) throws ServiceException {
        User user = User.getCurrentUser();
        Integer tabId = User.getCurrentTabId();
        String queryId = User.getCurrentQueryId();
        IRunTask task = null;

        try {
            // The template's runnable design comes from the engine and is wrapped in a new run
            // task.
            IReportRunnable reportTemplate = template.getTemplate(reportEngine);
            task = reportEngine.getEngine().createRunTask(reportTemplate);

            ReportCancellableObject reportCancellableObject = new ReportCancellableObject(task);
            DAOCommon.addStmtToMap(tabId, queryId, reportCancellableObject);

            ServerFilterBuilderStrategy strategy = new ServerFilterBuilderStrategy();

            addAuditEntry(settings.getReportName(), null, template, "auditActionRun", user);

            long start = System.currentTimeMillis();
            Report report = template.createReport(task, settings, strategy, reportEngine, user);
            long duration = System.currentTimeMillis() - start;

            updateAverageRunTimeForTemplate(duration, template);

            log.info("Took " + duration + " milliseconds to execute report '" + settings.getReportName() + "'");

            return report;
        }
        catch (ServiceException e) {
            throw e;
        }
        catch (Exception e) {
            throw new ServiceException(e);
        }
        finally {
            if (task != null) {
                task.close();
            } 
            DAOCommon.removeStmtFromMap(tabId, queryId);
        }
    }

    /**
     * Does the work on the calling thread; another call polls the result with getReportRunRequest
     * using the same id. The request is put in the cache as incomplete before the run starts, so a
     * poll during the run finds it pending.
     */
    public void asynchronousRunReport(String uniqueReportId, ReportTemplate template, ReportSettings settings) throws ServiceException {
        final ReportRunRequest runRequest = new ReportRunRequest(uniqueReportId, new Date(), false);

        try {
            // A second request with an id already in use replaces the earlier entry in the cache.
            runRequestCache.put(uniqueReportId, runRequest);
            final Report report = runReport(template, settings);

            // Setting report information into runRequest object
            runRequest.setReportException(null);
            runRequest.setReport(report);
            runRequest.setComplete(true);
        }
        catch (ServiceException e) {
            // Catching exception and storing information into runRequest object
            runRequest.setReportException(new ServiceException(e.getNestedException().getMessage()));
            runRequest.setReport(null);
            runRequest.setComplete(true);
            
            log.error( "Exception while running report: " + e.getNestedException() );
        }
    }

    /**
     * Waits for a cached run request to complete, sleeping SLEEP_INTERVAL (1000 ms) between
     * checks. count starts at WAIT_INTERVAL (30) and drops after each sleep; the loop stops once
     * the request completes or count falls below zero, so the longest wait is 31 sleeps of about
     * 31 seconds. An incomplete request is still returned and stays cached for the next poll; a
     * complete one is removed, so a later call with the same id returns null.
     */
    public ReportRunRequest getReportRunRequest(String uniqueReportId) throws ServiceException {
        ReportRunRequest runRequest;

        if (runRequestCache.containsKey(uniqueReportId)) {
            int count = WAIT_INTERVAL;
            do {
                runRequest = runRequestCache.get(uniqueReportId);
                // Null here means the entry was removed after the containsKey check, for example
                // by deleteReportRunRequest, and it is reported as a cancelled report.
                if (runRequest == null) {
                    throw new AsyncReportRequestException(" Run Request object is null. Report must have been cancelled");
                }
                if (runRequest.isComplete()) {
                    runRequestCache.remove(uniqueReportId);
                }
                else {
                    try {
                        Thread.sleep(SLEEP_INTERVAL);
                    }
                    catch (InterruptedException ignore) {}
                    count--;
                }
            } while (!runRequest.isComplete() && count >= 0);
            return runRequest;
        }
        return null;
    }

    /**
     * Removing the entry makes a concurrent getReportRunRequest for the same id throw
     * AsyncReportRequestException on its next check.
     */
    public void deleteReportRunRequest(String uniqueReportId) throws ServiceException {
        if (runRequestCache.containsKey(uniqueReportId)) {
            runRequestCache.remove(uniqueReportId);
        }
    }

    /**
     * Same pattern as asynchronousRunReport but for rendering through openReport; here the
     * original ServiceException is stored on the request unchanged.
     */
    public void asynchronousRenderReport(String uniqueReportId, Report report, ReportType reportType) throws ServiceException {
        final ReportRenderRequest renderRequest = new ReportRenderRequest(uniqueReportId, new Date(), false);

        try {
            renderRequestCache.put(uniqueReportId, renderRequest);
            final ReportOutput reportOutput = openReport(report, reportType);

            // Setting report information into renderRequest object
            renderRequest.setReportException(null);
            renderRequest.setReportOutput(reportOutput);
            renderRequest.setComplete(true);
        }
        catch (ServiceException e) {
            // Catching exception and storing information into renderRequest object
            renderRequest.setReportException(e);
            renderRequest.setReportOutput(null);
            renderRequest.setComplete(true);
        }

    }

    /**
     * Same polling as getReportRunRequest: up to 31 one-second waits, completed requests are
     * removed, and an incomplete one is returned as is and kept cached.
     */
    public ReportRenderRequest getReportRenderRequest(String uniqueReportId) throws ServiceException {
        ReportRenderRequest renderRequest;
        if (renderRequestCache.containsKey(uniqueReportId)) {
            int count = WAIT_INTERVAL;
            do {
                renderRequest = renderRequestCache.get(uniqueReportId);
                // Null means the entry was removed after the containsKey check, for example by
                // deleteReportRenderRequest.
                if (renderRequest == null) {
                    throw new AsyncReportRequestException("Render Request object is null. Report must have been cancelled");
                }
                if (renderRequest.isComplete()) {
                    renderRequestCache.remove(uniqueReportId);
                }
                else {
                    try {
                        Thread.sleep(SLEEP_INTERVAL);
                    }
                    catch (InterruptedException ignore) {}
                    count--;
                }
            } while (!renderRequest.isComplete() && count >= 0);
            return renderRequest;
        }
        return null;
    }

    /**
     * Drops the render request for this id; an unknown id is ignored.
     */
    public void deleteReportRenderRequest(String uniqueReportId) throws ServiceException {
        if (renderRequestCache.containsKey(uniqueReportId)) {
            renderRequestCache.remove(uniqueReportId);
        }
    }

    /**
     * Folds the duration into the template's average in memory, then writes the averages in its
     * own transaction. Any failure is only logged, so statistics never make a successful run fail.
     */
    private void updateAverageRunTimeForTemplate(long duration, ReportTemplate template) {
        try {
            JpaSessionManager.manageTransaction();
            EntityManager entityManager = JpaSessionManager.getEntityManager();
            template.updateAverageRunTime(duration);
            ReportTemplateDao templateDao = new ReportTemplateDao(entityManager);
            templateDao.updateAverageRunTimes(template);
            JpaSessionManager.commitTransaction();
        }
        catch (Exception e) {
            log.error("Error updating avg run time", e);
        }
    }

    /**
     * Same as the run-time update but for render time; failures are logged and never thrown.
     */
    private void updateAverageRenderTimeForTemplate(long duration, ReportTemplate template) {
        try {
            JpaSessionManager.manageTransaction();
            EntityManager entityManager = JpaSessionManager.getEntityManager();
            template.updateAverageRenderTime(duration);
            ReportTemplateDao templateDao = new ReportTemplateDao(entityManager);
            templateDao.updateAverageRenderTimes(template);
            JpaSessionManager.commitTransaction();
        }
        catch (Exception e) {
            log.error("Error updating avg render time", e);
        }
    }

    /**
     * Returns the report linked to the fired record, with its settings passed through
     * updateReportSettings; null when no report is linked.
     */
    public Report findReport(QuartzTriggerFiredRecord record) throws ServiceException {
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportDao reportDao = new ReportDao(entityManager);
        Report report = reportDao.findReportForRecord(record);

        if (report != null) {
            updateReportSettings(report.getReportSettings(), report.getReportTemplate());
        }

        return report;
    }

    /**
     * Returns the DAO's latest report for the template with its settings passed through
     * updateReportSettings, or null when there is none.
     */
    public Report getLatestReport(ReportTemplate template) throws ServiceException {
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportDao reportDao = new ReportDao(entityManager);
        Report report = reportDao.getLatestReport(template);

        if (report != null) {
            updateReportSettings(report.getReportSettings(), report.getReportTemplate());
        }

        return report;
    }

    /**
     * Returns the template's reports from the DAO with no settings refresh and no permission
     * filter.
     */
    public List<Report> getReports(ReportTemplate template) {
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportDao reportDao = new ReportDao(entityManager);
        return reportDao.findReportsForTemplate(template);
    }

    /**
     * Finds the template bound to an analysis view. When none exists and createTemplate is true, a
     * new template is built and created in the same transaction; otherwise the lookup result,
     * possibly null, is returned.
     */
    public ReportTemplate getReportTemplate(AnalysisView analysisView, Boolean createTemplate) throws ServiceException {
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportTemplateDao reportTemplateDao = new ReportTemplateDao(entityManager);
        ReportTemplate template = reportTemplateDao.find(analysisView);

        if (template == null && createTemplate) {
            // The view is merged first so the new template refers to the managed instance.
            analysisView = entityManager.merge(analysisView);
            ReportCategoryDao categoryDao = new ReportCategoryDao(JpaSessionManager.getEntityManager());

            try {
                // The new template is owned by the view's user and placed in the category whose
                // stored name is the analysis message key, using the shared "analysis.rptdesign"
                // design.
                User user = UserDAO.get(analysisView.getUserId());
                ReportCategory category = categoryDao.findByName("net.talvomex.rssp.entity.report.ReportCategory.analysisNameKey");
                template = new ReportTemplate(analysisView.getName(), "analysis.rptdesign", category, new Date(), user, false);
                // The bundle name is derived through the engine from the template's properties;
                // failures in any of these steps are wrapped and the transaction is not committed
                // here.
                template.setBundleName(template.getPropertiesName(reportEngine));
            }
            catch (Exception e) {
                throw new ServiceException(e);
            }

            template.setTemplateDesc("");
            template.setAnalysisView(analysisView);
            reportTemplateDao.create(template);
        }
        JpaSessionManager.commitTransaction();
        return template;
    }

    /**
     * Saves the template as given in its own transaction.
     */
    public void updateReportTemplate(ReportTemplate template) {
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportTemplateDao dao = new ReportTemplateDao(entityManager);
        dao.save(template);
        JpaSessionManager.commitTransaction();
    }

    /**
     * Saves in its own transaction; the audit entry is written only after the commit, using the
     * saved entity the DAO returned.
     */
    public Report saveReport(Report report) throws ServiceException {
        JpaSessionManager.manageTransaction();
        report.getReportTemplate().isPermissionGranted(PermissionUtil.REPORT_RUN);
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportDao reportDao = new ReportDao(entityManager);
        report = reportDao.save(report);
        JpaSessionManager.commitTransaction();
        addAuditEntry(report.getReportSettings().getReportName(), null, report.getReportTemplate(), "auditActionSave", User.getCurrentUser());
        return report;
    }

    /**
     * System templates are refused before any other step. The delete audit entry, with both names
     * null, is written before the row is deleted, and the files are removed only after the commit,
     * so a failure while deleting files leaves the row already deleted.
     */
    public void deleteReportTemplate(ReportTemplate template) throws ServiceException {
        if (template.isSystem()) {
            throw new ServiceException("System owned report templates cannot be deleted.");
        }

        template.isPermissionGranted(PermissionUtil.REPORT_WRITE);
        addAuditEntry(null, null, template, "auditActionDelete", User.getCurrentUser());
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportTemplateDao templateDao = new ReportTemplateDao(entityManager);
        // The DAO is told whether this is an analysis template, which it uses when deleting.
        templateDao.delete(template, template.isAnalysisReport());
        JpaSessionManager.commitTransaction();

        //Delete files from disk
        deleteTemplateFiles(template);
    }

    /**
     * Analysis templates have no files of their own and are skipped. For others the whole
     * directory that holds the template file is deleted, except when that directory is the shared
     * template root, which would remove every template.
     */
    private void deleteTemplateFiles(ReportTemplate template) throws ServiceException {
        if (!template.isAnalysisReport()) {
            try {
                File templateFile = template.getTemplateFile();
                File parentDir = templateFile.getParentFile();

                //If the template comes included in the base report folder then the system should not delete the template. In this case there will be many templates
                //all included in the base report folder. Deleting that would result in deleting everything.
                if (parentDir.equals(new File(template.getTemplateDirectoryOnServer()))) {
                    throw new ServiceException("Report template '" + template.getTemplateName() + "' is in the root report templates directory and cannot be deleted.");
                }

                FileUtil.deleteDir(parentDir);
            }
            catch (ConfigBundleException e) {
                throw new ServiceException(e);
            }
        }
    }

    /**
     * Checks the import permission, writes the design and its resource files to disk, derives the
     * bundle name through the engine, then saves the template and writes an import audit entry;
     * every failure, including a permission failure, is wrapped in a ServiceException.
     */
    public void importReportTemplate(ReportTemplate template, byte[] templateBytes, Map<String, byte[]> resourceFiles) throws ServiceException {
        try {
            //Check For Permissions
            PermissionUtil.checkPermission(PermissionUtil.IMPORT_REPORTTEMPLATE);
            template.setModifiedBy(User.getCurrentUser());
            template.saveToFile(templateBytes);
            template.saveResourceFiles(resourceFiles);
            template.setBundleName(template.getPropertiesName(reportEngine));
            
            JpaSessionManager.manageTransaction();
            EntityManager entityManager = JpaSessionManager.getEntityManager();
            ReportTemplateDao reportDao = new ReportTemplateDao(entityManager);
            // The ACL is reloaded by its id so the saved template refers to the ACL row stored in
            // the database, not the instance sent by the caller.
            template.setAclId(ACLDAO.get(template.getAclId().getID()));
            reportDao.save(template);
            JpaSessionManager.commitTransaction();
            addAuditEntry(null, null, template, "auditActionImport", User.getCurrentUser());
        }
        catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Returns the raw bytes of the template's design file; read failures are wrapped.
     */
    public byte[] getReportTemplateFile(ReportTemplate template) throws ServiceException {
        try {
            File file = template.getTemplateFile();
            return FileUtil.readFile(file);
        }
        catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Merges the template's properties, libraries, images, style sheets and scripts into one map
     * keyed by name; a later kind overwrites an earlier one that uses the same key, and readBytes
     * is passed through to each lookup.
     */
    public Map<String, byte[]> getResourceFiles(ReportTemplate template, Boolean readBytes) throws ServiceException {
        Map<String, byte[]> templateFilesMap = new HashMap<String, byte[]>();

        try {
            templateFilesMap.putAll(template.getProperties(reportEngine, readBytes));
            templateFilesMap.putAll(template.getLibraries(reportEngine, readBytes));
            templateFilesMap.putAll(template.getImages(reportEngine, readBytes));
            templateFilesMap.putAll(template.getCascadingStyleSheets(reportEngine, readBytes));
            templateFilesMap.putAll(template.getJavaScripts(reportEngine, readBytes));

            return templateFilesMap;
        }
        catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Writes the given design to disk so its resources can be resolved, collects them with the
     * other getResourceFiles, then deletes the written file and its directory.
     */
    public Map<String, byte[]> getResourceFiles(ReportTemplate template, byte[] templateBytes, Boolean readBytes) throws ServiceException {
        try {
            //Populates the template in the file system
            File templateFile = template.saveToFile(templateBytes);

            //Get resource files
            Map<String, byte[]> templateFilesMap = getResourceFiles(template, readBytes);

            //Clean up
            File parentDir = templateFile.getParentFile();
            templateFile.delete();
            // File.delete removes a directory only when it is empty, so the directory stays if
            // anything else is left in it.
            parentDir.delete();

            return templateFilesMap;
        }
        catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Renders the report to PDF through openReport, so render time and a view audit entry are
     * recorded too, then turns the chosen page into an image and saves it as the template's sample
     * in the template directory, returning the bytes that saveSampleImage gives back.
     */
    public byte[] setSampleImage(Report report, Integer pageNumber) throws ServiceException {
        try {

            ReportOutput output = openReport(report, ReportType.PDF);
            byte[] bytes = FileUtil.readFile(output.getFile());
            BufferedImage image = PDFUtil.getPageAsImage(bytes, pageNumber);

            ReportTemplate template = report.getReportTemplate();
            File templateDirectory = new File(template.getTemplateDirectoryOnServer());

            return template.saveSampleImage(image, templateDirectory);
        }
        catch (ServiceException e) {
            throw e;
        }
        catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Runs the schedule with saving enabled, which also writes the job comment and sends any
     * notifications the settings ask for.
     */
    public void processExecuteReport(ReportSchedule reportSchedule) throws ServiceException {
        runReport(reportSchedule, true );
    }

    /**
     * Builds a policy report from an XML string with the design "single_policy_report.rptdesign"
     * in the configured base report directory. The run task is registered for cancellation and
     * unregistered in finally, and a null report from the template is returned as null.
     */
    public PolicyReport generatePolicyReport(String xmlStream, String reportName, String description) throws ServiceException {
        Integer tabId = User.getCurrentTabId();
        String queryId = User.getCurrentQueryId();

        try {
            String templateDir = ConfigFinderFactory.getConfigFinder().find(PropertyBundleConstants.getConfigPropertiesFileName()).getConfigProperty("iss.server.report.base");

            // The path is joined with no separator, so the configured "iss.server.report.base"
            // value must end with one.
            File file = new File(templateDir + "single_policy_report.rptdesign");
            InputStream reportTemplateStream = new FileInputStream(file);
            IReportRunnable design = reportEngine.getEngine().openReportDesign(reportTemplateStream);

            // Set the report template method to return dynamically
            PolicyReportTemplate reportTemplate = new PolicyReportTemplate(xmlStream, design);

            //Create the Task object with no need to pass the user , as no authentication of user.
            IRunTask task = reportEngine.getEngine().createRunTask(design);
            ReportCancellableObject reportCancellableObject = new ReportCancellableObject(task);
            DAOCommon.addStmtToMap(tabId, queryId, reportCancellableObject);

            // The template passes the XML to the design when the report is created; no user is
            // passed to this task.
            PolicyReport report = reportTemplate.createReport(reportEngine, task);

            task.close();

            if (report == null) {
                return null;
            }
            else {
                // Only a non-null report gets settings built from the given name and description
                // and is linked to the policy template.
                report.setReportSettings(new ReportSettings(reportName, description));
                report.setReportTemplate(reportTemplate);
            }

            return report;
        }
        catch (Exception e) {
            throw new ServiceException(e);
        } finally {
            DAOCommon.removeStmtFromMap(tabId, queryId);
        }
    }

    /**
     * Renders the report to PDF and mails it. When the content is not loaded the report is merged
     * and loaded first, as in openReport. Failures are logged and turned into a localized error
     * text, so the method always returns a message string instead of throwing, which runReport
     * appends to the job comment.
     */
    public String sendNotifications(Report report) {
        if (report.getContent() == null) {
            report = JpaSessionManager.getEntityManager().merge(report);
            report.loadContent();
        }

        String resultLog;
        try {
            //Create the output and send the mail
            ReportOutput output = createReportOutput(report, ReportType.PDF);
            resultLog = ReportEmailUtil.getInstance().generateReportMail(report, output );
        }
        catch (Exception e) {
            resultLog = (new LocalizedMessage("net.talvomex.rssp.reporting.ReportEmailUtil.email.error.message")).safeRenderMessage();
            log.error( resultLog );
            log.error(e.getMessage(), e);
        }
        return resultLog;
    }

    /**
     * Renders the given report to PDF and mails it using the passed settings; the report content
     * is not loaded here, and on failure the exception's message is returned in place of the mail
     * result.
     */
    public String sendPolicyReportNotifications(Report report, ReportSettings settings) {
        String resultLog;
        try {
            //Create the output and send the mail
            ReportOutput output = createReportOutput(report, ReportType.PDF);
            resultLog = ReportEmailUtil.getInstance().generatePolicyReportMail(settings, output );
        }
        catch (Exception e) {
            log.error( e.getMessage(), e);
            resultLog = e.getMessage();
        }
        return resultLog;
    }
    
    
    
    /**
     * Opens a managed transaction and returns the DAO's schedules for the given user, with no
     * permission filter.
     */
    public List<ReportSchedule> getSchedulesForUser( User user ) throws ServiceException {
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = JpaSessionManager.getEntityManager();
        ReportScheduleDao dao = new ReportScheduleDao(entityManager);
        return dao.findSchedulesByUser(user);
    }
    
}
