package net.talvomex.rssp.remote.impl;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewReader;
import net.talvomex.rssp.console.export.AnalysisExportParameters;
import net.talvomex.rssp.console.export.AnalysisExportProcessor;
import net.talvomex.rssp.console.export.BasicFileFilter;
import net.talvomex.rssp.console.export.DataExportSource;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.report.ReportLoader;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisCache;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.server.AppServerTestCase;
import net.talvomex.rssp.server.ServerUtils;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report of an analysis view (Action, New Analysis Report): the view's template made on the install's
 * analysis.rptdesign, run on the view's rows and rendered, as AnalysisReportAction and AnalysisReportLoader call the
 * server after the PasswordAuthenticator login; and the view's scheduled export as the server runs it.
 */
public class AnalysisReportTest extends AppServerTestCase
{
    private static final String TAG = "Analysis_Report_Test";
    private static final String VIEW = "Event Analysis - Event Name.analysis";

    @BeforeClass
    public static void insertEvent() throws Exception
    {
        // an event of today that an agent saw on a host of the group Site
        execute(DATABASE, new Object[] { TAG },
            "INSERT INTO NetworkInterface (NetworkInterfaceID, IPV4Address, IPV4Nbr) VALUES (2001, '10.8.8.8', 168298504)",
            "INSERT INTO GroupHostLinks (GroupID, NetworkInterfaceID) VALUES (1, 2001)",
            "INSERT INTO Component (ComponentID, GUID, RoleID, sensorName, version, NetworkInterfaceID, status)"
                + " VALUES (2001, 'C0A5013E-0000-0000-0000-000000002001', 101, 'report-agent', '1.1', 2001, 0)",
            "INSERT INTO SecurityChecks (SecChkID, TagName, ChkBriefDesc) VALUES (2001, ?, 'an event to report')",
            "INSERT INTO Observances (ObservanceID, ObservanceType, ObservanceTime, SensorID, SourceID, TargetID, SecChkID,"
                + " SeverityID) VALUES (2001, 1, UTC_TIMESTAMP(), 2001, 2001, 2001, 2001, 1)");
    }

    @Test
    public void reportOfTheEventNameView() throws Exception
    {
        ConsoleRemoteManager admin = login(SUPER_ADMIN, SUPER_ADMIN_PASSWORD);
        try
        {
            AnalysisBroker analysis = (AnalysisBroker) admin.getRemoteObject(AnalysisBroker.class);
            ReportBroker reports = (ReportBroker) admin.getRemoteObject(ReportBroker.class);
            AnalysisCache cache = analysis.getAnalysisCache();
            PersistenceView view = readView(admin, cache);
            TimeZone zone = TimeZone.getDefault();
            int offset = zone.getOffset(new Date().getTime());
            AnalysisViewResult result = analysis.readAnalysisData(view, 100, Boolean.TRUE, offset, zone.getID());
            AnalysisView analysisView = null;
            for (AnalysisView candidate : cache.getAnalysisViews())
            {
                if (VIEW.equals(candidate.getFilename()))
                {
                    analysisView = candidate;
                }
            }

            // the view's template and its settings, the parameters filled as AnalysisReportAction fills them
            ReportTemplate template = reports.getReportTemplate(analysisView, Boolean.TRUE);
            ReportSettings settings = reports.getReportSettings(template);
            Map<String, String> values = new HashMap<String, String>();
            values.put("persistenceView", view.toString());
            values.put("group", "1");
            values.put("maxRowCount", "100");
            values.put("timeZoneId", zone.getID());
            values.put("timeZoneOffset", String.valueOf(offset));
            values.put("locale", "en");
            for (ReportParameter parameter : settings.getParameters())
            {
                parameter.setValue(values.get(parameter.getName()));
            }
            Report report = reports.runReport(template, view, result, settings, null);
            ReportOutput output = reports.openReport(report, ReportType.HTML);
            ReportLoader.loadReportOutput(output, reports);
            String html = new String(Files.readAllBytes(output.getFile().toPath()), "UTF-8");
            assertTrue(html, html.contains(TAG));
            assertTrue(html, html.contains(view.getColumns().get(1).getI18nName()));
        }
        finally
        {
            admin.logout();
        }
    }

    /**
     * A Schedule Export of the view (CSV, a bare file name) stored as AnalysisExportCommandOperator stores it, with the
     * XMLAnalysisExportScheduleWriter's XML, and run through processExecuteAnalysisDataExport as
     * AnalysisDataExportJobExecution runs it: the file lands in the install folder's Temp/ExportFiles and holds the
     * view's row.
     */
    @Test
    public void scheduledExportOfTheEventNameView() throws Throwable
    {
        File file = new File(ServerUtils.getConfigurationProperty("iss.install.base"), "Temp" + File.separator
            + AnalysisExportProcessor.getExportFileSubDir() + File.separator + "AnalysisReportTest.csv");
        ConsoleRemoteManager admin = login(SUPER_ADMIN, SUPER_ADMIN_PASSWORD);
        try
        {
            AnalysisBroker analysis = (AnalysisBroker) admin.getRemoteObject(AnalysisBroker.class);
            AnalysisExportParameters parameters = new AnalysisExportParameters(readView(admin, analysis.getAnalysisCache()),
                BasicFileFilter.FILE_CSV, DataExportSource.SOURCE_TYPE_TABLE, file.getName(),
                admin.getUser().getGroupsString(), "", false, true);
            AnalysisDataExportSchedule schedule = new AnalysisDataExportSchedule(parameters, TimeZone.getDefault());
            schedule.setExportParameterXml(parameters.generateStringForStorage());
            analysis.processExecuteAnalysisDataExport(schedule);
            String csv = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            assertTrue(csv, csv.contains(TAG));
        }
        finally
        {
            Files.deleteIfExists(file.toPath());
            admin.logout();
        }
    }

    /** The shipped view, on the group Site, as the console reads it. */
    private static PersistenceView readView(ConsoleRemoteManager admin, AnalysisCache cache) throws Exception
    {
        PersistenceView view = new XMLPersistenceViewReader().read(
            new File("src/main/webapps/siteprotector/analysis/" + VIEW), cache.getObservanceColumns());
        view.setManagedObject(new GroupNode(((GroupBroker) admin.getRemoteObject(GroupBroker.class)).getGroup(1)));
        return view;
    }
}
