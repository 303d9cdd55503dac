package net.talvomex.rssp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.stream.Stream;

import javax.swing.JProgressBar;

import net.talvomex.rssp.cml.downloader.CMLDownloader;
import net.talvomex.rssp.consoleupdate.BootstrapPreParser;
import net.talvomex.rssp.consoleupdate.UpdateCommunicationLayer;
import net.talvomex.rssp.entity.ConsoleConfig;
import net.talvomex.rssp.entity.ServerConfigBuilder;
import net.talvomex.rssp.install.DBInstaller;
import net.talvomex.rssp.install.InstallEncryptionFile;
import net.talvomex.rssp.install.SuperAdminInstall;
import net.talvomex.rssp.loader.AppServer;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.security.LoginRetrievalStrategy;
import net.talvomex.rssp.security.RemoteContext;
import net.talvomex.rssp.security.SslClientSocketFactory;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.security.client.PasswordAuthenticator;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolRmi;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the application server's parts as the appserver piece does, on the RealSecureDB that
 * DBInstaller creates and an install folder that installencryption writes (conf/install, copied to
 * target/appserver-test, with the example CML repository), then logs in through PasswordAuthenticator
 * with the super-admin: the local account spadmin that .ci/run makes; and takes what the console
 * takes after its login through the console's own classes. Needs the VM options of run.sh
 * (-Djava.security.properties=conf/java.security, -Djava.library.path=target/native).
 */
public class AppServerStartTest
{
    private static final String SUPER_ADMIN = "spadmin";
    private static final String SUPER_ADMIN_PASSWORD = "Secret1!";

    private static AppServer server;
    private static ClassLoader contextLoader;

    @BeforeClass
    public static void start() throws Exception
    {
        // the database: DBInstaller and SuperAdminInstall read their properties and scripts from
        // their working directory and end with System.exit
        File dir = new File(DBInstaller.class.getClassLoader().getResource("databaseinstall.properties").toURI()).getParentFile();
        Properties install = new Properties();
        FileInputStream is = new FileInputStream(new File(dir, "databaseinstall.properties"));
        install.load(is);
        is.close();
        assertEquals("DBInstaller exit status", 0, run(dir, DBInstaller.class.getName()));
        assertEquals("SuperAdminInstall exit status", 0,
            run(dir, "-Ddbinstaller.properties.file=databaseinstall.properties", SuperAdminInstall.class.getName()));

        // the install folder, with the config folder on the class path as run.sh puts it
        File home = new File("target/appserver-test").getAbsoluteFile();
        delete(home.toPath());
        copy(new File("conf/install").toPath(), home.toPath());
        copy(new File("examples/SiteProtector/CML").toPath(), new File(home, "CML").toPath());
        contextLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new URLClassLoader(
            new URL[] { new File(home, "config").toURI().toURL() }, AppServerStartTest.class.getClassLoader()));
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
    public static void stop()
    {
        if (server != null)
        {
            server.stop();
        }
        Thread.currentThread().setContextClassLoader(contextLoader);
    }

    @Test
    public void registriesAnswerAndSuperAdminLogsIn() throws Exception
    {
        List<String> clear = Arrays.asList(LocateRegistry.getRegistry("localhost", 3998).list());
        assertTrue(clear.toString(), clear.contains("LoginHandler") && clear.contains("VersionBroker"));
        List<String> ssl = Arrays.asList(LocateRegistry.getRegistry("localhost", 3999, new SslClientSocketFactory()).list());
        assertTrue(ssl.toString(), ssl.contains("GroupBroker") && ssl.contains("CommandBroker"));

        PasswordAuthenticator authenticator = new PasswordAuthenticator(superAdmin());
        RemoteContext context = authenticator.authenticate(InetAddress.getByName("localhost"), 3998, null,
            new ConsoleConfig(Locale.getDefault(), TimeZone.getDefault()));
        assertNotNull(context.getToken());
        assertEquals(SUPER_ADMIN, context.getUser().getName());
    }

    /**
     * The console's steps after its login: the console-update answer and the CML repository
     * download (the listing of iss.sync.root.schemas, then each file over HTTPS from /Schemas).
     */
    @Test
    public void consoleGetsItsUpdateAnswerAndTheCmlRepository() throws Exception
    {
        int webPort = ServerConfigBuilder.getServerConfig().getSslWebserverPort().intValue();
        // the console's version: the jar's Implementation-Version
        String answer = new UpdateCommunicationLayer().getUpdateMessage(webPort, "localhost", "1.0.0.0");
        assertNotNull(answer, new BootstrapPreParser(answer).getBootstrapLocation());

        ConsoleRemoteManager manager = new ConsoleRemoteManager(new PasswordAuthenticator(superAdmin()));
        manager.setRemoteHost("localhost", 3999, new SslClientSocketFactory());
        manager.login();
        Map files = new FolderSyncToolRmi("iss.sync.root.schemas",
            (CommandBroker) manager.getRemoteObject(CommandBroker.class)).getFolderInfo(true);
        manager.logout();
        File repository = new File("target/appserver-test-cml").getAbsoluteFile();
        delete(repository.toPath());
        repository.mkdirs();
        new CMLDownloader(repository, "localhost", webPort).download(files, new JProgressBar());
        assertTrue(files.toString(),
            new File(repository, "cml/ExampleAgent/ExamplePolicy/ExamplePolicy1_0_0.xsd").isFile());
    }

    private static LoginRetrievalStrategy superAdmin()
    {
        return new LoginRetrievalStrategy()
        {
            public UserAuthentication getLogin(InetAddress host, int port, Object additionalAuthenticationData)
            {
                return new UserAuthentication(SUPER_ADMIN, SUPER_ADMIN_PASSWORD.toCharArray(), null);
            }

            public boolean askAgainOnFailure()
            {
                return false;
            }
        };
    }

    private static int run(File dir, String... args) throws Exception
    {
        String[] command = new String[args.length + 4];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-Djava.library.path=" + System.getProperty("java.library.path");
        command[2] = "-cp";
        command[3] = System.getProperty("java.class.path");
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
