package net.talvomex.rssp.web;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.talvomex.rssp.install.DBInstaller;
import net.talvomex.rssp.install.InstallEncryptionFile;
import net.talvomex.rssp.install.SuperAdminInstall;
import net.talvomex.rssp.loader.AppServer;
import net.talvomex.rssp.server.AppServerTestCase;
import net.talvomex.rssp.server.KeyStoreUtil;

/**
 * The application server of the web tests, started as the appserver piece starts it, on a database
 * of its own (rssp_web_test, made by DBInstaller and SuperAdminInstall from a copy of
 * databaseinstall.properties) and an install folder of its own (target/web-test, written by
 * installencryption) whose ports are 4980-4985; and an HTTPS client that trusts the server's
 * keystore and keeps the session's cookies. Needs the VM options of run.sh.
 */
public final class WebTestServer
{
    public static final String DATABASE = "rssp_web_test";
    public static final int WEB_PORT = 4980;
    public static final int REGISTRY_PORT = 4982;
    public static final String SUPER_ADMIN = "spadmin";
    public static final String SUPER_ADMIN_PASSWORD = "Secret1!";
    public static final String AGENT_GUID = "A1B2C3D4-0000-0000-0000-000000000001";
    /**
     * The Authorization of the site services' requests (iss.authorization of config.properties).
     */
    public static final String AUTHORIZATION = "web-test-site-services";
    private static final String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64; rv:1.9) Gecko/20100101 Firefox/115.0";

    private static AppServer server;
    private static ClassLoader contextLoader;
    private static SSLContext ssl;
    private static String url;
    private static String user;
    private static String password;

    private WebTestServer()
    {
    }

    public static File home()
    {
        return new File("target/web-test").getAbsoluteFile();
    }

    public static void start() throws Exception
    {
        File home = home();
        delete(home.toPath());

        // the database: a copy of databaseinstall.properties naming this test's database; DBInstaller
        // reads its scripts from its working directory, SuperAdminInstall its file from the class path
        File dir = new File(DBInstaller.class.getClassLoader().getResource("databaseinstall.properties").toURI()).getParentFile();
        Properties install = new Properties();
        FileInputStream is = new FileInputStream(new File(dir, "databaseinstall.properties"));
        install.load(is);
        is.close();
        url = install.getProperty("jdbcUrl").replace(install.getProperty("database"), DATABASE);
        user = install.getProperty("jdbcUser");
        password = install.getProperty("jdbcPassword");
        install.setProperty("jdbcUrl", url);
        install.setProperty("database", DATABASE);
        File db = new File(home.getPath() + "-db");
        db.mkdirs();
        File properties = new File(db, "databaseinstall.properties");
        OutputStream os = new FileOutputStream(properties);
        install.store(os, null);
        os.close();
        String classPath = db.getPath() + File.pathSeparator + System.getProperty("java.class.path");
        assertEquals("DBInstaller exit status", 0,
            run(dir, classPath, "-Ddbinstaller.properties.file=" + properties.getPath(), DBInstaller.class.getName()));
        assertEquals("SuperAdminInstall exit status", 0,
            run(dir, classPath, "-Ddbinstaller.properties.file=databaseinstall.properties", SuperAdminInstall.class.getName()));

        // the install folder, with the config folder on the class path as run.sh puts it
        copy(new File("conf/install").toPath(), home.toPath());
        copy(new File("examples/SiteProtector/CML").toPath(), new File(home, "CML").toPath());
        contextLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new URLClassLoader(
            new URL[] { new File(home, "config").toURI().toURL() }, WebTestServer.class.getClassLoader()));
        new InstallEncryptionFile().run(new String[] {
            "-log", new File(home, "install.log").getPath(), "-target", home.getPath(),
            "-config", "db.url=" + url, "-config", "db.driver=" + install.getProperty("jdbcDriver"),
            "-config", "iss.server.webserver.ssl.port=" + WEB_PORT, "-config", "iss.server.jndi.port=4981",
            "-config", "iss.server.registry.port=" + REGISTRY_PORT, "-config", "iss.server.port=4983",
            "-config", "iss.sc.registry.port=4984", "-config", "iss.sc.server.port=4985",
            "-config", "iss.licensing.base.url=https://localhost:" + WEB_PORT,
            "-config", "iss.authorization=" + AUTHORIZATION,
            "-secure", "db.user=" + user, "-secure", "db.password=" + password,
            "-genssl", "localhost" });

        // the version that geronimo.Server takes from the jar's manifest (none in target/classes)
        System.setProperty("SP-Server-Version", "1.0.0.0");
        AppServer.configureLogging();
        server = new AppServer();
        server.start();

        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(KeyStoreUtil.getKeyStore());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    public static void stop()
    {
        if (server != null)
        {
            server.stop();
            server = null;
        }
        Thread.currentThread().setContextClassLoader(contextLoader);
    }

    /**
     * Forgets the cookies of the session.
     */
    public static void newSession()
    {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * Adds a host of the site group with an example agent on it, as the agent's registration
     * leaves them: the asset web-host (web-host.example.com, 10.1.2.3) and the agent example-agent
     * (role 101 of the example CML repository) of GUID AGENT_GUID.
     */
    public static void addAgent() throws Exception
    {
        AppServerTestCase.execute(DATABASE, new Object[] { AGENT_GUID },
            "INSERT INTO Asset (AssetID, Hostname, OSName) VALUES (1, 'web-host', 'Linux')",
            "INSERT INTO DNS (DNSID, DNSName) VALUES (1, 'web-host.example.com')",
            "INSERT INTO NetworkInterface (NetworkInterfaceID, IPV4Address, IPV4Nbr, AssetID, DNSID) VALUES (101, '10.1.2.3', 167838211, 1, 1)",
            "INSERT INTO GroupHostLinks (GroupID, NetworkInterfaceID) VALUES (1, 101)",
            "INSERT INTO Component (ComponentID, GUID, RoleID, sensorName, version, NetworkInterfaceID, status)"
                + " VALUES (101, ?, 101, 'example-agent', '1.1', 101, 0)");
    }

    /**
     * @return a connection to the path, as a browser opens it: no redirects followed
     */
    public static HttpURLConnection open(String path) throws IOException
    {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:" + WEB_PORT + path).openConnection();
        connection.setSSLSocketFactory(ssl.getSocketFactory());
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        return connection;
    }

    /**
     * @return the body of a GET of the path, which must answer 200
     */
    public static String get(String path) throws IOException
    {
        return read(open(path));
    }

    /**
     * @return the body of a POST of the body (form data unless the type says otherwise), which must answer 200
     */
    public static String post(String path, String body) throws IOException
    {
        return post(path, "application/x-www-form-urlencoded", body);
    }

    public static String post(String path, String type, String body) throws IOException
    {
        HttpURLConnection connection = open(path);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", type);
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return read(connection);
    }

    /**
     * @return the body of the answer, which must be 200
     */
    public static String read(HttpURLConnection connection) throws IOException
    {
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null)
        {
            in.transferTo(body);
            in.close();
        }
        String text = body.toString("UTF-8");
        assertEquals(connection.getURL() + ": " + text, HttpURLConnection.HTTP_OK, status);
        return text;
    }

    private static int run(File dir, String classPath, String... args) throws Exception
    {
        String[] command = new String[args.length + 4];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-Djava.library.path=" + System.getProperty("java.library.path");
        command[2] = "-cp";
        command[3] = classPath;
        System.arraycopy(args, 0, command, 4, args.length);
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.directory(dir).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT);
        return pb.start().waitFor();
    }

    private static void copy(Path from, Path to) throws IOException
    {
        try (Stream<Path> paths = Files.walk(from))
        {
            for (Path path : (Iterable<Path>) paths::iterator)
            {
                Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void delete(Path path) throws IOException
    {
        if (Files.exists(path))
        {
            try (Stream<Path> paths = Files.walk(path))
            {
                for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
                {
                    Files.delete(p);
                }
            }
        }
    }
}
