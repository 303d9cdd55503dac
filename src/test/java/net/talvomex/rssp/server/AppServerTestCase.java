package net.talvomex.rssp.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import net.talvomex.rssp.install.DBInstaller;
import net.talvomex.rssp.install.InstallEncryptionFile;
import net.talvomex.rssp.install.SuperAdminInstall;
import net.talvomex.rssp.loader.AppServer;
import net.talvomex.rssp.security.LoginRetrievalStrategy;
import net.talvomex.rssp.security.SslClientSocketFactory;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.security.client.PasswordAuthenticator;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the application server's parts in the test JVM as the appserver piece does, on a database of its own
 * (rssp_server_test) that DBInstaller and SuperAdminInstall create, and an install folder that installencryption
 * writes (conf/install, copied to target/appserver-test, with the example CML repository) with ports of its own
 * (4993 JMS, 4994 HTTPS, 4998 and 4999 the registries), so that a run neither touches RealSecureDB nor meets a
 * running server. The super-admin is the local account spadmin that .ci/run makes. Needs the VM options of run.sh
 * (-Djava.security.properties=conf/java.security, -Djava.library.path=target/native).
 */
public abstract class AppServerTestCase
{
    protected static final String DATABASE = "rssp_server_test";
    protected static final int WEB_PORT = 4994;
    protected static final int REGISTRY_PORT = 4998;
    protected static final int SSL_REGISTRY_PORT = 4999;

    protected static final String SUPER_ADMIN = "spadmin";
    protected static final String SUPER_ADMIN_PASSWORD = "Secret1!";

    /** The settings of databaseinstall.properties, with the test's database. */
    protected static Properties install = new Properties();

    private static final String[][] PORTS = {
        { "iss.server.webserver.ssl.port", "3994", "4994" }, { "iss.server.jndi.port", "8093", "4993" },
        { "iss.server.registry.port", "3998", "4998" }, { "iss.server.port", "3999", "4999" },
        { "iss.sc.registry.port", "3996", "4996" }, { "iss.sc.server.port", "3997", "4997" },
        { "iss.licensing.base.url", "https://localhost:3994", "https://localhost:4994" } };

    private static AppServer server;
    private static ClassLoader contextLoader;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // the database: DBInstaller and SuperAdminInstall read their scripts from their working directory and
        // end with System.exit; SuperAdminInstall finds its properties on the class path
        File dir = new File(DBInstaller.class.getClassLoader().getResource("databaseinstall.properties").toURI()).getParentFile();
        FileInputStream is = new FileInputStream(new File(dir, "databaseinstall.properties"));
        install.load(is);
        is.close();
        install.setProperty("jdbcUrl", install.getProperty("jdbcUrl").replace("RealSecureDB", DATABASE));
        install.setProperty("database", DATABASE);
        File settings = new File("target/appserver-test-db").getAbsoluteFile();
        settings.mkdirs();
        FileOutputStream os = new FileOutputStream(new File(settings, "server-test-install.properties"));
        install.store(os, null);
        os.close();
        assertEquals("DBInstaller exit status", 0, run(dir, System.getProperty("java.class.path"),
            "-Ddbinstaller.properties.file=" + new File(settings, "server-test-install.properties"), DBInstaller.class.getName()));
        assertEquals("SuperAdminInstall exit status", 0, run(dir, settings + File.pathSeparator + System.getProperty("java.class.path"),
            "-Ddbinstaller.properties.file=server-test-install.properties", SuperAdminInstall.class.getName()));

        // the install folder, with the config folder on the class path as run.sh puts it
        File home = new File("target/appserver-test").getAbsoluteFile();
        delete(home.toPath());
        copy(new File("conf/install").toPath(), home.toPath());
        copy(new File("examples/SiteProtector/CML").toPath(), new File(home, "CML").toPath());
        Path config = home.toPath().resolve("config/config.properties");
        String text = new String(Files.readAllBytes(config), StandardCharsets.ISO_8859_1);
        for (String[] port : PORTS)
        {
            text = text.replace(port[0] + "=" + port[1], port[0] + "=" + port[2]);
        }
        Files.write(config, text.getBytes(StandardCharsets.ISO_8859_1));
        contextLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new URLClassLoader(
            new URL[] { new File(home, "config").toURI().toURL() }, AppServerTestCase.class.getClassLoader()));
        new InstallEncryptionFile().run(new String[] {
            "-log", new File(home, "install.log").getPath(), "-target", home.getPath(),
            "-config", "db.url=" + install.getProperty("jdbcUrl"), "-config", "db.driver=" + install.getProperty("jdbcDriver"),
            "-secure", "db.user=" + install.getProperty("jdbcUser"), "-secure", "db.password=" + install.getProperty("jdbcPassword"),
            "-genssl", "localhost" });

        // the version that geronimo.Server takes from the jar's manifest (none in target/classes)
        System.setProperty("SP-Server-Version", "1.0.0.0");
        AppServer.configureLogging();
        server = new AppServer();
        server.start();
    }

    @AfterClass
    public static void stopServer()
    {
        if (server != null)
        {
            server.stop();
        }
        Thread.currentThread().setContextClassLoader(contextLoader);
    }

    /**
     * The console's remote manager for the server's SSL registry, logged in as the given account through
     * PasswordAuthenticator.
     */
    protected static ConsoleRemoteManager login(String user, String password) throws Exception
    {
        ConsoleRemoteManager manager = new ConsoleRemoteManager(new PasswordAuthenticator(account(user, password)));
        manager.setRemoteHost("localhost", SSL_REGISTRY_PORT, new SslClientSocketFactory());
        manager.login();
        return manager;
    }

    protected static LoginRetrievalStrategy account(final String user, final String password)
    {
        return new LoginRetrievalStrategy()
        {
            public UserAuthentication getLogin(InetAddress host, int port, Object additionalAuthenticationData)
            {
                return new UserAuthentication(user, password.toCharArray(), null);
            }

            public boolean askAgainOnFailure()
            {
                return false;
            }
        };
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

    /** Runs the statements on the test's database. */
    protected static void execute(String... statements) throws Exception
    {
        execute(DATABASE, new Object[0], statements);
    }

    /**
     * Runs the statements on a test database, with the login of the build's databaseinstall.properties, the
     * parameters bound in turn to the statements' ? marks.
     */
    public static void execute(String database, Object[] parameters, String... statements) throws Exception
    {
        Properties login = new Properties();
        InputStream is = DBInstaller.class.getClassLoader().getResourceAsStream("databaseinstall.properties");
        login.load(is);
        is.close();
        Connection connection = DriverManager.getConnection(login.getProperty("jdbcUrl").replace(login.getProperty("database"),
            database), login.getProperty("jdbcUser"), login.getProperty("jdbcPassword"));
        try
        {
            int next = 0;
            for (String sql : statements)
            {
                PreparedStatement statement = connection.prepareStatement(sql);
                for (int i = 1; i <= statement.getParameterMetaData().getParameterCount(); i++)
                {
                    statement.setObject(i, parameters[next++]);
                }
                statement.executeUpdate();
                statement.close();
            }
        }
        finally
        {
            connection.close();
        }
    }

    protected static void copy(Path from, Path to) throws IOException
    {
        try (Stream<Path> paths = Files.walk(from))
        {
            for (Path path : (Iterable<Path>) paths::iterator)
            {
                Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    protected static void delete(Path path) throws IOException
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
