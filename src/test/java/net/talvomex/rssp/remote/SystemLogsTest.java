package net.talvomex.rssp.remote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.server.AppServerTestCase;

import org.junit.Test;

/**
 * The database reports of Tools > Download system logs: FolderSyncToolPanel fetches each report of its dbLogMap
 * with CommandBroker.downloadDatabaseLog in the format the panel selects (TEXT), after the PasswordAuthenticator
 * login.
 */
public class SystemLogsTest extends AppServerTestCase
{
    /** The server-side names of FolderSyncToolPanel.loadExternalLogSettings' dbLogMap. */
    private static final String[] DB_LOGS = { "iss_DBSI_Assets", "iss_DBSI_Desktop", "iss_DBSI_EventSummary",
        "iss_DBSI_Licence", "iss_DBSI_Locks", "iss_DBSI_LoginSPID", "iss_DBSI_Main", "iss_DBSI_Maintanance",
        "iss_DBSI_MaintananceLog", "iss_DBSI_Permissions", "iss_DBSI_Policy", "iss_DBSI_Registry",
        "iss_DBSI_SQLAgent", "iss_DBSI_SQLDiagUtility", "iss_DBSI_Schedule", "iss_DBSI_SensorDetail",
        "iss_DBSI_SensorGroup", "iss_DBSI_SiteFilters", "iss_DBSI_TSQLs", "iss_DBSI_Top25" };

    /**
     * Every database report comes back as text tables: each begins with its column labels over a divider, and
     * the reports on the server itself (Main, TSQLs) hold its database and the report procedures.
     */
    @Test
    public void everyDatabaseReportDownloads() throws Exception
    {
        ConsoleRemoteManager admin = login(SUPER_ADMIN, SUPER_ADMIN_PASSWORD);
        try
        {
            CommandBroker broker = (CommandBroker) admin.getRemoteObject(CommandBroker.class);
            for (int i = 0; i < DB_LOGS.length; i++)
            {
                ArrayList log = broker.downloadDatabaseLog(DB_LOGS[i], "TEXT");
                assertFalse(DB_LOGS[i], log.isEmpty());
                String first = log.get(0).toString();
                assertTrue(DB_LOGS[i] + ": " + first, first.contains("\n---"));
                if (DB_LOGS[i].equals("iss_DBSI_Main"))
                {
                    assertTrue(first, first.contains(DATABASE));
                }
                if (DB_LOGS[i].equals("iss_DBSI_TSQLs"))
                {
                    assertTrue(first, first.contains("iss_DBSI_Top25"));
                }
            }
        }
        finally
        {
            admin.logout();
        }
    }
}
