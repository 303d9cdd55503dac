/*
 * Reads database settings from a properties file, then sets up the database and the JPA layer.
 * When an admin-user property is present, it creates one user group, adds each listed Windows
 * account to it, and grants the group every permission on the global ACL. The group, user and
 * grant writes share one transaction that is committed at the end. Any thrown error rolls that
 * transaction back and is rethrown, and the session and factory are closed on every exit path,
 * including the early returns.
 */
package net.talvomex.rssp.install;

import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;

import net.talvomex.rssp.db.ACLDAO;
import net.talvomex.rssp.db.DBProperties;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.UserDAO;
import net.talvomex.rssp.db.UserGroupDAO;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.acl.AclValue;
import net.talvomex.rssp.security.acl.DbPermission;
import net.talvomex.rssp.security.acl.GrantValue;
import net.talvomex.rssp.security.acl.PermissionMapper;
import net.talvomex.rssp.security.acl.PermissionMapperFactory;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.security.server.NTPrincipalModule;
import net.talvomex.rssp.security.server.NTUser;
import net.talvomex.rssp.security.server.SPLoginInterfaceException;

/**
 * Sets up the database connection and creates an admin user group whose
 * members get all permissions.
 */
public class SuperAdminInstall {

	/**
	 * Property whose value is a comma-separated list of account names; getAdminUsers splits it.
	 */
	private static final String SUPERADMINUSER = "iss.dev.superadminuser";
	/**
	 * Keys for the four JDBC settings handed to DBProperties; a missing key gives a null value.
	 */
	private static final String URL = "jdbcUrl";
	private static final String USER = "jdbcUser";
	private static final String PASSWORD = "jdbcPassword";
	private static final String DRIVER = "jdbcDriver";
	
	public static void main(String[] args) throws Throwable {    			
		try {
			
			// read in the properties file
			String propertyFileName = System.getProperty("dbinstaller.properties.file");
			System.out.println("Reading properties from " + propertyFileName);
	        // The name comes from the dbinstaller.properties.file system property and is looked up
	        // as a resource on the system class path, not as a plain file path.
	        InputStream is = ClassLoader.getSystemResourceAsStream(propertyFileName);
	        Properties props = new Properties();
	        props.load(is);
	        is.close();
	        DBProperties dbProps = DBProperties.createFromExternalValues(
	        		props.getProperty(URL),
	        		props.getProperty(USER),
	        		props.getProperty(PASSWORD),
	        		props.getProperty(DRIVER),
	        		false);
	        
			DBSManager.setup(dbProps);
	        JpaSessionManager.bootstrap();

	        
	        // Look for the super admin user property
			String superadminStr = props.getProperty(SUPERADMINUSER);
			// Without this property the run stops after the database setup and before any
			// transaction is opened, so nothing is written.
			if (superadminStr == null) {
				System.out.println("WARNING: No admin user property found; not setting up a super admin.");
				return;
			}
        	// Opens the transaction shared by the group, users and grant below; it is committed
        	// once at the end or rolled back in the catch.
        	JpaSessionManager.manageTransaction();

            // Create the admin user group
			UserGroup userGroup = UserGroupDAO.create("DevAdminGroup", "Admin group created during createdb");
			System.out.println("Created SP user group " + userGroup);

			// Set up users
			for (String superadmin : getAdminUsers(superadminStr)) {
				NTUser user = null;
                try {
	                // Only the first result is read, since exactly one name is passed. A name that
	                // comes back null or makes the check throw ends the whole run here, so later
	                // names, the permission grant and the commit are not reached.
	                user = NTPrincipalModule.checkNames(new String[] { superadmin })[0];
	                if (user == null) {
	                    System.out.println("WARNING: " + superadmin + " is not a valid Windows user; not setting up a super admin.");
	                    return;
	                }
                } catch (SPLoginInterfaceException spLoginEx) {
                	System.out.println("Error: " + superadmin + " is not a valid Windows user; not setting up a super admin." + spLoginEx.getMessage());
                    return;
                }

    			// Make the user a super admin
    			User dbUser = UserDAO.save(new User(user.getName(), user.getDomain(), user.getSID()));

    			UserGroupDAO.addMember(userGroup, dbUser);
    			System.out.println(dbUser + " added to " + userGroup);
			}
            
			// Grant the group all permissions
			PermissionMapper mapper = PermissionMapperFactory.create();
			// The mapper turns the two wildcard strings into a permission whose target and action
			// are copied onto the grant; the cast assumes a DbPermission comes back.
			DbPermission permission = (DbPermission) mapper.toPermission("<all permissions>", "<all actions>");
			AclValue acl = ACLDAO.getGlobal();
			GrantValue newGrant = new GrantValue(acl, userGroup, permission.getTarget(), permission.getAction());
            // The grant is persisted, then added to the global ACL's grant list, and the ACL is
            // merged before the single commit.
            JpaSessionManager.getEntityManager().persist(newGrant);
			acl.getGrants().add(newGrant);
			ACLDAO.merge(acl);
			JpaSessionManager.commitTransaction();
		} catch (Throwable t) {
			JpaSessionManager.rollbackTransaction();
			throw t;
		} finally {
			JpaSessionManager.closeSession();
			JpaSessionManager.closeFactory();
		}
	}
	
	/**
	 * StringTokenizer drops empty tokens but does not trim, so "a,,b" gives [a, b] while "a, b"
	 * gives [a, " b"] with the space kept.
	 */
	private static Collection<String> getAdminUsers(String s) {
		Collection<String> ret = new LinkedList<String>();
		StringTokenizer toker = new StringTokenizer(s, ",");
		while (toker.hasMoreTokens()) {
			ret.add(toker.nextToken());
		}
		return ret;
	}

}
