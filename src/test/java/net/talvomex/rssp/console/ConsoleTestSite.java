package net.talvomex.rssp.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.console.config.ConfigXMLPatcher;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.install.DBInstaller;
import net.talvomex.rssp.install.SuperAdminInstall;
import net.talvomex.rssp.loader.SiteProtectorLoader;
import net.talvomex.rssp.security.FIPS;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;

/**
 * A site for the console's tests: the database rssp_console_test that DBInstaller and
 * SuperAdminInstall make, an install folder (target/console-test-site) that installencryption
 * completes, with the ports 4970-4975, the application server started from it in a process of its
 * own as run.sh starts it, and the console started in this VM as AppController.main starts it, with
 * that site saved in its console.xml, connected through the grouping tree's connect action and
 * its login dialog as the super-admin spadmin. Needs a display and the VM options of the build.
 */
final class ConsoleTestSite
{
    static final String HOST = "localhost";
    static final int REGISTRY_PORT = 4970;
    private static final String DATABASE = "rssp_console_test";
    private static final String USER = "spadmin";
    private static final String PASSWORD = "Secret1!";
    private static final String[] PORTS = {
        "iss.server.registry.port=" + REGISTRY_PORT, "iss.server.port=4971", "iss.server.webserver.ssl.port=4972",
        "iss.server.jndi.port=4973", "iss.sc.registry.port=4974", "iss.sc.server.port=4975" };
    private static final String SERIALIZABLE_PACKAGES = "net.talvomex,java.lang,java.util,java.sql,java.math,org.jdom,org.apache.openjpa";
    private static final long TIMEOUT = 120000;

    static AppController console;
    static WindowController window;
    static SiteMemento site;
    private static Process server;

    private ConsoleTestSite()
    {
    }

    static void start() throws Exception
    {
        File target = new File("target").getAbsoluteFile();
        File home = new File(target, "console-test-site");
        delete(home.toPath());
        home.mkdirs();
        createDatabase(home);
        startServer(home);
        startConsole(new File(home, "console"), new File(home, "config"));
        logIn();
    }

    static void stop() throws Exception
    {
        if (server != null)
        {
            server.getOutputStream().write('\n');
            server.getOutputStream().flush();
            if (!server.waitFor(60, java.util.concurrent.TimeUnit.SECONDS))
            {
                server.destroy();
            }
        }
    }

    /**
     * The database, made by DBInstaller and SuperAdminInstall from the build's databaseinstall.properties
     * with this site's database name; both read their scripts from their working directory.
     */
    private static void createDatabase(File home) throws Exception
    {
        File dir = new File(DBInstaller.class.getClassLoader().getResource("databaseinstall.properties").toURI()).getParentFile();
        Properties install = new Properties();
        FileInputStream is = new FileInputStream(new File(dir, "databaseinstall.properties"));
        install.load(is);
        is.close();
        install.setProperty("jdbcUrl", install.getProperty("jdbcUrl").replace(install.getProperty("database"), DATABASE));
        install.setProperty("database", DATABASE);
        File properties = new File(home, "database/databaseinstall.properties");
        properties.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(properties);
        install.store(out, null);
        out.close();
        String cp = properties.getParent() + File.pathSeparator + System.getProperty("java.class.path");
        assertEquals("DBInstaller exit status", 0, java(dir, cp, new File(home, "dbinstaller.log"),
            "-Ddbinstaller.properties.file=" + properties.getPath(), DBInstaller.class.getName()).waitFor());
        assertEquals("SuperAdminInstall exit status", 0, java(dir, cp, new File(home, "superadmin.log"),
            "-Ddbinstaller.properties.file=databaseinstall.properties", SuperAdminInstall.class.getName()).waitFor());
    }

    /**
     * The install folder as the README makes it, installencryption and the appserver piece of
     * SiteProtectorLoader, with the install's config folder first on the class path.
     */
    private static void startServer(File home) throws Exception
    {
        copy(new File("conf/install").toPath(), home.toPath());
        copy(new File("examples/SiteProtector/CML").toPath(), new File(home, "CML").toPath());
        new File(home, "License/Repository").mkdirs();
        new File(home, "Schemas").mkdirs();
        File config = new File(home, "config/config.properties");
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.ISO_8859_1);
        for (String port : PORTS)
        {
            text = text.replaceAll("(?m)^" + port.substring(0, port.indexOf('=') + 1).replace(".", "\\.") + ".*$", port);
        }
        Files.write(config.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));

        String cp = new File(home, "config").getPath() + File.pathSeparator + System.getProperty("java.class.path");
        Properties install = new Properties();
        FileInputStream is = new FileInputStream(new File(home, "database/databaseinstall.properties"));
        install.load(is);
        is.close();
        assertEquals("installencryption exit status", 0, java(home, cp, new File(home, "installencryption.log"),
            SiteProtectorLoader.class.getName(), "installencryption", "-log", new File(home, "install.log").getPath(),
            "-target", home.getPath(), "-config", "db.url=" + install.getProperty("jdbcUrl"),
            "-config", "db.driver=" + install.getProperty("jdbcDriver"), "-secure", "db.user=" + install.getProperty("jdbcUser"),
            "-secure", "db.password=" + install.getProperty("jdbcPassword"), "-genssl", HOST).waitFor());

        File log = new File(home, "appserver.log");
        server = java(home, cp, log, "-DSP-Server-Version=1.0.0.0",
            "-Dorg.apache.activemq.SERIALIZABLE_PACKAGES=" + SERIALIZABLE_PACKAGES,
            SiteProtectorLoader.class.getName(), "appserver");
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1).contains("Server started..."))
        {
            if (!server.isAlive() || System.currentTimeMillis() > end)
            {
                fail("the application server did not start, see " + log);
            }
            Thread.sleep(500);
        }
    }

    /**
     * The console as AppController.main starts it, from a console folder first on the class path
     * with its console.xml: the saved site, no AlertCon polling, and the folder as the repository
     * folder of the sites; then, as run.sh has it, the pages of conf/console in the folder, the
     * install's config folder and the system property of the JMS client.
     */
    private static void startConsole(File folder, File installConfig) throws Exception
    {
        folder.mkdirs();
        copy(new File("conf/console").toPath(), folder.toPath());
        String consoleXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><iss><console>"
            + "<base><install value=\"" + folder.getPath() + "\"/>"
            + "<alertcon><active value=\"false\"/></alertcon></base>"
            + "<repository><location dir=\"" + folder.getPath() + File.separator + "\"/></repository>"
            + "<summary><portlets>" + portlets() + "</portlets></summary>"
            + "<login><site server=\"" + HOST + "\" port=\"" + REGISTRY_PORT + "\" ip=\"\" username=\"" + USER
            + "\" https-port=\"0\"/></login>"
            + "</console></iss>";
        OutputStream out = new FileOutputStream(new File(folder, AppController.CONSOLE_PROPERTIES));
        out.write(consoleXml.getBytes("UTF-8"));
        out.close();

        final ClassLoader loader = new URLClassLoader(new URL[] { folder.toURI().toURL(), installConfig.toURI().toURL() }, ConsoleTestSite.class.getClassLoader())
        {
            public URL getResource(String name)
            {
                URL url = findResource(name);
                return url != null ? url : super.getResource(name);
            }
        };
        Thread.currentThread().setContextClassLoader(loader);
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                Thread.currentThread().setContextClassLoader(loader);
            }
        });

        System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES", SERIALIZABLE_PACKAGES);
        FIPS.testAndSetup();
        ConsoleRemoteManager.initWorkerThread();
        ConfigBundle config = AppController.performConfigUpgrade();
        new ConfigXMLPatcher().patch(config, AppController.CONSOLE_PROPERTIES);
        console = new AppController(config, AppController.loadPropertiesFromClasspath(AppController.INTERNAL_PROPERTIES));
        console.run();
        waitFor("the main window", new Callable<Boolean>()
        {
            public Boolean call()
            {
                window = console.getActiveWindowController();
                return window != null && tree() != null;
            }
        });
    }

    /**
     * The summary portlets that init.xml offers, all selected.
     */
    private static String portlets() throws Exception
    {
        StringBuilder selected = new StringBuilder();
        org.jdom.Element available = new org.jdom.input.SAXBuilder().build(
            ConsoleTestSite.class.getClassLoader().getResource(AppController.INTERNAL_PROPERTIES))
            .getRootElement().getChild("console").getChild("summary").getChild("portlets");
        int ordinal = 0;
        for (Object portlet : available.getChildren("available"))
        {
            selected.append("<selected name=\"").append(((org.jdom.Element) portlet).getAttributeValue("name"))
                .append("\" ordinal=\"").append(ordinal++).append("\"/>");
        }
        return selected.toString();
    }

    /**
     * Connects to the saved site as the Object menu's connect does (the grouping tree's action on
     * the selected site node), then logs in through the login dialog it opens.
     */
    private static void logIn() throws Exception
    {
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                JTree tree = tree();
                TreeModel model = tree.getModel();
                ManagedObject siteNode = (ManagedObject) model.getChild(model.getRoot(), 0);
                tree.setSelectionPath(siteNode.getPathToRoot());
                site = ((net.talvomex.rssp.console.grouping.SiteNode) siteNode).getSiteMemento();
                return null;
            }
        });
        final JTree tree = tree();
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                tree.getActionMap().get("iss.menu.object.connect").actionPerformed(new ActionEvent(tree, 0, ""));
            }
        });
        final Dialog[] login = new Dialog[1];
        waitFor("the login dialog", new Callable<Boolean>()
        {
            public Boolean call()
            {
                for (Window window : Window.getWindows())
                {
                    if (window instanceof Dialog && window.isShowing() && find(window, JPasswordField.class) != null)
                    {
                        login[0] = (Dialog) window;
                    }
                }
                return login[0] != null && okButton(login[0]).isEnabled();
            }
        });
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                ((JPasswordField) find(login[0], JPasswordField.class)).setText(PASSWORD);
                okButton(login[0]).doClick();
                return null;
            }
        });
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!onEdt(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return !login[0].isShowing() && window.isAuthenticated(site);
            }
        }))
        {
            if (System.currentTimeMillis() > end)
            {
                fail("the login did not end: " + text(login[0]) + errorDialogs());
            }
            Thread.sleep(200);
        }
        String errors = errorDialogs();
        assertTrue(errors, errors.isEmpty());
    }

    /**
     * Opens a first-level view in the window's active tab as the View menu does, and waits until
     * its loading is done; a load that ends in an error dialog fails with the dialog's text.
     */
    static ContentController openView(final Class<? extends ContentControllerFactory> factory) throws Exception
    {
        final TabController tab = onEdt(new Callable<TabController>()
        {
            public TabController call()
            {
                return window.getActiveTabController();
            }
        });
        ContentController controller = onEdt(new Callable<ContentController>()
        {
            public ContentController call()
            {
                return tab.navigate(factory.getName());
            }
        });
        settle();
        return controller;
    }

    /**
     * Waits until no transaction of the active tab runs, then fails with the text of any error
     * dialog that shows.
     */
    static void settle() throws Exception
    {
        Thread.sleep(500);
        final TabController tab = onEdt(new Callable<TabController>()
        {
            public TabController call()
            {
                return window.getActiveTabController();
            }
        });
        waitFor("the view's loading", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return !tab.getCoordinator().areTransactionsRunning() || !errorDialogs().isEmpty();
            }
        });
        Thread.sleep(500);
        String errors = onEdt(new Callable<String>()
        {
            public String call()
            {
                return errorDialogs();
            }
        });
        assertTrue(errors, errors.isEmpty());
    }

    /**
     * The text of the dialogs that show besides the main window, which are then closed.
     */
    private static String errorDialogs()
    {
        StringBuilder errors = new StringBuilder();
        for (Window window : Window.getWindows())
        {
            if (window instanceof Dialog && window.isShowing())
            {
                errors.append(((Dialog) window).getTitle()).append(": ").append(text(window)).append('\n');
                window.dispose();
            }
        }
        return errors.toString();
    }

    static <T> T onEdt(final Callable<T> call) throws Exception
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            return call.call();
        }
        final List<T> result = new ArrayList<T>();
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    result.add(call.call());
                }
                catch (Exception e)
                {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null)
        {
            throw failure[0];
        }
        return result.get(0);
    }

    static void waitFor(String what, final Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!onEdt(condition))
        {
            if (System.currentTimeMillis() > end)
            {
                fail("waited in vain for " + what + "; dialogs: " + errorDialogs());
            }
            Thread.sleep(200);
        }
    }

    static JTree tree()
    {
        for (Window window : Window.getWindows())
        {
            if (window instanceof AppMainFrame && window.isShowing())
            {
                return (JTree) find(window, JTree.class);
            }
        }
        return null;
    }

    private static AbstractButton okButton(Container dialog)
    {
        for (Component button : findAll(dialog, AbstractButton.class))
        {
            if (I18nCommon.OK.getString().equals(((AbstractButton) button).getText()))
            {
                return (AbstractButton) button;
            }
        }
        throw new AssertionError("no OK button in " + text(dialog));
    }

    static Component find(Container container, Class<?> type)
    {
        List<Component> all = findAll(container, type);
        return all.isEmpty() ? null : all.get(0);
    }

    static List<Component> findAll(Container container, Class<?> type)
    {
        List<Component> found = new ArrayList<Component>();
        for (Component component : container.getComponents())
        {
            if (type.isInstance(component) && component.isShowing())
            {
                found.add(component);
            }
            if (component instanceof Container)
            {
                found.addAll(findAll((Container) component, type));
            }
        }
        return found;
    }

    private static String text(Container container)
    {
        StringBuilder text = new StringBuilder();
        for (Component component : findAll(container, Component.class))
        {
            if (component instanceof javax.swing.JLabel)
            {
                text.append(((javax.swing.JLabel) component).getText()).append(' ');
            }
            else if (component instanceof JTextComponent && !(component instanceof JPasswordField))
            {
                text.append(((JTextComponent) component).getText()).append(' ');
            }
        }
        return text.toString();
    }

    private static Process java(File dir, String cp, File log, String... args) throws IOException
    {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-Djava.library.path=" + System.getProperty("java.library.path"));
        command.add("-Djava.security.properties=" + new File("conf/java.security").getAbsolutePath());
        command.add("--add-opens");
        command.add("java.desktop/java.awt=ALL-UNNAMED");
        command.add("--add-exports");
        command.add("java.base/sun.security.action=ALL-UNNAMED");
        command.add("-cp");
        command.add(cp);
        for (String arg : args)
        {
            command.add(arg);
        }
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
            .redirectOutput(log).start();
    }

    private static void copy(Path from, Path to) throws IOException
    {
        try (Stream<Path> paths = Files.walk(from))
        {
            for (Path path : (Iterable<Path>) paths::iterator)
            {
                Path copy = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path))
                {
                    Files.createDirectories(copy);
                }
                else
                {
                    Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
                }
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
