package net.talvomex.rssp.web;

import static net.talvomex.rssp.web.WebTestServer.get;
import static net.talvomex.rssp.web.WebTestServer.open;
import static net.talvomex.rssp.web.WebTestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.rssp.server.AppServerTestCase;
import net.talvomex.rssp.web.beans.RenderableTableData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Web Console (/siteprotector) as a browser uses it: the browser check and the log in, the
 * frames of the console (menu, group tree), the agents and assets of the site, the group
 * selection, the configuration and the log out.
 */
public class WebConsoleTest
{
    private static final String CONSOLE = "/siteprotector/";

    @BeforeClass
    public static void start() throws Exception
    {
        WebTestServer.start();
        WebTestServer.addAgent();
    }

    @AfterClass
    public static void stop()
    {
        WebTestServer.stop();
    }

    @Test
    public void logInWithTheRightPasswordOnlyAndLogOut() throws Exception
    {
        assertEquals("wrong password", HttpURLConnection.HTTP_OK, logIn("wrong"));
        // the login page of the new session checks the browser again, then shows the error
        assertTrue(get(CONSOLE + "checkbrowser.jsp?cookie=true").contains("The user name or password is not correct."));
        assertFalse(get(CONSOLE + "sensor.do").contains("example-agent"));

        assertEquals("right password", HttpURLConnection.HTTP_MOVED_TEMP, logIn(WebTestServer.SUPER_ADMIN_PASSWORD));
        assertTrue(get(CONSOLE + "index.jsp").contains("<frame name=\"left\" src=\"tree.jsp\">"));
        assertTrue(get(CONSOLE + "tree.jsp").contains("value=\"1\" checked> Site</label>"));

        HttpURLConnection logout = open(CONSOLE + "logout.do");
        assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, logout.getResponseCode());
        assertFalse(get(CONSOLE + "sensor.do").contains("example-agent"));
    }

    /**
     * A user whom no group is granted logs in with the right password: the login page shows the error and
     * the console's pages stay closed to the session.
     */
    @Test
    public void logInWithoutGroupAccessRightsKeepsTheConsoleClosed() throws Exception
    {
        AppServerTestCase.execute(WebTestServer.DATABASE, new Object[0], "UPDATE GrantList SET PrincipalID = -PrincipalID");
        try
        {
            assertEquals(HttpURLConnection.HTTP_OK, logIn(WebTestServer.SUPER_ADMIN_PASSWORD));
            assertTrue(get(CONSOLE + "checkbrowser.jsp?cookie=true").contains("Your account has no permission on any group."));
        }
        finally
        {
            AppServerTestCase.execute(WebTestServer.DATABASE, new Object[0], "UPDATE GrantList SET PrincipalID = -PrincipalID");
        }
        assertFalse(get(CONSOLE + "configure.do").contains("name=\"hdField\""));
    }

    @Test
    public void agentsAndAssetsOfTheSelectedGroup() throws Exception
    {
        logIn(WebTestServer.SUPER_ADMIN_PASSWORD);
        get(CONSOLE + "tree.jsp");
        String agents = post(CONSOLE + "select.do", "currentGroup=1&groupDataRecursive=false&actionForward=/sensor.do");
        assertTrue(agents, agents.contains("example-agent</") && agents.contains("web-host</"));
        String assets = get(CONSOLE + "asset.do");
        assertTrue(assets, assets.contains("web-host.example.com</") && assets.contains("10.1.2.3</"));
    }

    @Test
    public void configurationIsSavedOnlyWhenValid() throws Exception
    {
        logIn(WebTestServer.SUPER_ADMIN_PASSWORD);
        get(CONSOLE + "tree.jsp");
        String form = "&maxRowsForAnalysis=500&maxRowsForEventDetails=500&maxRowsForSensors=500&maxRowsForAssets=500"
            + "&timeLenthForAssetVulns=30&sessionTimeout=30&timeZone=Europe/Paris&submit=Save";
        String saved = post(CONSOLE + "configure.do", "hdField=" + hiddenField() + "&pagingSizeForTables=25" + form);
        assertTrue(saved, saved.contains("The settings are saved.") && saved.contains("value=\"25\""));
        String refused = post(CONSOLE + "configure.do", "hdField=" + hiddenField() + "&pagingSizeForTables=none" + form);
        assertTrue(refused, refused.contains("The settings are not valid") && !refused.contains("The settings are saved.")
            && refused.contains("rows per page.<BR>"));
        // the pages keep the saved configuration (get asks for 200)
        get(CONSOLE + "sensor.do");
    }

    /**
     * A browser whose user agent has no "mozilla/" (a plain Opera) is told that it is not supported.
     */
    @Test
    public void browserWithoutMozillaInItsAgentIsWarned() throws Exception
    {
        WebTestServer.newSession();
        HttpURLConnection check = open(CONSOLE + "checkbrowser.jsp");
        check.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.1; U; en) Presto/2.12.388 Version/12.16");
        String page = WebTestServer.read(check);
        assertTrue(page, page.contains("This version of the browser is not supported."));
    }

    /**
     * In a sorted table a cell without a value comes before one with a text, whichever is compared first.
     */
    @Test
    public void cellWithoutValueSortsBeforeText()
    {
        RenderableTableData text = new RenderableTableData("policy", 1, false, false);
        RenderableTableData none = new RenderableTableData(null, 1, false, false);
        assertTrue(text.compareTo(none) > 0 && none.compareTo(text) < 0);
    }

    /**
     * A request that fails shows the error page, with each cause of its exception once.
     */
    @Test
    public void errorPageShowsEachCauseOnce() throws Exception
    {
        logIn(WebTestServer.SUPER_ADMIN_PASSWORD);
        get(CONSOLE + "index.jsp");
        HttpURLConnection failed = open(CONSOLE + "analysis.do?command=unknown");
        failed.setReadTimeout(60000);
        assertEquals(HttpURLConnection.HTTP_INTERNAL_ERROR, failed.getResponseCode());
        String page = new String(failed.getErrorStream().readAllBytes(), "UTF-8");
        assertEquals(page, 2, page.split("IllegalArgumentException: Invalid Analysis command").length);
    }

    /**
     * Starts a new browser session, which passes the browser check, and logs in as the super-admin.
     *
     * @return the status of the answer to login.do
     */
    private static int logIn(String password) throws Exception
    {
        WebTestServer.newSession();
        assertTrue(get(CONSOLE + "checkbrowser.jsp?cookie=true").contains("name=\"loginForm\""));
        HttpURLConnection login = open(CONSOLE + "login.do");
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        OutputStream out = login.getOutputStream();
        out.write(("username=" + WebTestServer.SUPER_ADMIN + "&password=" + password).getBytes("UTF-8"));
        out.close();
        return login.getResponseCode();
    }

    /**
     * @return the token of the configuration form that the session holds
     */
    private static String hiddenField() throws Exception
    {
        Matcher matcher = Pattern.compile("name=\"hdField\" value=\"([^\"]*)\"").matcher(get(CONSOLE + "configure.do"));
        assertTrue(matcher.find());
        return URLEncoder.encode(matcher.group(1), "UTF-8");
    }
}
