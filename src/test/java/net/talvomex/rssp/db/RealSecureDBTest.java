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
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.install.DBInstaller;
import net.talvomex.rssp.install.TestDBConnection;
import net.talvomex.rssp.security.acl.AclValue;
import net.talvomex.rssp.security.acl.DbPermission;
import net.talvomex.rssp.security.acl.GrantValue;
import net.talvomex.rssp.security.acl.PermissionMapperFactory;
import net.talvomex.rssp.security.principal.UserGroup;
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
        assertEquals(1, ACLDAO.getGlobal().getGrants().size());
        JpaSessionManager.closeSession();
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
