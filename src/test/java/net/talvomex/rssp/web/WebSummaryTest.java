package net.talvomex.rssp.web;

import static net.talvomex.rssp.web.WebTestServer.get;
import static net.talvomex.rssp.web.WebTestServer.open;
import static net.talvomex.rssp.web.WebTestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.rssp.install.DBInstaller;
import net.talvomex.rssp.server.AppServerTestCase;
import net.talvomex.rssp.web.analysis.CvssTableCellDecorator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Web Console's summary page, the first page after the log in, with the counts of the events
 * that the agent of the site group saw (the event store the sensors write, iss_fastobssqlbuilder);
 * and the analysis query's filter on a value.
 */
public class WebSummaryTest
{
    private static final String CONSOLE = "/siteprotector/";

    @BeforeClass
    public static void start() throws Exception
    {
        WebTestServer.start();
        WebTestServer.addAgent();
        // events as the agent writes them, today at noon (the summary counts from midnight in the user's
        // time zone, New York by default): 3 of a high check and 1 of a medium one; and one of type 2
        // (vulnerability), which the summary leaves out
        execute("INSERT INTO SecurityChecks (SecChkID, TagName, ChkBriefDesc) VALUES (1, 'Web_Test_High', 'high check'),"
                + " (2, 'Web_Test_Medium', 'medium check')",
            "INSERT INTO Observances (ObservanceType, ObservanceTime, SensorID, SourceID, TargetID, SecChkID, SeverityID,"
                + " ObservanceCount) VALUES (1, UTC_TIMESTAMP(), 101, 101, 101, 1, 1, 3), (1, UTC_TIMESTAMP(), 101, 101, 101, 2, 2, 1),"
                + " (2, UTC_TIMESTAMP(), 101, 101, 101, 2, 2, 5)",
            "UPDATE Observances SET ObservanceTime = DATE(UTC_TIMESTAMP()) + INTERVAL 12 HOUR");
    }

    @AfterClass
    public static void stop()
    {
        WebTestServer.stop();
    }

    @Test
    public void summaryShowsTheEventCountsAfterLogIn() throws Exception
    {
        String summary = logIn();
        assertEquals(summary, "3 1 0 4", counts(summary, "summary.other"));
        assertEquals(summary, "0 0 0 0", counts(summary, "summary.successful"));
    }

    @Test
    public void summaryOfAGroupWithoutAgentsCountsNone() throws Exception
    {
        execute("INSERT INTO Groups (GroupID, ParentGroupID, GroupName) VALUES (2, 1, 'No agents')");
        logIn();
        get(CONSOLE + "tree.jsp");
        String summary = post(CONSOLE + "select.do", "currentGroup=2&groupDataRecursive=false&actionForward=/summary.do");
        String label = java.util.ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources").getString("summary.totalSensors");
        Matcher total = Pattern.compile(Pattern.quote(label) + "</th><td>(\\d+)").matcher(summary);
        assertTrue(summary, total.find());
        assertEquals("0", total.group(1));
    }

    /**
     * The analysis page lists the analysis views; the details view's rows open the event detail,
     * and the advanced filter shows the view.
     */
    @Test
    public void analysisListsTheViewsAndOpensAnEventDetail() throws Exception
    {
        logIn();
        String analysis = get(CONSOLE + "analysis.do");
        assertTrue(analysis, analysis.contains("<option value=\"eventdetails\">Event Analysis - Details</option>"));
        String details = post(CONSOLE + "analysis.do", "viewName=eventdetails&analysisMode=5&command=commandViewChange");
        assertTrue(details, details.contains("href=\"analysisEventDetail.do?eventDetail=0\""));
        String detail = get(CONSOLE + "analysisEventDetail.do?eventDetail=0");
        assertTrue(detail, detail.contains("Web_Test_High") || detail.contains("Web_Test_Medium"));
        assertTrue(get(CONSOLE + "advancedfilter.do?show=true").contains("description=\"Event Analysis - Details\""));
    }

    /**
     * The analysis view by event name shows the severity, tag name and brief description of its rows.
     */
    @Test
    public void eventNameViewShowsTheSeverityAndTagOfItsRows() throws Exception
    {
        logIn();
        String names = post(CONSOLE + "analysis.do", "viewName=eventname&analysisMode=5&command=commandViewChange");
        assertTrue(names, names.contains("<td>1</td>\n<td>Web_Test_High</td>\n<td>high check</td>"));
    }

    /**
     * With one row a page, the link to the next page of the view by event name shows its second row.
     */
    @Test
    public void analysisTableShowsItsNextPage() throws Exception
    {
        logIn();
        Matcher hd = Pattern.compile("name=\"hdField\" value=\"([^\"]*)\"").matcher(get(CONSOLE + "configure.do"));
        assertTrue(hd.find());
        post(CONSOLE + "configure.do", "hdField=" + URLEncoder.encode(hd.group(1), "UTF-8") + "&pagingSizeForTables=1"
            + "&maxRowsForAnalysis=500&maxRowsForEventDetails=500&maxRowsForSensors=500&maxRowsForAssets=500"
            + "&timeLenthForAssetVulns=30&sessionTimeout=30&timeZone=UTC&submit=Save");
        String first = post(CONSOLE + "analysis.do", "viewName=eventname&analysisMode=5&command=commandViewChange");
        Matcher next = Pattern.compile("<a href=\"([^\"]*)\">Next</a>").matcher(first);
        assertTrue(first, first.contains("<td>Web_Test_High</td>") && next.find());
        String second = get(CONSOLE + next.group(1).replace("&amp;", "&"));
        assertTrue(second, second.contains("displaying 2 to 2") && second.contains("<td>Web_Test_Medium</td>"));
    }

    /**
     * The vulnerability view by name shows the CVSS score (stored in tenths); the attacker view shows
     * an event without a source host as 0.0.0.0.
     */
    @Test
    public void vulnNameViewShowsTheScoreAndAttackerViewAnEventWithoutSource() throws Exception
    {
        // an old event without a source host (the summary counts recent events only)
        AppServerTestCase.execute(WebTestServer.DATABASE, new Object[] { 75, 2, 1, "2001-01-01", 101, 101, 1, 1 },
            "INSERT INTO ObservanceCVSS (ObservanceID, CVSSScore) SELECT ObservanceID, ? FROM Observances WHERE ObservanceType = ?",
            "INSERT INTO Observances (ObservanceType, ObservanceTime, SensorID, TargetID, SecChkID, SeverityID) VALUES (?, ?, ?, ?, ?, ?)");
        logIn();
        String names = post(CONSOLE + "analysis.do", "viewName=vulnname&analysisMode=5&command=commandViewChange");
        assertTrue(names, names.contains("<td>7" + CvssTableCellDecorator.dfs + "5</td>"));
        String attackers = post(CONSOLE + "analysis.do", "viewName=eventattacker&analysisMode=5&command=commandViewChange");
        assertTrue(attackers, attackers.contains("0.0.0.0"));
    }

    /**
     * The assets list shows the highest severity of the host's vulnerability events (medium; its high
     * events are no vulnerabilities), with its icon.
     */
    @Test
    public void assetsListShowsTheHostsVulnerabilitySeverity() throws Exception
    {
        logIn();
        get(CONSOLE + "tree.jsp");
        String assets = post(CONSOLE + "select.do", "currentGroup=1&groupDataRecursive=false&actionForward=/asset.do");
        assertTrue(assets, assets.contains("<img src=\"images/medium_severity_icon.gif\">"));
        get(CONSOLE + "images/medium_severity_icon.gif");
    }

    /**
     * Logs in as the super-admin in a new session.
     *
     * @return the first page of the content frame: the summary
     */
    private static String logIn() throws Exception
    {
        WebTestServer.newSession();
        assertTrue(get(CONSOLE + "checkbrowser.jsp?cookie=true").contains("name=\"loginForm\""));
        HttpURLConnection login = open(CONSOLE + "login.do");
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        OutputStream out = login.getOutputStream();
        out.write(("username=" + WebTestServer.SUPER_ADMIN + "&password=" + WebTestServer.SUPER_ADMIN_PASSWORD).getBytes("UTF-8"));
        out.close();
        assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, login.getResponseCode());

        // the content frame starts with the session's content page: the summary
        HttpURLConnection render = open(CONSOLE + "render.do");
        assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, render.getResponseCode());
        assertTrue(render.getHeaderField("Location"), render.getHeaderField("Location").contains("summary.do"));
        return get(CONSOLE + "summary.do");
    }

    @Test
    public void aFilterOnAValueNarrowsTheRows() throws Exception
    {
        assertEquals(2, rows(null));
        assertEquals(1, rows("Observances.ObservanceType NOT IN ('2') | SecurityChecks.TagName LIKE 'Web_Test_H%' "));
        assertEquals(0, rows("SecurityChecks.TagName IN ('O''Brien') "));
        // dates as the date filters write them (GMT, yyyyMMdd HH:mm:ss)
        assertEquals(2, rows("Observances.ObservanceTime >= '20000101 00:00:00' "));
        assertEquals(0, rows("Observances.ObservanceTime >= '20990101 00:00:00' "));
        // names that are no column expression are refused
        try
        {
            rows("Observances.ObservanceID > '0' ");
            throw new AssertionError("a filter on an unknown column ran");
        }
        catch (java.sql.SQLException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("unknown name"));
        }
    }

    /**
     * @return the counts of a row of the summary's event table (High, Medium, Low, Total), by the
     *         text of the row's heading
     */
    private static String counts(String page, String heading) throws Exception
    {
        String label = java.util.ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources").getString(heading);
        Matcher row = Pattern.compile("<th>" + Pattern.quote(label) + "</th>(.*?)</tr>", Pattern.DOTALL).matcher(page);
        assertTrue(page, row.find());
        StringBuilder counts = new StringBuilder();
        Matcher cell = Pattern.compile("<td>\\s*(?:<a [^>]*>)?\\s*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(row.group(1));
        while (cell.find())
        {
            counts.append(counts.length() == 0 ? "" : " ").append(cell.group(1));
        }
        return counts.toString();
    }

    /**
     * @return the rows of the analysis query of the site group by tag name, with the filter list
     */
    private static int rows(String filter) throws Exception
    {
        Connection connection = connect();
        try
        {
            CallableStatement call = connection.prepareCall(
                "{call iss_fastobssqlbuilder(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
            call.setString("@ColList", "Tag Name|Count");
            call.setString("@FilterList", filter);
            call.setString("@Delimiter", "|");
            call.setString("@NodeList", "(1)");
            call.setString("@NodeType", "G");
            call.setString("@NodeSourceFlag", "Y");
            call.setString("@NodeTargetFlag", "Y");
            call.setString("@NodeSensorFlag", "Y");
            call.setString("@GroupViewID", "-1");
            call.setInt("@TopN", 500);
            call.registerOutParameter("@NumRows", Types.INTEGER);
            call.setInt("@NumRows", 0);
            call.setNull("@PrincipalID", Types.VARCHAR);
            call.setNull("@SDFlag", Types.INTEGER);
            call.setNull("@ClearedFilter", Types.VARCHAR);
            call.setString("@Recursive", "Y");
            call.setInt("@TZOffset", 0);
            call.setNull("@TZLabel", Types.VARCHAR);
            call.execute();
            int rows = 0;
            ResultSet result = call.getResultSet();
            while (result.next())
            {
                rows++;
            }
            result.close();
            while (call.getMoreResults() || call.getUpdateCount() >= 0)
            {
            }
            assertEquals(rows, call.getInt("@NumRows"));
            call.close();
            return rows;
        }
        finally
        {
            connection.close();
        }
    }

    private static void execute(String... statements) throws Exception
    {
        Connection connection = connect();
        try
        {
            Statement statement = connection.createStatement();
            for (String sql : statements)
            {
                statement.executeUpdate(sql);
            }
            statement.close();
        }
        finally
        {
            connection.close();
        }
    }

    /**
     * A connection to the test's database, with the login of the build's databaseinstall.properties.
     */
    private static Connection connect() throws Exception
    {
        File dir = new File(DBInstaller.class.getClassLoader().getResource("databaseinstall.properties").toURI()).getParentFile();
        Properties install = new Properties();
        FileInputStream is = new FileInputStream(new File(dir, "databaseinstall.properties"));
        install.load(is);
        is.close();
        return DriverManager.getConnection(install.getProperty("jdbcUrl").replace(install.getProperty("database"),
            WebTestServer.DATABASE), install.getProperty("jdbcUser"), install.getProperty("jdbcPassword"));
    }
}
