package net.talvomex.rssp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JProgressBar;

import net.talvomex.rssp.cml.downloader.CMLDownloader;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.consoleupdate.BootstrapPreParser;
import net.talvomex.rssp.consoleupdate.UpdateCommunicationLayer;
import net.talvomex.rssp.entity.ConsoleConfig;
import net.talvomex.rssp.entity.ServerConfigBuilder;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.security.RemoteContext;
import net.talvomex.rssp.security.SslClientSocketFactory;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.security.client.PasswordAuthenticator;
import net.talvomex.rssp.server.geronimo.Server;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolRmi;

import org.junit.Test;

/**
 * The server's start (AppServerTestCase): its registries answer, the super-admin logs in through
 * PasswordAuthenticator, and the console's steps after its login run through the console's own classes.
 */
public class AppServerStartTest extends AppServerTestCase
{
    @Test
    public void registriesAnswerAndSuperAdminLogsIn() throws Exception
    {
        List<String> clear = Arrays.asList(LocateRegistry.getRegistry("localhost", REGISTRY_PORT).list());
        assertTrue(clear.toString(), clear.contains("LoginHandler") && clear.contains("VersionBroker"));
        List<String> ssl = Arrays.asList(LocateRegistry.getRegistry("localhost", SSL_REGISTRY_PORT, new SslClientSocketFactory()).list());
        assertTrue(ssl.toString(), ssl.contains("GroupBroker") && ssl.contains("CommandBroker"));

        PasswordAuthenticator authenticator = new PasswordAuthenticator(account(SUPER_ADMIN, SUPER_ADMIN_PASSWORD));
        RemoteContext context = authenticator.authenticate(InetAddress.getByName("localhost"), REGISTRY_PORT, null,
            new ConsoleConfig(Locale.getDefault(), TimeZone.getDefault()));
        assertNotNull(context.getToken());
        assertEquals(SUPER_ADMIN, context.getUser().getName());
    }

    /**
     * The Server GBean started without the config folder on the class path: its start fails instead of passing as started.
     */
    @Test(expected = ConfigBundleException.class)
    public void serverStartFailsWithoutItsConfiguration() throws Exception
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        Thread.currentThread().setContextClassLoader(AppServerStartTest.class.getClassLoader());
        try
        {
            new Server().doStart();
        }
        finally
        {
            // the running server's threads keep the finder that holds its loaded configuration
            ConfigFinderFactory.setConfigFinder(finder);
            Thread.currentThread().setContextClassLoader(loader);
        }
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

        ConsoleRemoteManager manager = login(SUPER_ADMIN, SUPER_ADMIN_PASSWORD);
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
}
