package net.talvomex.rssp.web;

import static net.talvomex.rssp.web.WebTestServer.get;
import static net.talvomex.rssp.web.WebTestServer.open;
import static net.talvomex.rssp.web.WebTestServer.post;
import static net.talvomex.rssp.web.WebTestServer.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.util.Base64;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.talvomex.cpe.view.BrowserPanel;
import net.talvomex.rssp.console.SPHeavyBrowserPanel;
import net.talvomex.rssp.entity.ConsoleConfig;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.rssp.security.LoginRetrievalStrategy;
import net.talvomex.rssp.security.RemoteContext;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.security.client.PasswordAuthenticator;
import net.talvomex.rssp.server.LocalServiceFacade;

import org.apache.commons.codec.binary.Hex;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's other web applications: the start page (/) with its licence acceptance, the
 * agents' health collector (/siteprotector/healthstatus), the policy web application
 * (/iss/policy) in which the console edits a policy, with its status, the principal resolver
 * (/siteprotector/principalresolver), and the Web Console in the console's browser view.
 */
public class ServerWebAppsTest
{
    private static final String POLICY = "/iss/policy/service/cml/ExampleAgent/ExamplePolicy/1.1";
    private static final String RESOLVER = "/siteprotector/principalresolver";

    @BeforeClass
    public static void start() throws Exception
    {
        // as run.sh starts the console: the browser control's User-Agent, trust in the server's certificate
        System.setProperty("http.agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.1)");
        System.setProperty("javax.net.ssl.trustStore", new File(WebTestServer.home(), "config/spsslkeys.ks").getPath());
        WebTestServer.start();
        WebTestServer.addAgent();
    }

    @AfterClass
    public static void stop()
    {
        WebTestServer.stop();
    }

    /**
     * The server is not an appliance (ROOT's web.xml): the start page lists the Deployment
     * Manager and the Web Console; the licence agreement (EULA/LA_en of the install) is shown again from its decline,
     * which records nothing; an acceptance of the licence is recorded in WEB-INF.
     */
    @Test
    public void startPageListsTheWebApplicationsAndAcceptanceIsRecorded() throws Exception
    {
        String page = get("/");
        assertTrue(page, page.contains("href=\"/dmweb/\"") && page.contains("href=\"/siteprotector/\""));
        assertTrue(post("/", "decline=Decline").contains("name=\"back\""));
        page = post("/", "back=Back");
        assertTrue(page, page.contains("LICENSE AGREEMENT") && page.contains("name=\"accept\""));
        assertFalse(new File(WebTestServer.home(), "appserver/webapps/ROOT/WEB-INF/accept-license.txt").exists());
        assertTrue(post("/", "accept=Accept").contains("href=\"/siteprotector/\""));
        assertTrue(new File(WebTestServer.home(), "appserver/webapps/ROOT/WEB-INF/accept-license.txt").isFile());
    }

    @Test
    public void failedHealthCheckOfAnAgentMakesItUnhealthy() throws Exception
    {
        post("/siteprotector/healthstatus", "text/xml", "<AmMessage><HealthDocument agentId=\"" + WebTestServer.AGENT_GUID
            + "\"><policy xmlns=\"http://www.talvomex.net/cml/CommonDocuments/AgentHealthDetails\"><HealthDocument>"
            + "<applicationArtifact key=\"diskFull\" state=\"Fail\"><time>1700000000000</time><artifact>Disk full</artifact>"
            + "</applicationArtifact></HealthDocument></policy></HealthDocument></AmMessage>");
        assertEquals(HealthStatusState.Unhealthy,
            LocalServiceFacade.getServiceFacade().getAgentBroker().getHealthStatusState(Integer.valueOf(101)));
    }

    /**
     * The console's Global Summary view with the Web Console as its custom URL: the browser panel
     * follows the browser check's refreshes, keeping its cookie, to the login page.
     */
    @Test
    public void consoleBrowserViewShowsTheWebConsoleLoginPage() throws Exception
    {
        final JEditorPane[] pane = new JEditorPane[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                BrowserPanel panel = new SPHeavyBrowserPanel("https://localhost:" + WebTestServer.WEB_PORT + "/siteprotector/", null);
                pane[0] = (JEditorPane) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
            }
        });
        JEditorPane page = pane[0];
        for (int i = 0; i < 100 && !page.getText().contains("Log in to the Web Console"); i++) {
            Thread.sleep(100);
        }
        assertTrue(page.getText(), page.getText().contains("Log in to the Web Console"));
    }

    /**
     * The console's policy editing session: opened with the token of a logged-in user (refused
     * for an unknown one), a policy put in the session is the one the session then gives.
     */
    @Test
    public void policySessionGivesThePolicyPutInIt() throws Exception
    {
        RemoteContext login = new PasswordAuthenticator(superAdmin()).authenticate(InetAddress.getByName("localhost"),
            WebTestServer.REGISTRY_PORT, null, new ConsoleConfig(Locale.getDefault(), TimeZone.getDefault()));
        String token = new String(Hex.encodeHex(login.getToken().getToken().getToken()));
        String context = new PolicyContext(null, Integer.valueOf(1), null, null, "ExamplePolicy",
            "http://www.talvomex.net/cml/ExampleAgent/ExamplePolicy", "1.1", Integer.valueOf(0)).toXML();

        assertEquals(HttpURLConnection.HTTP_BAD_REQUEST, send("POST", "/iss/policy/service/sessions", "00ff", context).getResponseCode());
        HttpURLConnection session = send("POST", "/iss/policy/service/sessions", token, context);
        read(session);
        String cctxt = "?cctxt=" + session.getHeaderField("X-ISS-Context");

        String policy = "<ExamplePolicy xmlns=\"http://www.talvomex.net/cml/ExampleAgent/ExamplePolicy\"/>";
        read(send("PUT", POLICY + cctxt, token, policy));
        assertEquals(policy, read(send("GET", POLICY + cctxt, token, null)));
    }

    /**
     * The policy status answers a user whom the site authenticates (HTTP basic); the principal
     * resolver answers only the requests that carry the configured authorization: a sid for the
     * right password, and the site's authorization of that sid alone.
     */
    @Test
    public void policyStatusAndPrincipalResolverAuthenticateWithTheSite() throws Exception
    {
        assertTrue(read(resolve("/iss/policy/status", basic(WebTestServer.SUPER_ADMIN_PASSWORD), null)).contains("<sessions"));
        assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, resolve("/iss/policy/status", basic("wrong"), null).getResponseCode());

        String logins = "<request><site-authentication-request request-id=\"1\" user=\"" + WebTestServer.SUPER_ADMIN
            + "\" password=\"" + WebTestServer.SUPER_ADMIN_PASSWORD + "\"/><site-authentication-request request-id=\"2\" user=\""
            + WebTestServer.SUPER_ADMIN + "\" password=\"wrong\"/></request>";
        assertEquals(HttpURLConnection.HTTP_FORBIDDEN, resolve(RESOLVER, null, logins).getResponseCode());
        Matcher sid = Pattern.compile("request-id=\"1\" sid=\"([^\"]+)\" /><[^>]*request-id=\"2\" code=")
            .matcher(read(resolve(RESOLVER, WebTestServer.AUTHORIZATION, logins)));
        assertTrue(sid.find());
        String authorized = read(resolve(RESOLVER, WebTestServer.AUTHORIZATION, "<request><site-authorization-request request-id=\"1\" sid=\""
            + sid.group(1) + "\"/><site-authorization-request request-id=\"2\" sid=\"S-1-5-21-0\"/></request>"));
        assertTrue(authorized, authorized.contains("request-id=\"1\" />") && authorized.contains("Authorization failed, S-1-5-21-0"));
    }

    /**
     * @return the answered request (a POST of the body, if any) with the Authorization header
     */
    private static HttpURLConnection resolve(String path, String authorization, String body) throws Exception
    {
        HttpURLConnection connection = open(path);
        if (authorization != null)
        {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (body != null)
        {
            connection.setRequestMethod("POST");
        }
        return answer(connection, "text/xml", body);
    }

    private static String basic(String password) throws Exception
    {
        return "Basic " + Base64.getEncoder().encodeToString((WebTestServer.SUPER_ADMIN + ":" + password).getBytes("UTF-8"));
    }

    /**
     * @return the answered request, with the console's security token and the session's cookie
     */
    private static HttpURLConnection send(String method, String path, String token, String body) throws Exception
    {
        HttpURLConnection connection = open(path);
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-ISS-SecurityToken", token);
        return answer(connection, "application/x-xstream-xml", body);
    }

    /**
     * @return the request, answered, after the body (if any) of the content type is sent
     */
    private static HttpURLConnection answer(HttpURLConnection connection, String contentType, String body) throws Exception
    {
        if (body != null)
        {
            connection.setRequestProperty("Content-Type", contentType);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        connection.getResponseCode();
        return connection;
    }

    private static LoginRetrievalStrategy superAdmin()
    {
        return new LoginRetrievalStrategy()
        {
            public UserAuthentication getLogin(InetAddress host, int port, Object additionalAuthenticationData)
            {
                return new UserAuthentication(WebTestServer.SUPER_ADMIN, WebTestServer.SUPER_ADMIN_PASSWORD.toCharArray(), null);
            }

            public boolean askAgainOnFailure()
            {
                return false;
            }
        };
    }
}
