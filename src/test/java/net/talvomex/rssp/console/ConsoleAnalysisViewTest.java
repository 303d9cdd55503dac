package net.talvomex.rssp.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import net.talvomex.rssp.console.agent.AgentContentControllerFactory;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.analysis.AnalysisContentControllerFactory;
import net.talvomex.rssp.console.analysis.AnalysisViewLoadWorker;
import net.talvomex.rssp.console.analysis.BaselineTableCellRenderer;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewWriter;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.security.MessageDigestHashGenerator;
import net.talvomex.rssp.server.AppServerTestCase;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's Analysis view after the console has logged in to its site (ConsoleTestSite): it
 * opens with the default view (Event Analysis - Event Name) on the site group and lists an event
 * that an agent of the group saw, as the event store holds it; a saved view loads on the group; the
 * Agents view lists that agent.
 */
public class ConsoleAnalysisViewTest
{
    private static final String DATABASE = "rssp_console_test";
    private static final String TAG = "Console_Test_Event";

    @BeforeClass
    public static void start() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        ConsoleTestSite.start();
        // a host of the group Site with an agent, and an event of today that the agent saw on it
        AppServerTestCase.execute(DATABASE, new Object[] { TAG },
            "INSERT INTO NetworkInterface (NetworkInterfaceID, IPV4Address, IPV4Nbr) VALUES (1001, '10.7.7.7', 168232711)",
            "INSERT INTO GroupHostLinks (GroupID, NetworkInterfaceID) VALUES (1, 1001)",
            "INSERT INTO Component (ComponentID, GUID, RoleID, sensorName, version, NetworkInterfaceID, status)"
                + " VALUES (1001, 'C0A5013E-0000-0000-0000-000000001001', 101, 'console-agent', '1.1', 1001, 0)",
            "INSERT INTO SecurityChecks (SecChkID, TagName, ChkBriefDesc) VALUES (1001, ?, 'an event of the test')",
            "INSERT INTO Observances (ObservanceType, ObservanceTime, SensorID, SourceID, TargetID, SecChkID, SeverityID,"
                + " ObservanceCount) VALUES (1, UTC_TIMESTAMP(), 1001, 1001, 1001, 1001, 2, 7)");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        ConsoleTestSite.stop();
    }

    @Test
    public void opensWithTheDefaultViewAndListsAnEvent() throws Exception
    {
        // the view shows in the grouping tree's right-hand side
        final AnalysisContentController controller = (AnalysisContentController) ((GenericTreeController)
            ConsoleTestSite.openView(AnalysisContentControllerFactory.class)).getContentController();
        selectSite();
        ConsoleTestSite.waitFor("the event", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return tableText().contains(TAG);
            }
        });
        assertEquals("iss.analysis.view.eventAnalysisEventName", ConsoleTestSite.onEdt(new Callable<String>()
        {
            public String call()
            {
                return controller.getCurrentAnalysisView().getName();
            }
        }));
        String row = tableText().split(TAG)[1].split("\n")[0];
        assertTrue(row, row.contains("an event of the test") && row.contains(" 7 "));
    }

    @Test
    public void loadsASavedViewOnTheSelectedGroup() throws Exception
    {
        final AnalysisContentController controller = (AnalysisContentController) ((GenericTreeController)
            ConsoleTestSite.openView(AnalysisContentControllerFactory.class)).getContentController();
        selectSite();
        // Save View writes the view with its group, Load View reads it back from the file
        final File file = File.createTempFile("console-test", ".analysis");
        file.deleteOnExit();
        new XMLPersistenceViewWriter().write(controller.getPersistenceView(), file);
        ConsoleTestSite.onEdt(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                controller.loadView(AnalysisViewLoadWorker.forceLoad(file.getPath(),
                    controller.getPersistenceView().getAllColumns()));
                return null;
            }
        });
        ConsoleTestSite.settle();
        assertEquals("Site", controller.getPersistenceView().getManagedObject().toString());
    }

    @Test
    public void agentsGridShowsTheAgentUnderItsColumns() throws Exception
    {
        ConsoleTestSite.openView(AgentContentControllerFactory.class);
        selectSite();
        // every cell of the row is read, and the version shows under its heading
        ConsoleTestSite.waitFor("the agent", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return tableText().contains("console-agent");
            }
        });
        assertEquals("1.1", ConsoleTestSite.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                String version = I18n.getInstance().getI18n("iss.agent.column.Version");
                for (Component component : ConsoleTestSite.findAll((Container) ConsoleTestSite.window.getMainWindow(), JTable.class))
                {
                    JTable table = (JTable) component;
                    for (int column = 0; column < table.getColumnCount(); column++)
                    {
                        if (version.equals(table.getColumnName(column)) && table.getRowCount() > 0)
                        {
                            return table.getValueAt(0, column);
                        }
                    }
                }
                return null;
            }
        }));
    }

    @Test
    public void aNumberCellWithNoValueShowsEmpty() throws Exception
    {
        assertEquals("", ConsoleTestSite.onEdt(new Callable<String>()
        {
            public String call()
            {
                BaselineTableCellRenderer renderer = new BaselineTableCellRenderer(Locale.US);
                renderer.getTableCellRendererComponent(new JTable(1, 1), null, false, false, 0, 0);
                return renderer.getText();
            }
        }));
    }

    @Test
    public void aBaselineRowHashIsTheWholeDigestInHex() throws Exception
    {
        // the key TableRowHashGenerator gives a row whose static columns are all empty
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MessageDigestHashGenerator.getHash(MessageDigest.getInstance("MD5")));
    }

    /**
     * Selects the group Site in the active view's grouping tree.
     */
    private static void selectSite() throws Exception
    {
        ConsoleTestSite.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                JTree tree = ConsoleTestSite.tree();
                TreeModel model = tree.getModel();
                Object site = model.getChild(model.getRoot(), 0);
                for (int i = 0; i < model.getChildCount(site); i++)
                {
                    if ("Site".equals(model.getChild(site, i).toString()))
                    {
                        tree.setSelectionPath(((ManagedObject) model.getChild(site, i)).getPathToRoot());
                    }
                }
                return null;
            }
        });
        ConsoleTestSite.settle();
    }

    /**
     * The text of the rows of the tables the main window shows.
     */
    private static String tableText()
    {
        StringBuilder text = new StringBuilder();
        for (Component component : ConsoleTestSite.findAll((Container) ConsoleTestSite.window.getMainWindow(), JTable.class))
        {
            JTable table = (JTable) component;
            for (int row = 0; row < table.getRowCount(); row++)
            {
                for (int column = 0; column < table.getColumnCount(); column++)
                {
                    text.append(table.getValueAt(row, column)).append(' ');
                }
                text.append('\n');
            }
        }
        return text.toString();
    }
}
