package net.talvomex.rssp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupSummaryMemento;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.install.DBInstaller;
import net.talvomex.rssp.install.TestDBConnection;
import net.talvomex.rssp.security.acl.AclValue;
import net.talvomex.rssp.security.acl.DbPermission;
import net.talvomex.rssp.security.acl.GrantValue;
import net.talvomex.rssp.security.acl.PermissionMapperFactory;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.server.database.GroupHandler;
import net.talvomex.rssp.server.database.SiteRangeHandler;
import net.talvomex.rssp.utils.Pair;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RealSecureDB on the local MariaDB: DBInstaller creates it from the shipped scripts (databaseinstall.properties),
 * then the database calls of the application server's start run against it, and TestDBConnection reports on the
 * login of databaseinstall.properties.
 */
public class RealSecureDBTest {

    private static Properties install = new Properties();

    @BeforeClass
    public static void createDatabase() throws Exception {
        // DBInstaller reads its properties and scripts from its working directory and ends with System.exit
        File dir = new File(DBInstaller.class.getClassLoader().getResource("databaseinstall.properties").toURI()).getParentFile();
        FileInputStream is = new FileInputStream(new File(dir, "databaseinstall.properties"));
        install.load(is);
        is.close();
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), DBInstaller.class.getName());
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
    public void appServerStartCalls() throws Exception {
        // PersistenceStartup's test query
        Connection connection = DBSManager.getConnection();
        Statement statement = connection.createStatement();
        ResultSet rs = statement.executeQuery("select @@version");
        assertTrue(rs.next());
        rs.close();
        statement.close();
        connection.close();

        // the site attributes
        VersionDAO.setAsSecondarySite(false);
        boolean found = false;
        for (Pair pair : VersionDAO.getAllVersionEntries()) {
            found |= VersionDAO.IS_SECONDARY_SITE.equals(pair.getFirst()) && "false".equals(pair.getSecond());
        }
        assertTrue(found);
        assertTrue(!VersionDAO.isSecondarySite());

        // an audit trail row, called as AuditManager calls it (the new id comes back in the OUT parameter)
        ArrayList args = new ArrayList();
        args.add(new CallableStatementArgument(Types.VARCHAR, "test"));
        args.add(new CallableStatementArgument(Types.TIMESTAMP, new Timestamp(System.currentTimeMillis()), TimeZone.getTimeZone("GMT")));
        args.add(new CallableStatementArgument(Types.INTEGER, Integer.valueOf(1)));
        args.add(new CallableStatementArgument(Types.INTEGER, null, true));
        CallableStatementOption addAuditTrail = new CallableStatementOption("iss_AddAuditTrail", args);
        DBAccessManager.executeUpdate(addAuditTrail);
        assertTrue(((Integer) addAuditTrail.getOutputValues().get(0)).intValue() > 0);

        // the site ranges of the group tree
        SiteRangeHandler siteRanges = new SiteRangeHandler(install.getProperty("jdbcUser"), install.getProperty("jdbcPassword"));
        SiteRangeItem range = new SiteRangeItem(BigInteger.valueOf(0x0A000000L), BigInteger.valueOf(0x0A0000FFL));
        siteRanges.write(range);
        assertNotNull(range.getId());
        Map all = siteRanges.readAll();
        assertEquals(1, all.size());
        assertTrue(all.containsKey(range.getId()));
        siteRanges.delete(range);
        assertTrue(!siteRanges.readAll().containsKey(range.getId()));

        // what SuperAdminInstall does: a user group granted every permission on the global ACL
        JpaSessionManager.manageTransaction();
        try {
            UserGroup group = UserGroupDAO.create("DevAdminGroup", "Admin group created during createdb");
            DbPermission permission = (DbPermission) PermissionMapperFactory.create().toPermission("<all permissions>", "<all actions>");
            assertNotNull(permission);
            AclValue acl = ACLDAO.getGlobal();
            GrantValue grant = new GrantValue(acl, group, permission.getTarget(), permission.getAction());
            JpaSessionManager.getEntityManager().persist(grant);
            acl.getGrants().add(grant);
            ACLDAO.merge(acl);
            JpaSessionManager.commitTransaction();
        } finally {
            JpaSessionManager.closeSession();
        }
        List<UserGroup> groups = UserGroupDAO.getAll();
        assertEquals(1, groups.size());
        // the seeded grant of the internal system user, and the new one
        assertEquals(2, ACLDAO.getGlobal().getGrants().size());
        assertNotNull(UserDAO.findBySID("Internal system use only"));
        JpaSessionManager.closeSession();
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

    @Test
    public void notificationConfig() throws Exception {
        SiteNotificationHandler handler = new SiteNotificationHandler();
        handler.setEmailAddresses("admin@example.com");
        assertEquals("admin@example.com", handler.getEmailAddresses());
        handler.setEmailAddresses("other@example.com");
        assertEquals("other@example.com", handler.getEmailAddresses());
    }

    @Test
    public void testDBConnection() throws Exception {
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
