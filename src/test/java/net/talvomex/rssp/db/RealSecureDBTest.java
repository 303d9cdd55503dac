package net.talvomex.rssp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.persistence.EntityManager;

import net.talvomex.rssp.ccengine.applicationdata.DeploymentManager;
import net.talvomex.rssp.entity.Dns;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupSummaryMemento;
import net.talvomex.rssp.entity.NetworkInterface;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.install.DBInstaller;
import net.talvomex.rssp.install.TestDBConnection;
import net.talvomex.rssp.security.principal.NTGroup;
import net.talvomex.rssp.server.database.GroupHandler;
import net.talvomex.rssp.utils.Pair;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database of the server on the local MariaDB: DBInstaller creates it from the shipped scripts
 * (databaseinstall.properties, with a database of the test's own, rssp_db_test, in place of RealSecureDB);
 * the site attributes, the group tree and its summary, the notification settings read and written on it, and
 * TestDBConnection reports on the login of databaseinstall.properties.
 */
public class RealSecureDBTest {

    private static final String DATABASE = "rssp_db_test";

    private static Properties install = new Properties();

    @BeforeClass
    public static void createDatabase() throws Exception {
        // DBInstaller reads its properties and scripts from its working directory and ends with System.exit
        File dir = new File(DBInstaller.class.getClassLoader().getResource("databaseinstall.properties").toURI()).getParentFile();
        FileInputStream is = new FileInputStream(new File(dir, "databaseinstall.properties"));
        install.load(is);
        is.close();
        install.setProperty("jdbcUrl", install.getProperty("jdbcUrl").replace("RealSecureDB", DATABASE));
        install.setProperty("database", DATABASE);
        File properties = File.createTempFile("db-test-install", ".properties");
        properties.deleteOnExit();
        FileOutputStream os = new FileOutputStream(properties);
        install.store(os, null);
        os.close();
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Ddbinstaller.properties.file=" + properties,
                DBInstaller.class.getName());
        pb.directory(dir).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT);
        assertEquals("DBInstaller exit status", 0, pb.start().waitFor());

        DBSManager.setup(DBProperties.createFromExternalValues(install.getProperty("jdbcUrl"),
                install.getProperty("jdbcUser"), install.getProperty("jdbcPassword"),
                install.getProperty("jdbcDriver"), false));
        JpaSessionManager.bootstrap();
    }

    @AfterClass
    public static void close() {
        JpaSessionManager.closeFactory();
    }

    @Test
    public void secondarySiteFlagIsStoredAndReadBack() throws Exception {
        VersionDAO.setAsSecondarySite(false);
        boolean found = false;
        for (Pair pair : VersionDAO.getAllVersionEntries()) {
            found |= VersionDAO.IS_SECONDARY_SITE.equals(pair.getFirst()) && "false".equals(pair.getSecond());
        }
        assertTrue(found);
        assertTrue(!VersionDAO.isSecondarySite());
    }

    @Test
    public void groupTreeAndSummary() throws Exception {
        // a subgroup of the Site group with one host and its agent
        Connection connection = DBSManager.getConnection();
        int groupId = insert(connection, "INSERT INTO Groups (GroupName, ParentGroupID, GroupViewID) VALUES (?, 1, 1)", "Servers");
        int hostId = insert(connection, "INSERT INTO NetworkInterface (IPV4Address, IPV4Nbr) VALUES (?, 167772170)", "10.0.0.10");
        PreparedStatement statement = connection.prepareStatement("INSERT INTO GroupHostLinks (GroupID, NetworkInterfaceID) VALUES (?, ?)");
        statement.setInt(1, groupId);
        statement.setInt(2, hostId);
        statement.executeUpdate();
        statement.close();
        statement = connection.prepareStatement("INSERT INTO Component (sensorName, RoleID, status, NetworkInterfaceID) VALUES (?, 7, 7, ?)");
        statement.setString(1, "server sensor");
        statement.setInt(2, hostId);
        statement.executeUpdate();
        statement.close();
        connection.close();

        GroupHandler handler = new GroupHandler(install.getProperty("jdbcUser"), install.getProperty("jdbcPassword"), null);
        Tree tree = handler.readGroupTree((User) null);
        Group site = tree.get(Integer.valueOf(1));
        assertEquals("Site", site.getName());
        Group servers = tree.get(Integer.valueOf(groupId));
        assertEquals("Servers", servers.getName());
        assertEquals(1, servers.getHostCount().intValue());

        GroupSummaryMemento summary = handler.getGroupSummaryFor(site, true, null);
        assertEquals("Site", summary.getGroupName());
        assertEquals(1, summary.getHostCount().intValue());
        assertEquals(1, summary.getActiveSensors().intValue());
        assertEquals(0, handler.getGroupSummaryFor(site, false, null).getHostCount().intValue());
    }

    /**
     * The auto-grouping job puts a host that matches a group's rule into the group (the five-argument
     * Iss_AddGroupHostLinks) and gets the agents on it whose role has the group's policy, to apply it.
     */
    @Test
    public void autoGroupingLinksTheHostAndGetsItsAgentsPolicy() throws Exception {
        Connection connection = DBSManager.getConnection();
        int groupId = insert(connection, "INSERT INTO Groups (GroupName, GroupViewID) VALUES (?, 2)", "Auto");
        HostDAO added = new HostDAO("10.0.0.11");
        added.setHostIPNbr("10.0.0.11");
        added.add();
        int hostId = added.getHostID();
        int agentId = insert(connection, "INSERT INTO Component (sensorName, RoleID, status, NetworkInterfaceID) VALUES (?, 7, 7, " + hostId + ")", "agent");
        PreparedStatement statement = connection.prepareStatement("INSERT INTO GroupPolicy (GroupID, RoleID, PolicyID) VALUES (?, 7, 5)");
        statement.setInt(1, groupId);
        statement.executeUpdate();
        statement.close();
        connection.close();

        UngroupedHostsDAO host = new UngroupedHostsDAO();
        host.setHostID(hostId);
        Vector policies = host.GroupHost(groupId, 0);
        assertEquals(1, policies.size());
        assertEquals(agentId, ((SensorPolicyDAO) policies.get(0)).getComponentID());
        assertEquals(5, ((SensorPolicyDAO) policies.get(0)).getPolicyID());
        connection = DBSManager.getConnection();
        statement = connection.prepareStatement("SELECT GroupID FROM GroupHostLinks WHERE NetworkInterfaceID = ?");
        statement.setInt(1, hostId);
        ResultSet links = statement.executeQuery();
        assertTrue(links.next());
        assertEquals(groupId, links.getInt(1));
        connection.close();
    }

    /** The settings of a group, once stored, are cleared by a null document. */
    @Test
    public void groupSettingsCleared() throws Exception {
        GroupHandler handler = new GroupHandler(install.getProperty("jdbcUser"), install.getProperty("jdbcPassword"), null);
        Group site = handler.readGroupTree((User) null).get(Integer.valueOf(1));
        handler.setGroupSettings(site, new byte[] {1, 2}, Integer.valueOf(3), "urn:settings", "1.0");
        assertEquals(2, handler.getGroupSettings(site).length);
        handler.setGroupSettings(site, null, null, null, null);
        assertEquals(null, handler.getGroupSettings(site));
    }

    /** The sensor controller's deployment manager takes the site's address from Sites. */
    @Test
    public void deploymentManagerReadsTheSiteAddress() throws Exception {
        Connection connection = DBSManager.getConnection();
        PreparedStatement statement = connection.prepareStatement("UPDATE Site SET IPLookup = ? WHERE SiteID = 1");
        statement.setString(1, "192.0.2.1");
        statement.executeUpdate();
        statement.close();
        connection.close();
        assertEquals("192.0.2.1", new DeploymentManager().getSiteIpAddress());
    }

    /** A query across a host's DNS name (a ManyToOne field) finds the host's DNS entry. */
    @Test
    public void queryAcrossAFieldFindsItsValue() throws Exception {
        Connection connection = DBSManager.getConnection();
        int dnsId = insert(connection, "INSERT INTO DNS (DNSName) VALUES (?)", "www.example.com");
        connection.close();
        EntityManager em = JpaSessionManager.getEntityManager();
        NetworkInterface nic = new NetworkInterface();
        nic.setDns(em.find(Dns.class, Integer.valueOf(dnsId)));
        List found = QuickQuery.across(nic, "dns").toQuery(em).getResultList();
        JpaSessionManager.closeSession();
        assertEquals(Arrays.asList(nic.getDns()), found);
    }

    private static int insert(Connection connection, String sql, String value) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        statement.setString(1, value);
        statement.executeUpdate();
        ResultSet keys = statement.getGeneratedKeys();
        assertTrue(keys.next());
        int id = keys.getInt(1);
        statement.close();
        return id;
    }

    /** A group SID that the logon lists twice resolves to one new NT group, stored once. */
    @Test
    public void ntGroupSidListedTwiceIsCreatedOnce() throws Exception {
        String sid = "S-1-5-21-1004336348-1177238915-682003330-1105";
        List<NTGroup> groups = NTGroupDAO.resolveSIDs(Arrays.asList(sid, sid));
        JpaSessionManager.closeSession();
        assertEquals(2, groups.size());
        assertSame(groups.get(0), groups.get(1));
        Connection connection = DBSManager.getConnection();
        PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM NTGroup WHERE sID = ?");
        statement.setString(1, sid);
        ResultSet count = statement.executeQuery();
        assertTrue(count.next());
        assertEquals(1, count.getInt(1));
        connection.close();
    }

    /**
     * A text log export row whose last column is a DATETIME (display size 19, so a 23-character row): the
     * timestamp's text is two characters longer and fills the row to its end, and the row is kept as written.
     */
    @Test
    public void textExportRowEndingInALongLastValue() {
        StringBuffer row = new StringBuffer(String.format("%23s", ""));
        DBAccessManager.overWrite(row, 2, true, "2026-12-14 03:51:07.0");
        assertEquals("  2026-12-14 03:51:07.0", row.toString());
    }

    @Test
    public void notificationEmailAddressesAreStoredAndReplaced() throws Exception {
        SiteNotificationHandler handler = new SiteNotificationHandler();
        handler.setEmailAddresses("admin@example.com");
        assertEquals("admin@example.com", handler.getEmailAddresses());
        handler.setEmailAddresses("other@example.com");
        assertEquals("other@example.com", handler.getEmailAddresses());
    }

    @Test
    public void testDBConnectionReportsSuccessOnlyWithTheRightPassword() throws Exception {
        File log = File.createTempFile("testdbconnection", ".log");
        String url = install.getProperty("jdbcUrl");
        String driver = install.getProperty("jdbcDriver");

        TestDBConnection.main(new String[] { log.getPath(), url, driver, install.getProperty("jdbcUser"), install.getProperty("jdbcPassword") });
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("result: SUCCESS."));

        TestDBConnection.main(new String[] { log.getPath(), url, driver, install.getProperty("jdbcUser"), "wrong" });
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("result: Failed."));
        log.delete();
    }
}
