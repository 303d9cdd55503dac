package net.talvomex.rssp.dmweb;

import static net.talvomex.rssp.web.WebTestServer.get;
import static net.talvomex.rssp.web.WebTestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.rssp.web.WebTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Deployment Manager wizard (/dmweb): the packages, the pages of the application server's
 * package, and its response files; entries with illegal characters are refused.
 */
public class DeploymentManagerTest
{
    private static final String FORM = "controllerId=applicationserver&packageDir=applicationserver&type=applicationserver"
        + "&siteProtectorName=Site1&siteProtectorIp=10.0.0.1";

    @BeforeClass
    public static void start() throws Exception
    {
        WebTestServer.start();
    }

    @AfterClass
    public static void stop()
    {
        WebTestServer.stop();
    }

    @Test
    public void wizardWritesTheResponseFilesOfThePackage() throws Exception
    {
        assertTrue(get("/dmweb/").contains("href=\"applicationserver-index.do?packageDir=applicationserver&amp;type=applicationserver\""));
        String site = get("/dmweb/applicationserver-index.do?packageDir=applicationserver&type=applicationserver");
        assertTrue(site, site.contains("action=\"applicationserver-site.do\"") && site.contains("name=\"sqlServer\""));

        String confirm = post("/dmweb/applicationserver-site.do", FORM + "&sqlServer=dbhost");
        Matcher file = Pattern.compile("href=\"(registration/Application_Server_response_file_\\d+)\"").matcher(confirm);
        assertTrue(confirm, file.find());
        assertTrue(get("/dmweb/" + file.group(1)).contains("SQLServerName=dbhost"));
    }

    @Test
    public void illegalCharactersAreRefused() throws Exception
    {
        String refused = post("/dmweb/applicationserver-site.do", FORM + "&sqlServer=db;host");
        assertTrue(refused, refused.contains("The database server name holds characters that are not allowed.")
            && !refused.contains("registration/"));
    }

    @Test
    public void updatingAClientKeepsTheClientWhoseIpItBegins() throws Exception
    {
        File dir = Files.createTempDirectory("dmweb").toFile();
        File groups = new File(dir, "group_definitions");
        Files.write(groups.toPath(), Arrays.asList("Site Name", "10.0.0.12:Site2", "10.0.0.1:Site1"));
        new Utilities().UpdateGroupDefinitionsFile("10.0.0.1", "Site3", dir);
        assertEquals(Arrays.asList("Site Name", "10.0.0.12:Site2", "10.0.0.1:Site3"), Files.readAllLines(groups.toPath()));
    }
}
