/*
 * Declares the remote contract for the reporting service, which covers report categories,
 * templates and their files, schedules, report runs and rendered output. Runs come in a
 * synchronous form that returns a Report and an asynchronous form keyed by a caller-chosen
 * requestId string. Each asynchronous call is paired with a get and a delete that take the same
 * requestId. Rendered output is fetched through getReportChunk, which has a companion
 * reportChunkingFinished that takes the same ReportOutput. Most methods report failure as
 * ServiceException, while a few declare no checked exception or declare the data-layer exceptions
 * directly.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.util.List;
import java.util.Map;

import net.talvomex.gui.CheckNode;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.ChartSettings;
import net.talvomex.rssp.entity.report.PolicyReport;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportCategory;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportRenderRequest;
import net.talvomex.rssp.entity.report.ReportRunRequest;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.utils.Pair;

/**
 * Extending java.rmi.Remote marks these methods as callable on an object exported to another JVM.
 */
public interface ReportBroker extends Remote
{
	/**
	 * Unlike most operations here, it declares no checked exception.
	 */
	public void shutdown();
    public ReportSchedule createReportSchedule(ReportSchedule schedule) throws ServiceException;
    public void processExecuteReport(ReportSchedule sch) throws ServiceException;
    public List<ReportCategory> getAllReportCategories() throws ServiceException;
    /**
     * Unlike the other category calls, saving declares no checked exception.
     */
    public ReportCategory saveReportCategory(ReportCategory reportCategory);
    public List<ReportTemplate> getReportTemplates() throws ServiceException;
    public List<Report> getAllReports() throws ServiceException;
    public ReportCategory findReportCategory(String categoryName) throws ServiceException;
    public ReportTemplate findReportTemplate(String templateName) throws ServiceException;
    /**
     * This is one of three runReport overloads. This one takes an already built PersistenceView
     * and AnalysisViewResult together with report and chart setting overrides. The other two start
     * from a schedule, or from a template plus ReportSettings overrides.
     */
    public Report runReport(ReportTemplate template, PersistenceView view, AnalysisViewResult avr, ReportSettings overrides, ChartSettings chartSettings) throws ServiceException;
    public ReportTemplate createReportTemplate(ReportTemplate template) throws ServiceException;
    public List<ReportSchedule> getAllReportSchedules() throws ServiceException;
    /**
     * Renders one report in the chosen ReportType. asynchronousRenderReport takes the same Report
     * and ReportType pair.
     */
    public ReportOutput openReport(Report report, ReportType type) throws ServiceException;
    public Report runReport(ReportSchedule schedule, Boolean isNotificationRun) throws ServiceException;
    public ReportSettings getReportSettings(ReportTemplate template) throws ServiceException;
    public ReportSettings updateReportSettings(ReportSettings settings, ReportTemplate template) throws ServiceException;
    /**
     * It takes a list, so one call covers several reports. deleteSchedules and cancelSchedules
     * follow the same batch shape for schedules.
     */
    public void deleteReport(List<Report> report) throws ServiceException;
    public void deleteSchedules(List<ReportSchedule> sch) throws ServiceException;
    public void cancelSchedules(List<ReportSchedule> sch) throws ServiceException;
    /**
     * Returns a raw Pair list, so the element types are not fixed by this signature.
     */
    public List<Pair> getScheduleJobs(List<ReportSchedule> sch) throws ServiceException;
    public Report runReport(ReportTemplate template, ReportSettings overrides) throws ServiceException;
    /**
     * Returns nothing. getReportRunRequest and deleteReportRunRequest take the same requestId
     * string, and the render trio below repeats this pattern with ReportRenderRequest.
     */
    public void asynchronousRunReport(String requestId, ReportTemplate template, ReportSettings overrides) throws ServiceException;
    public ReportRunRequest getReportRunRequest(String requestId) throws ServiceException;
    public void deleteReportRunRequest(String requestId) throws ServiceException;
    public void asynchronousRenderReport(String requestId, Report report, ReportType type) throws ServiceException;
    public ReportRenderRequest getReportRenderRequest(String requestId) throws ServiceException;
    public void deleteReportRenderRequest(String requestId) throws ServiceException;
    public Report findReport(QuartzTriggerFiredRecord qtfr) throws ServiceException;
    /**
     * Every parameter is a plain String, so the timeline, report type and host list arrive as text
     * that the implementation must parse.
     */
    public PolicyReport generatePolicyReport(String timeline, String reportType, String hostList) throws ServiceException;
    public Report getLatestReport(ReportTemplate template) throws ServiceException;
    /**
     * Unlike getLatestReport, which takes the same template, it declares no checked exception.
     */
    public List<Report> getReports(ReportTemplate template);
    public ReportTemplate getReportTemplate(AnalysisView view, Boolean enumerateTemplates) throws ServiceException;
    public void updateReportTemplate(ReportTemplate template);
    public Report saveReport(Report report) throws ServiceException;
    public PersistenceView getPersistenceView(ReportTemplate template, ReportSettings settings) throws ServiceException;
    /**
     * Template content crosses this interface as raw bytes. importReportTemplate takes the same
     * shape back: the template bytes plus a String-to-bytes resource map like the one
     * getResourceFiles returns.
     */
    public byte[] getReportTemplateFile(ReportTemplate template) throws ServiceException;
    public Map<String, byte[]> getResourceFiles(ReportTemplate template, Boolean isCustomTemplate) throws ServiceException;
    /**
     * This overload also takes the template bytes directly, next to the template and the
     * custom-template flag.
     */
    public Map<String, byte[]> getResourceFiles(ReportTemplate template, byte[] templateFile, Boolean isCustomTemplate) throws ServiceException;
    public void importReportTemplate(ReportTemplate template, byte[] templateFile, Map<String, byte[]> resources) throws ServiceException;
    public void deleteReportTemplate(ReportTemplate template) throws ServiceException;
    /**
     * Neither this method nor reportChunkingFinished declares a checked exception, and both are
     * keyed only by the ReportOutput.
     */
    public byte[] getReportChunk(ReportOutput output);
    public void reportChunkingFinished(ReportOutput output);
    /**
     * Returns a byte array despite the set prefix; imageId is a boxed Integer.
     */
    public byte[] setSampleImage(Report report, Integer imageId) throws ServiceException;
    /**
     * Returns a String and declares no checked exception. The policy-report variant also takes
     * ReportSettings.
     */
    public String sendNotifications(Report report);
    public String sendPolicyReportNotifications(Report report, ReportSettings settings);
    public List<ReportSchedule> getSchedulesForUser(User user) throws ServiceException;
    /**
     * Shares the signature of ReportFilters.getAllActivityTypes and declares the data-layer
     * exceptions rather than ServiceException.
     */
    public CheckNode getAllActivityTypes() throws EntityNotFoundException, DataAccessException;
}
