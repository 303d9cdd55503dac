package net.talvomex.rssp.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.talvomex.rssp.console.config.ConfigXMLBundle;
import net.talvomex.rssp.console.config.TimeFormatConfigElement;

/**
 * The console starts as SiteProtectorLoader console starts it, through AppController.main (with the
 * stand-in vendor providers of conf/java.security, as the build's test JVM has them), from a
 * console folder holding its console.xml with one saved site: the main window comes up with its
 * menu bar, and the site is in the grouping tree. main returns once the window is requested and
 * exits the VM only when the start fails (after a dialog), so it runs on a thread of its own.
 */
public class AppControllerStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void consoleOpensItsMainWindow() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());

        final File home = folder.newFolder("console");
        String consoleXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><iss><console>"
                + "<base><install value=\"" + home.getAbsolutePath() + "\"/>"
                + "<alertcon><active value=\"false\"/></alertcon></base>"
                + "<login><site server=\"localhost\" port=\"3998\" ip=\"\" username=\"spadmin\" https-port=\"0\"/></login>"
                + "</console></iss>";
        OutputStream out = new FileOutputStream(new File(home, AppController.CONSOLE_PROPERTIES));
        out.write(consoleXml.getBytes("UTF-8"));
        out.close();

        // The console folder comes first on the class path, where the config finder looks.
        final ClassLoader loader = new URLClassLoader(new URL[] { home.toURI().toURL() }, getClass().getClassLoader()) {
            public URL getResource(String name) {
                URL url = findResource(name);
                return url != null ? url : super.getResource(name);
            }
        };
        Thread start = new Thread("console start") {
            public void run() {
                AppController.main(new String[0]);
            }
        };
        start.setContextClassLoader(loader);
        start.setDaemon(true);
        start.start();

        final AppMainFrame[] window = new AppMainFrame[1];
        for (int i = 0; i < 600 && window[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Frame frame : Frame.getFrames()) {
                        if (frame instanceof AppMainFrame && frame.isShowing()) {
                            window[0] = (AppMainFrame) frame;
                        }
                    }
                }
            });
        }
        assertNotNull("the main window did not open", window[0]);

        final JMenuBar menuBar = window[0].getJMenuBar();
        assertNotNull(menuBar);
        final JTree[] tree = new JTree[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tree[0] = findTree(window[0].getContentPane());
            }
        });
        assertEquals(6, menuBar.getMenuCount());
        JMenu objectMenu = menuBar.getMenu(0);
        assertEquals(new AppMenuInfo("iss.menu.object").getName(), objectMenu.getText());
        JMenu newMenu = (JMenu) objectMenu.getMenuComponent(0);
        assertEquals(I18n.getInstance().getI18n("iss.menu.object.new.site"), newMenu.getItem(0).getText());

        assertNotNull("no grouping tree", tree[0]);
        TreeModel model = tree[0].getModel();
        assertEquals(1, model.getChildCount(model.getRoot()));
        assertTrue(model.getChild(model.getRoot(), 0).toString().contains("localhost"));
    }

    /**
     * The console.xml that run.sh gives a new console folder: once the console has read the time zone (which puts
     * base/time into it from the skeleton), Options, General still lists the time formats, the selected one among them.
     */
    @Test
    public void shippedConsoleXmlOffersTimeFormats() throws Exception {
        ConfigXMLBundle config = new ConfigXMLBundle();
        config.load(getClass().getResourceAsStream("/" + AppController.CONSOLE_PROPERTIES));
        config.getConfigProperty("/iss/console/base/time/@zone");
        TimeFormatConfigElement formats = (TimeFormatConfigElement) config.loadConfigElement(new TimeFormatConfigElement());
        assertTrue(formats.getFormatPatterns().contains(config.getConfigProperty("/iss/console/base/time/@format")));
    }

    private static JTree findTree(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTree && component.isShowing()) {
                return (JTree) component;
            }
            if (component instanceof Container) {
                JTree tree = findTree((Container) component);
                if (tree != null) {
                    return tree;
                }
            }
        }
        return null;
    }
}
