package net.talvomex.rssp.ccengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import net.talvomex.rssp.ccengine.applicationdata.Group;
import net.talvomex.rssp.ccengine.applicationdata.IssEngine;
import net.talvomex.rssp.ccengine.applicationdata.UpdateDescription;
import net.talvomex.rssp.ccengine.applicationdata.XpuType;
import net.talvomex.rssp.ccengine.remote.SPCoreVersionBroker;
import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.ccengine.remote.SensorControllerServiceImpl;
import net.talvomex.rssp.config.ConfigBundleFinderImpl;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.SecurePropertyConfigBundleFinder;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.DBProperties;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.install.DBInstaller;
import net.talvomex.rssp.remote.impl.SensorControllerSecureProxy;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sensor controller as SiteProtectorLoader ccengine starts it: a process of its own, in the config folder of
 * an install made from conf/install and examples/ (with the License, Repository and Schemas folders the install
 * makes), on a database of its own that DBInstaller creates; reached as the app server reaches it. Then its
 * command-line options, each run from input the test gives.
 */
public class CCEngineTest
{
    private static final String DATABASE = "rssp_ccengine";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Properties install = new Properties();
    private static String url;
    private static File home;
    private static File config;
    private static String output;

    @BeforeClass
    public static void install() throws Exception
    {
        File classes = new File(DBInstaller.class.getClassLoader().getResource("databaseinstall.properties").toURI()).getParentFile();
        FileInputStream is = new FileInputStream(new File(classes, "databaseinstall.properties"));
        install.load(is);
        is.close();
        url = install.getProperty("jdbcUrl").replace("RealSecureDB", DATABASE);
        install.setProperty("jdbcUrl", url);
        install.setProperty("database", DATABASE);
        File properties = new File(tmp.getRoot(), "ccengine-install.properties");
        FileOutputStream os = new FileOutputStream(properties);
        install.store(os, null);
        os.close();
        assertEquals("DBInstaller", 0, run(classes, "-Ddbinstaller.properties.file=" + properties, DBInstaller.class.getName()));

        copy(Paths.get("conf/install"), tmp.getRoot().toPath().resolve("SiteProtector"));
        copy(Paths.get("examples"), tmp.getRoot().toPath());
        home = new File(tmp.getRoot(), "SiteProtector");
        config = new File(home, "config");
        new File(home, "License/Repository").mkdirs();
        new File(home, "Schemas").mkdirs();
        String ra = "JavaEE/Geronimo2.1.7/repository/iss/SPDataSource/1.0/SPDataSource-1.0.rar/rar/META-INF/geronimo-ra.xml";
        Path raFile = tmp.getRoot().toPath().resolve(ra);
        Files.write(raFile, new String(Files.readAllBytes(raFile), StandardCharsets.UTF_8).replace("RealSecureDB", DATABASE)
            .getBytes(StandardCharsets.UTF_8));
        assertEquals("installencryption", 0, loader("installencryption", "-log", new File(home, "install.log").getPath(),
            "-target", home.getPath(), "-config", "db.url=" + url, "-config", "db.config.filepath=${iss.install.base}/../" + ra,
            "-secure", "db.user=" + install.getProperty("jdbcUser"), "-secure", "db.password=" + install.getProperty("jdbcPassword"),
            "-genssl", "localhost"));
    }

    @Test
    public void startsAndAnswersTheAppServersProxy() throws Exception
    {
        // a file of the XPU folder, which the service hands out
        File xpu = new File(home, "webserver/Apache2/htdocs/XPU");
        xpu.mkdirs();
        byte[] note = "an XPU note".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(xpu, "note.txt").toPath(), note);

        Process engine = start("ccengine");
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < 120 && !names.contains("SPVersionBroker"); i++)
            {
                Thread.sleep(500);
                try
                {
                    names = Arrays.asList(LocateRegistry.getRegistry("localhost", SensorControllerService.DEFAULT_SC_REGISTRY_PORT).list());
                }
                catch (java.rmi.RemoteException e)
                {
                    // not yet listening
                }
            }
            assertTrue(names.toString(), names.contains("LoginHandler") && names.contains("SensorControllerService"));
            SPCoreVersionBroker versionBroker = (SPCoreVersionBroker)LocateRegistry.getRegistry("localhost",
                SensorControllerService.DEFAULT_SC_REGISTRY_PORT).lookup("SPVersionBroker");
            assertEquals("2.0 (SP 8.1)", versionBroker.getSPCoreVersion());

            // as the app server's SensorControllerService proxy: shared-key login, then the service over TLS
            Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { config.toURI().toURL() }, contextLoader));
            ConfigFinderFactory.setConfigFinder(new ConfigBundleFinderImpl());
            SensorControllerService service = (SensorControllerService)SensorControllerSecureProxy.getInstance(
                "SensorControllerService", SensorControllerServiceImpl.class, SensorControllerService.DEFAULT_SC_REGISTRY_PORT);
            assertArrayEquals(note, service.loadBytesFromFile("note.txt"));
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(contextLoader);
            // Enter stops the controller
            OutputStream stdin = engine.getOutputStream();
            stdin.write('\n');
            stdin.flush();
            assertTrue("stopped", engine.waitFor(60, TimeUnit.SECONDS));
        }
        assertEquals(0, engine.exitValue());
    }

    /**
     * The site database's component (role 9, which DBInstaller registers on this host) as the console's detailed
     * information of it asks the started controller through the app server's SensorControllerService proxy: its
     * health status, read from the database by the controller's SPDatabase.
     */
    @Test
    public void theDatabaseComponentReportsTheDatabasesHealth() throws Exception
    {
        int database = componentOfRole(ComponentConstants.Roles.ROLE_SP_DATABASE);
        withStartedService(service -> {
            Map<String, String> details = new HashMap<String, String>();
            for (Object row : service.getDetailedInfo(Integer.valueOf(database)))
            {
                details.put((String)((List)row).get(0), (String)((List)row).get(1));
            }
            assertTrue(details.toString(), details.get("Data File Status").matches("\\d+% full"));
            assertTrue(details.toString(), details.get("Data used (MB)").matches("\\d+"));
            assertEquals("Not Present", details.get("SQL Server Agent Status"));
            assertEquals("Stopped", details.get("Data Load Status"));
            assertTrue(details.toString(), details.get("Health status last checked at").endsWith("(GMT)"));
        });
    }

    /**
     * A scan job (ActionJob type 1) starts only when its component has the best key (checkForBestKey): a component
     * with no ISSDK part (an engine without an address) has no licence state to read, whatever its stored state.
     */
    @Test
    public void aComponentWithoutIssdkPartHasNoKeyForAScan() throws Exception
    {
        assertFalse(new IssEngine().checkForBestKey(1));
    }

    /**
     * The groups of the site tree that a user sees: a user granted nothing does not get the Site group, which the
     * internal system user (granted all on the global ACL) gets.
     */
    @Test
    public void aUserWithoutAccessDoesNotGetTheSiteGroup() throws Exception
    {
        Connection connection = DriverManager.getConnection(url, install.getProperty("jdbcUser"), install.getProperty("jdbcPassword"));
        connection.createStatement().executeUpdate("INSERT INTO Principal (type) VALUES ('U')");
        connection.createStatement().executeUpdate("INSERT INTO SPUser (PrincipalID, Login, Domain) VALUES (LAST_INSERT_ID(), 'spuser', '')");
        connection.close();
        DBSManager.setup(DBProperties.createFromExternalValues(url, install.getProperty("jdbcUser"),
            install.getProperty("jdbcPassword"), install.getProperty("jdbcDriver"), false));
        Group site = new Group(1);
        assertTrue(site.getAllGroups("Internal System").contains(site));
        assertFalse(site.getAllGroups("spuser").contains(site));
    }

    /** A group asked for by id while the database refuses the connection: the error reaches the caller. */
    @Test
    public void aGroupLoadedWhileTheDatabaseFailsThrows() throws Exception
    {
        DBSManager.setup(DBProperties.createFromExternalValues(url, install.getProperty("jdbcUser"), "wrong",
            install.getProperty("jdbcDriver"), false));
        try
        {
            new Group(1);
            fail("no DBSException");
        }
        catch (DBSException expected)
        {
        }
        finally
        {
            DBSManager.setup(DBProperties.createFromExternalValues(url, install.getProperty("jdbcUser"),
                install.getProperty("jdbcPassword"), install.getProperty("jdbcDriver"), false));
        }
    }

    /** A group command's agents (ActionJob) read while the database refuses the connection: the error reaches the job. */
    @Test
    public void aGroupsComponentsOfARoleReadWhileTheDatabaseFailsThrow() throws Exception
    {
        throwsWhileTheDatabaseFails(group -> group.getAllComponentIDs(ComponentConstants.Roles.ROLE_SP_CORE, null));
    }

    /** The schedule creator's sensors of a group (ScheduleFactory) read while the database refuses the connection. */
    @Test
    public void allComponentsReadWhileTheDatabaseFailsThrow() throws Exception
    {
        throwsWhileTheDatabaseFails(group -> group.getAllComponentIDs());
    }

    @Test
    public void aGroupsHostAddressesReadWhileTheDatabaseFailsThrow() throws Exception
    {
        throwsWhileTheDatabaseFails(group -> group.getAllHostIPAddresses("Internal System"));
    }

    @Test
    public void aGroupUpdatedWhileTheDatabaseFailsThrows() throws Exception
    {
        throwsWhileTheDatabaseFails(group -> group.update());
    }

    private interface GroupCall
    {
        void call(Group group) throws Exception;
    }

    /** Calls the site group (id 1) while the database refuses the connection: a DBSException must reach the caller. */
    private static void throwsWhileTheDatabaseFails(GroupCall call) throws Exception
    {
        DBSManager.setup(DBProperties.createFromExternalValues(url, install.getProperty("jdbcUser"), "wrong",
            install.getProperty("jdbcDriver"), false));
        try
        {
            call.call(new Group(1, "Site", "", -1));
            fail("no DBSException");
        }
        catch (DBSException expected)
        {
        }
        finally
        {
            DBSManager.setup(DBProperties.createFromExternalValues(url, install.getProperty("jdbcUser"),
                install.getProperty("jdbcPassword"), install.getProperty("jdbcDriver"), false));
        }
    }

    /**
     * The core component (role 10), which the started controller adopts as its own: its SDK part is made, so it
     * answers the console's XPU list (XpuInventory) through the app server's proxy (none, with the stand-in SDK).
     */
    @Test
    public void theAdoptedCoreComponentAnswersItsXpuList() throws Exception
    {
        int core = componentOfRole(ComponentConstants.Roles.ROLE_SP_CORE);
        withStartedService(service -> {
            // the controller adopts its core in its first poll, after its registry is bound
            UpdateDescription xpus = null;
            for (int i = 0; i < 60 && xpus == null; i++)
            {
                try
                {
                    xpus = service.getXpuList(Integer.valueOf(core), XpuType.SECURITY_CONTENT_UPDATE);
                }
                catch (Exception e)
                {
                    Thread.sleep(500);
                }
            }
            assertTrue(xpus != null && xpus.getAvailableUpdates().isEmpty());
        });
    }

    /**
     * The ID of the component of the role that DBInstaller registers on this host.
     */
    private static int componentOfRole(int role) throws Exception
    {
        Connection connection = DriverManager.getConnection(url, install.getProperty("jdbcUser"), install.getProperty("jdbcPassword"));
        PreparedStatement statement = connection.prepareStatement("SELECT ComponentID FROM Component WHERE RoleID = ?");
        statement.setInt(1, role);
        ResultSet rs = statement.executeQuery();
        assertTrue(rs.next());
        int id = rs.getInt(1);
        connection.close();
        return id;
    }

    private interface ServiceCall
    {
        void call(SensorControllerService service) throws Exception;
    }

    /**
     * Starts the controller, asks its SensorControllerService as the app server's proxy does (shared-key login, then
     * the service over TLS), and stops it with Enter.
     */
    private void withStartedService(ServiceCall call) throws Exception
    {
        Process engine = start("ccengine");
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            for (int i = 0; i < 120 && !Arrays.asList(registryNames()).contains("SensorControllerService"); i++)
            {
                Thread.sleep(500);
            }
            Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { config.toURI().toURL() }, contextLoader));
            ConfigFinderFactory.setConfigFinder(new ConfigBundleFinderImpl());
            call.call((SensorControllerService)SensorControllerSecureProxy.getInstance(
                "SensorControllerService", SensorControllerServiceImpl.class, SensorControllerService.DEFAULT_SC_REGISTRY_PORT));
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(contextLoader);
            OutputStream stdin = engine.getOutputStream();
            stdin.write('\n');
            stdin.flush();
            assertTrue("stopped", engine.waitFor(60, TimeUnit.SECONDS));
        }
    }

    private static String[] registryNames()
    {
        try
        {
            return LocateRegistry.getRegistry("localhost", SensorControllerService.DEFAULT_SC_REGISTRY_PORT).list();
        }
        catch (java.rmi.RemoteException e)
        {
            // not yet listening
            return new String[0];
        }
    }

    @Test
    public void checksumPrintsTheCrc32OfEachFile() throws Exception
    {
        File file = new File(tmp.getRoot(), "sensor.cfg");
        byte[] bytes = "engine=1\n".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        assertEquals(0, loader("ccengine", "-checksum", file.getPath(), tmp.getRoot().getPath()));
        assertTrue(output, output.contains(file.getPath() + " : " + crc.getValue()));
        assertTrue(output, output.contains(tmp.getRoot().getPath() + " : is a directory."));
    }

    @Test
    public void encryptPropertyStoresTheValueEncrypted() throws Exception
    {
        File file = new File(tmp.getRoot(), "remedy.properties");
        assertEquals(0, loader("ccengine", "-encryptproperty", file.getPath(), "Remedy.User", "arsystem"));
        assertTrue(output, output.contains("The property of Remedy.User is updated in " + file.getPath() + " successfully."));
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("arsystem"));
        SecurePropertyConfigBundleFinder finder = new SecurePropertyConfigBundleFinder(new FileInputStream(new File(config, "config.key")));
        assertEquals("arsystem", finder.find(file.getPath()).getConfigProperty("Remedy.User"));
    }

    @Test
    public void cleanupJobTempRemovesTheJobFolders() throws Exception
    {
        File sensor = new File(home, "Temp/Sensor Controller/Sensor_5");
        new File(sensor, "Job_12/results").mkdirs();
        new File(sensor, "Job_12/results/scan.xml").createNewFile();
        new File(sensor, "Keep").mkdirs();
        assertEquals(0, loader("ccengine", "-cleanupjobtemp"));
        assertTrue(output, output.contains("Clean up completed."));
        assertFalse(new File(sensor, "Job_12").exists());
        assertTrue(new File(sensor, "Keep").isDirectory());
    }

    @Test
    public void showUiAsksTheCoreComponentForTheDiagnosisWindow() throws Exception
    {
        Connection connection = DriverManager.getConnection(url, install.getProperty("jdbcUser"), install.getProperty("jdbcPassword"));
        try
        {
            // the core component of this host, which DBInstaller registers
            assertEquals(0, loader("ccengine", "-showui"));
            ResultSet rs = connection.createStatement().executeQuery("SELECT EventLogOption FROM Component WHERE RoleID = 10");
            assertTrue(rs.next());
            assertEquals(ComponentConstants.EVENT_LOG_OPTION_SHOW_DIAGNOSIS_UI, rs.getInt(1));
        }
        finally
        {
            connection.close();
        }
    }

    @Test
    public void aWrongOptionPrintsTheHelp() throws Exception
    {
        assertEquals(0, loader("ccengine", "-nosuchoption"));
        assertTrue(output, output.contains("Invalid option:-nosuchoption"));
        assertTrue(output, output.contains("Usage: CCEngine [-options] [arguments]"));
    }

    private static int loader(String... args) throws Exception
    {
        Process process = start(args);
        process.getOutputStream().close();
        int status = process.waitFor();
        output = new String(Files.readAllBytes(new File(tmp.getRoot(), "ccengine.out").toPath()), StandardCharsets.UTF_8);
        return status;
    }

    /**
     * Starts SiteProtectorLoader with the arguments in the install's config folder, which heads the class path.
     */
    private static Process start(String... args) throws Exception
    {
        List<String> all = new ArrayList<String>(Arrays.asList("net.talvomex.rssp.loader.SiteProtectorLoader"));
        all.addAll(Arrays.asList(args));
        return process(config, all.toArray(new String[0]));
    }

    private static int run(File dir, String... args) throws Exception
    {
        Process process = process(dir, args);
        process.getOutputStream().close();
        return process.waitFor();
    }

    private static Process process(File dir, String... args) throws Exception
    {
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-Djava.security.properties=" + new File("conf/java.security").getAbsolutePath(),
            "-cp", "." + File.pathSeparator + System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(args));
        File log = new File(tmp.getRoot(), "ccengine.out");
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
    }

    private static void copy(Path from, Path to) throws Exception
    {
        Stream<Path> paths = Files.walk(from);
        try
        {
            for (Path path : (Iterable<Path>) paths::iterator)
            {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path))
                {
                    Files.createDirectories(target);
                }
                else
                {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        finally
        {
            paths.close();
        }
    }
}
