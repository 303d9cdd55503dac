/*
 * Holds the SQL Server statements the migration runs, as string constants with no logic of their
 * own. Some are whole batches or stored-procedure definitions, some are JDBC call escapes whose ?
 * placeholders the caller binds, and a few stop mid-statement so the caller must append a value or
 * file list first. Several depend on order: drop an old procedure before creating it, restrict
 * access before detaching, and run database-scoped scripts only once the database is attached and
 * current.
 */
package net.talvomex.rssp.migration;

/**
 * Only the last two constants are public; the rest are readable only within this package or by
 * subclasses.
 */
public class Scripts 
{
	/** 
	 * This query returns the SQL and NT logins that have database access, joined from the syslogins and sysusers tables. 
	 * It does not include the 5 system logins (dbo, guest, issapp, rpdmlogin, sa).
	 */
	protected static final String GET_LOGINS = " select l.name, CONVERT(VARBINARY(255),l.password), u.isntuser from sysusers u, master..syslogins l\n" +
	"where l.sid = u.sid and (u.issqluser = 1 OR u.isntuser = 1) and u.hasdbaccess = 1 and l.name NOT IN ('dbo', 'guest', 'issapp', 'rpdmlogin', 'sa')";
	
	/**
	 * Query to test if current login has sysadmin fixed server role 
	 */
	protected static final String ISS_SYSADMIN = "SELECT IS_SRVROLEMEMBER('sysadmin')";
	
	/**
	* iss_Migration_Login_Add - Migration script to add logins.  
	* @param user - username of login desired 
	* @param pass - encrypted password of the user desired 
	* @param isntuser - 1 if the user is an NT user, 0 otherwise 
	*/
	protected static final String ISS_MIGRATION_LOGIN_ADD = "{call iss_Migration_Login_Add (?,?,?)}";
	/**
	 * Removes an existing copy of the login-add procedure so the CREATE that follows doesn't fail
	 * on a duplicate object; it has to run as its own batch before that CREATE, since CREATE
	 * PROCEDURE must start a batch.
	 */
	protected static final String ISS_MIGRATION_CHECK_LOGIN_ADD =	"IF OBJECT_ID('iss_Migration_Login_Add') IS NOT NULL DROP PROCEDURE dbo.iss_Migration_Login_Add";
	protected static final String CREATE_ISS_MIGRATION_LOGIN_ADD = "CREATE PROCEDURE dbo.iss_Migration_Login_Add\n" +
		"	@user		sysname,		-- Username/login to add\n" +
		"	@pass		sysname,		-- Encrypted password hash of new user/login\n" +
		"	@isntuser	tinyint = null,	-- 1 if this is an NT (Windows Auth) user, otherwise 0\n" +
		"	@upgrade	tinyint = null		-- 1 if upgrading from 2000 to 2005, otherwise 0\n" +
		"	\n" +
		"AS\n" +
		"-- Copyright (c) 1994-2007 Acme Widget Corp. All rights reserved worldwide.\n" +
		"DECLARE @SaveErrNbr int, @SaveRowCnt int, @FirstError int, @RetVal int, @procname sysname, @ErrMsg nvarchar(510)\n" +
		"SELECT @procname = OBJECT_NAME(@@ProcID)\n" +
		"SET NOCOUNT ON\n" +
		"-- iss_error error-number, severity, proc-name, relates-to-errorid, raise-params, errorid (OUT)\n" +
		"\n" +
		"DECLARE @opt_string		varchar(50)\n" +
		"\n" +
		"SELECT @opt_string =\n" +
		"	CASE \n" +
		"		WHEN @upgrade = 1 THEN 'skip_encryption_old'\n" +
		"		ELSE 'skip_encryption'\n" +
		"	END\n" +
		"\n" +
		"IF( @isntuser = 1 )\n" +
		"	BEGIN\n" +
		"	EXEC @RetVal = sp_grantlogin \n" +
		"		@user\n" +
		"	IF @RetVal <> 0\n" +
		"		BEGIN\n" +
		"		IF @@TRANCOUNT > 0 ROLLBACK TRAN\n" +
		"		EXEC iss_error 55001, 4, @ProcName, null, 'sp_addlogin', null\n" +
		"		RETURN(1)\n" +
		"		END\n" +
		"	END\n" +
		"ELSE\n" +
		"	BEGIN\n" +
		"	EXEC @RetVal = sp_addlogin \n" +
		"		@user, \n" +
		"		@pass, \n" +
		"		master, \n" +
		"		NULL, \n" +
		"		NULL, \n" +
		"		@opt_string	\n" +
		"	IF @RetVal <> 0\n" +
		"		BEGIN\n" +
		"		IF @@TRANCOUNT > 0 ROLLBACK TRAN\n" +
		"		EXEC iss_error 55001, 4, @ProcName, null, 'sp_addlogin', null\n" +
		"		RETURN(1)\n" +
		"		END	\n" +
		"	END\n" +
		"\n" +
		"RETURN(0)";


	/**
	 * Sets RESTRICTED_USER rather than SINGLE_USER, so only privileged roles may stay connected,
	 * and WITH ROLLBACK IMMEDIATE rolls back and drops other sessions at once instead of waiting.
	 * sp_detach_db fails while the database is in use, so this runs before the detach.
	 */
	protected static final String ISS_MIGRATION_SET_SINGLE_USER = "alter database RealSecureDB set RESTRICTED_USER with rollback immediate";
	/**
	 * Detaches the database from the instance, leaving its files on disk; the text matches the
	 * second entry of Query.DETACH_DATABASE.
	 */
	protected static final String ISS_MIGRATION_DETACH_DATABASE = "sp_detach_db 'RealSecureDB'";
	/**
	 * Reopens the database to all users and undoes the restriction set before the detach.
	 */
	protected static final String ISS_MIGRATION_SET_MULTI_USER = "alter database RealSecureDB set MULTI_USER";
	/**
	 * Stops after the keyword ON, so it can't run as is; the caller has to append the file
	 * specifications.
	 */
	protected static final String ISS_MIGRATION_ATTACH_DATABASE = "CREATE DATABASE RealSecureDB \n" + "ON ";

	/**
	 * sp_changedbowner acts on the current database, so this must run while connected to the
	 * attached database; sa becomes its owner.
	 */
	protected static final String ISS_MIGRATION_CHANGE_OWNER = "exec sp_changedbowner sa";
	/**
	 * Runs inside the attached database because it reads its sysusers. The first cursor builds one
	 * statement per SQL user with access, skipping dbo, guest, sa and INFORMATION_SCHEMA; user u1
	 * gives exec sp_change_users_login 'update_one', 'u1', 'u1', which relinks the user to the
	 * same-named login by SID. The second cursor handles logins named like EventCollector_% or
	 * AgentManager_% that have no user with their SID. Each gets database access plus
	 * db_datareader, db_datawriter and issapplication. In LIKE the underscore is itself a
	 * one-character wildcard.
	 */
	protected static final String ISS_MIGRATION_REASSOCIATE_LOGINS = 	"-- Automatically fix SQL users (reassociate orphaned users with logins)\n" +
			"DECLARE @sql NVARCHAR(4000)\n" +
			"\n" +
			"DECLARE curSQL CURSOR FOR\n" +
			"SELECT 'exec sp_change_users_login ''update_one'', ''' + name + ''', ' + '''' + name + ''''\n" +
			"FROM sysusers\n" +
			"WHERE issqluser = 1 AND hasdbaccess = 1 AND name NOT IN ('dbo', 'guest', 'sa', 'INFORMATION_SCHEMA')\n" +
			"\n" +
			"OPEN curSQL\n" +
			"\n" +
			"FETCH curSQL\n" +
			"INTO @sql\n" +
			"\n" +
			"WHILE @@FETCH_STATUS = 0\n" +
			"BEGIN\n" +
			"	EXEC( @sql )\n" +
			"	FETCH curSQL INTO @sql\n" +
			"END\n" +
			"\n" +
			"CLOSE curSQL\n" +
			"DEALLOCATE curSQL\n" +
			"\n" +
			"DECLARE c2 CURSOR FOR\n" +
			"SELECT 'exec sp_grantdbaccess ''' + l.name + ''';' \n" +
			"	+ ' exec sp_addrolemember ''db_datareader'', ''' + l.name \n" +
			"	+ '''; exec sp_addrolemember ''db_datawriter'', ''' + l.name\n" +
			"	+ '''; exec sp_addrolemember ''issapplication'', ''' + l.name + ''';'\n" +
			"FROM master..syslogins l\n" +
			"WHERE (name LIKE 'EventCollector_%' OR name LIKE 'AgentManager_%')\n" +
			"AND NOT EXISTS (SELECT 1 FROM sysusers u WHERE u.sid = l.sid)\n" +
			"\n" +
			"OPEN c2\n" +
			"FETCH c2\n" +
			"INTO @sql\n" +
			"\n" +
			"WHILE @@FETCH_STATUS = 0\n" +
			"BEGIN\n" +
			"	EXEC( @sql )\n" +
			"	FETCH c2 INTO @sql\n" +
			"END\n" +
			"\n" +
			"CLOSE c2\n" +
			"DEALLOCATE c2";
    
	/**
	 * Bare procedure name; with no argument appended, sp_helplogins reports every login.
	 */
	protected static final String ISS_MIGRATION_GET_ALL_LOGINS = "SP_HelpLogins";
	/**
	 * Bare procedure name; the login to drop must be appended or bound by the caller.
	 */
	protected static final String ISS_MIGRATION_DROP_LOGIN = "SP_DropLogin";

	/**
	 * Turns on cross-database ownership chaining for the database; the text matches
	 * Query.TURN_ON_DB_CHAINING, including the leading space.
	 */
	protected static final String ISS_MIGRATION_TURNON_DB_CHAINING = " sp_dboption 'RealSecureDB', 'DB Chaining', 'on'";
	/**
	 * sp_helpfile describes the files of the current database, so the result depends on which
	 * database the connection is using.
	 */
	protected static final String ISS_MIGRATION_GET_DB_FILENAMES = "sp_helpfile";
	/**
	 * sysfiles.size counts 8 KB pages, so size*8/1024 yields MB with integer division: 12800 pages
	 * gives 102400/1024 = 100, and 100 pages gives 800/1024 = 0. The first character of each file
	 * path is taken as its drive letter and joined to xp_fixeddrives output, so a file whose path
	 * doesn't start with a listed fixed-drive letter drops out. Leftover temp tables from an
	 * earlier run on the same session are dropped first. NOCOUNT keeps the inserts' row counts
	 * from arriving ahead of the final result set.
	 */
	protected static final String ISS_MIGRATION_GET_DB_FILENAMES_SIZES = 
		"SET NOCOUNT ON\n" +
		"IF EXISTS (SELECT * FROM tempdb..sysobjects WHERE id=OBJECT_ID('tempdb..#tFiles')) DROP TABLE #tFiles\n" +
		"create table #tFiles \n" +
		"	(size int,\n" +
		"	letter char(1),\n" +
		"	filename sysname)\n" +
		"insert #tFiles\n" +
		"select size*8/1024 [size], substring(filename, 1, 1) [letter], filename from sysfiles\n" +
		"\n" +
		"IF EXISTS (SELECT * FROM tempdb..sysobjects WHERE id=OBJECT_ID('tempdb..#tDrives')) DROP TABLE #tDrives\n" +
		"create table #tDrives\n" +
		"	(letter char(1),\n" +
		"	free int)\n" +
		"insert #tDrives\n" +
		"exec master..xp_fixeddrives\n" +
		"\n" +
		"select f.size, d.free, f.filename from #tFiles f\n" +
		"join #tDrives as d on d.letter = f.letter";

	/**
	 * JDBC call escape with one placeholder, which the caller binds to a role id.
	 */
	protected static final String ISS_MIGRATION_GET_COMPONENT_WITH_ROLEID = "{ call Iss_GetAllComponentWithRoleID(?)}";
	/**
	 * Ends at RoleID = so the role id is appended as text. It returns components whose Deleted is
	 * 0 or NULL, each with the IPv4 address of its network interface.
	 */
	protected static final String ISS_MIGRATION_SELECT_BY_ROLEID = "SELECT ComponentID, h.IPv4Address, GUID, SensorName FROM Component\n" +
	"JOIN NetworkInterface h on h.NetworkInterfaceID = Component.NetworkInterfaceID\n" + 
	"WHERE (Deleted = 0 OR Deleted IS NULL) AND RoleID = ";
	
	/**
	 * Parses the stored InstallDate as a datetime and renders it in style 120, yyyy-mm-dd
	 * hh:mi:ss, so the caller always gets that one format. A value that doesn't parse as a date
	 * makes the query fail.
	 */
	protected static final String ISS_MIGRATION_GET_INSTALLDATE = "SELECT AttributeName, CONVERT(VARCHAR(30),CONVERT(DATETIME, AttributeValue),120) \n" +
	"FROM Version  \n"+
	"WHERE AttributeName = 'InstallDate' ";

	/**
	 * Returns every name/value pair in Version, InstallDate included in its raw stored form.
	 */
	protected static final String ISS_MIGRATION_GET_VERSION = "SELECT AttributeName,AttributeValue FROM Version";
	
	/**
	 * The bound string is parsed with style 120, so it must look like yyyy-mm-dd hh:mi:ss. It is
	 * then stored with CONVERT's default datetime style, which keeps hours and minutes but not
	 * seconds, so seconds are lost between this write and a later ISS_MIGRATION_GET_INSTALLDATE
	 * read.
	 */
	protected static final String ISS_MIGRATION_SET_INSTALLDATE = "UPDATE Version SET AttributeValue = (SELECT CONVERT(VARCHAR(30),CONVERT(DATETIME, ?,120)) ) WHERE AttributeName='InstallDate'";

	/**
	 * Call escape with five positional placeholders, bound in the procedure's parameter order.
	 */
	protected static final String ISS_MIGRATION_REGISTER_COMPONENT = "{ call iss_RegisterComponent ?, ?, ?, ?, ? }";
	
	protected static final String ISS_MIGRATION_UNREGISTER_COMPONENT = "iss_UnregisterComponent @ComponentID = ";
	/**
	 * Call escape with no placeholders to bind.
	 */
	protected static final String ISS_MIGRATION_GET_ALL_COMPONENT = "{ call Iss_GetAllComponent }";
	
	protected static final String ISS_MIGRATION_GET_PROCESS = "select spid, loginame, hostname from sysprocesses where dbid = db_id";
	

	/**
	 * Must match the name in the CREATE PROCEDURE of ISS_MIGRATION_CHANGE_IP_SCRIPT.
	 */
	protected static final String ISS_MIGRATION_CHANGE_IP_NAME = "iss_Migration_IP_Change";
	/**
	 * Moves database and application server entries from the site A addresses to site B inside one
	 * transaction. For each address, it finds the NetworkInterface row for the B address or adds
	 * one through iss_addhost. It then links that interface to every group the A interface
	 * belonged to and moves undeleted components from A to it: RoleID 9 for the database pair and
	 * 10 for the server pair. Finally, Version's SiteIP and any Sites row holding A_AS change to
	 * B_AS. VARCHAR(15) fits the longest dotted IPv4 address, 255.255.255.255.
	 */
	protected static final String ISS_MIGRATION_CHANGE_IP_SCRIPT = 
		"CREATE PROCEDURE dbo.iss_Migration_IP_Change\n" +
		"	@A_AS	VARCHAR(15),  -- Site A Application Server IP\n" +
		"	@A_DB	VARCHAR(15),  -- Site A Database Server IP\n" +
		"	@B_AS	VARCHAR(15),  -- Site B Application Server IP\n" +
		"	@B_DB	VARCHAR(15)   -- Site B Database Server IP\n" +
		"AS\n" +
		"-- Copyright (c) 1994-2007 Acme Widget Corp. All rights reserved worldwide.\n" +
		"DECLARE @SaveErrNbr int, @SaveRowCnt int, @FirstError int, @RetVal int, @procname sysname, @ErrMsg nvarchar(510)\n" +
		"SELECT @procname = OBJECT_NAME(@@ProcID)\n" +
		"SET NOCOUNT ON\n" +
		"-- iss_error error-number, severity, proc-name, relates-to-errorid, raise-params, errorid (OUT)\n" +
		"\n" +
		"DECLARE @newID		INT\n" +
		"\n" +
		"BEGIN TRANSACTION\n" +
		"-- Get NetworkInterfaceID of Site B database (new hardware)\n" +
		"SELECT TOP 1 @newID = NetworkInterfaceID FROM NetworkInterface WHERE IPV4Address = @B_DB\n" +
		"-- SELECT error handling\n" +
		"SELECT	@SaveErrNbr = @@ERROR\n" +
		"IF @SaveErrNbr <> 0	\n" +
		"	BEGIN\n" +
		"	EXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n" +
		"	EXEC iss_error 51000, 4, @procname, @FirstError, 'NetworkInterface-DB', null\n" +
		"	RETURN(1)\n" +
		"	END\n" +
		"\n" +
		"-- Or, add it with iss_addhost if it isn't already in the database\n" +
		"IF NOT EXISTS( SELECT 1 FROM NetworkInterface WHERE IPV4Address = @B_DB )\n" +
		"BEGIN\n" +
		"	DECLARE @newnbr BIGINT\n" +
		"	SELECT @newnbr = dbo.iss_CalcIPNbrFNC(@B_DB)\n" +
		"	-- SELECT error handling\n" +
		"	SELECT	@SaveErrNbr = @@ERROR\n" +
		"	IF @SaveErrNbr <> 0	\n" +
		"		BEGIN\n" +
		"		EXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n" +
		"		EXEC iss_error 51000, 4, @procname, @FirstError, 'iss_CalcIPNbrFNC', null\n" +
		"		RETURN(1)\n" +
		"		END\n" +
		"\n" +
		"	-- standard exec return handling\n" +
		"	EXEC @RetVal = iss_addhost @IPV4Address = @B_DB, @IPV4Nbr = @newnbr, \n" +
		"		@NetworkInterfaceID = @newID OUTPUT\n" +
		"	IF @RetVal <> 0\n" +
		"		BEGIN\n" +
		"		IF @@TRANCOUNT > 0 ROLLBACK TRAN\n" +
		"		EXEC iss_error 55001, 4, @ProcName, null, 'iss_addhost-DB', null\n" +
		"		RETURN(1)\n" +
		"		END\n" +
		"	END\n" +
		"\n" +
		"-- For every group that the old DB belonged to, add a new GroupHostLink for the new ID\n" +
		"DECLARE @OldGroupID INT\n" +
		"DECLARE c_GHL CURSOR FOR \n" +
		"SELECT GroupID FROM GroupHostLinks ghl\n" +
		"INNER JOIN NetworkInterface AS n ON n.NetworkInterfaceID = ghl.NetworkInterfaceID\n" +
		"WHERE n.IPV4Address = @A_DB\n" +
		"\n" +
		"OPEN c_GHL\n" +
		"FETCH NEXT FROM c_GHL\n" +
		"INTO @OldGroupID\n" +
		"\n" +
		"WHILE @@FETCH_STATUS = 0\n" +
		"	BEGIN \n" +
		"		EXEC iss_AddGroupHostLinks @newID, @OldGroupID\n" +
		"		FETCH NEXT FROM c_GHL\n" +
		"		INTO @OldGroupID\n" +
		"	END\n" +
		"CLOSE c_GHL\n" +
		"DEALLOCATE c_GHL\n" +
		"\n" +
		"-- Find any components tied to the Site A (old hardware) and set them to the new Site B ID\n" +
		"UPDATE Component \n" +
		"SET NetworkInterfaceID = @newID\n" +
		"FROM Component, NetworkInterface\n" +
		"WHERE NetworkInterface.IPV4Address = @A_DB\n" +
		"AND Component.NetworkInterfaceID = NetworkInterface.NetworkInterfaceID\n" +
		"AND RoleID = 9\n" +
		"AND Deleted = 0\n" +
		"-- UPDATE error handling\n" +
		"SELECT	@SaveErrNbr = @@ERROR\n" +
		"IF @SaveErrNbr <> 0	\n" +
		"	BEGIN\n" +
		"	EXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n" +
		"	EXEC iss_error 53000, 4, @procname, @FirstError, 'Component-DB', null\n" +
		"	RETURN(1)\n" +
		"	END\n" +
		"\n" +
		"-- Get NetworkInterfaceID of Site B database (new hardware)\n" +
		"SELECT TOP 1 @newID = NetworkInterfaceID FROM NetworkInterface WHERE IPV4Address = @B_AS\n" +
		"-- SELECT error handling\n" +
		"SELECT	@SaveErrNbr = @@ERROR\n" +
		"IF @SaveErrNbr <> 0	\n" +
		"	BEGIN\n" +
		"	EXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n" +
		"	EXEC iss_error 51000, 4, @procname, @FirstError, 'NetworkInterface-AS', null\n" +
		"	RETURN(1)\n" +
		"	END\n" +
		"\n" +
		"-- Or, add it with iss_addhost if it isn't already in the database	\n" +
		"IF NOT EXISTS( SELECT 1 FROM NetworkInterface WHERE IPV4Address = @B_AS )\n" +
		"BEGIN\n" +
		"	-- standard exec return handling\n" +
		"	SELECT @newnbr = dbo.iss_CalcIPNbrFNC(@B_AS)\n" +
		"	EXEC iss_addhost @IPV4Address = @B_AS, @IPV4Nbr = @newnbr, \n" +
		"		@NetworkInterfaceID = @newID OUTPUT\n" +
		"	IF @RetVal <> 0\n" +
		"		BEGIN\n" +
		"		IF @@TRANCOUNT > 0 ROLLBACK TRAN\n" +
		"		EXEC iss_error 55001, 4, @ProcName, null, 'iss_addhost-AS', null\n" +
		"		RETURN(1)\n" +
		"		END\n" +
		"	END		\n" +
		"\n" +
		"-- For every group that the old DB belonged to, add a new GroupHostLink for the new ID\n" +
		"DECLARE c2_GHL CURSOR FOR \n" +
		"SELECT GroupID FROM GroupHostLinks ghl\n" +
		"INNER JOIN NetworkInterface AS n ON n.NetworkInterfaceID = ghl.NetworkInterfaceID\n" +
		"WHERE n.IPV4Address = @A_AS\n" +
		"\n" +
		"OPEN c2_GHL\n" +
		"FETCH NEXT FROM c2_GHL\n" +
		"INTO @OldGroupID\n" +
		"\n" +
		"WHILE @@FETCH_STATUS = 0\n" +
		"	BEGIN \n" +
		"		EXEC iss_AddGroupHostLinks @newID, @OldGroupID\n" +
		"		FETCH NEXT FROM c2_GHL\n" +
		"		INTO @OldGroupID\n" +
		"	END\n" +
		"CLOSE c2_GHL\n" +
		"DEALLOCATE c2_GHL\n" +
		"\n" +
		"-- Find any components tied to the Site A (old hardware) and set them to the new Site B ID\n" +
		"UPDATE Component \n" +
		"SET NetworkInterfaceID = @newID\n" +
		"FROM Component, NetworkInterface\n" +
		"WHERE NetworkInterface.IPV4Address = @A_AS\n" +
		"AND Component.NetworkInterfaceID = NetworkInterface.NetworkInterfaceID\n" +
		"AND RoleID = 10\n" +
		"AND Deleted = 0\n" +
		"-- UPDATE error handling\n" +
		"SELECT	@SaveErrNbr = @@ERROR\n" +
		"IF @SaveErrNbr <> 0	\n" +
		"	BEGIN\n" +
		"	EXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n" +
		"	EXEC iss_error 53000, 4, @procname, @FirstError, 'Component-AS', null\n" +
		"	RETURN(1)\n" +
		"	END\n" +
		"\n" +
		"UPDATE Version SET AttributeValue = @B_AS WHERE AttributeName = 'SiteIP'\n" +
		"-- UPDATE error handling\n" +
		"SELECT	@SaveErrNbr = @@ERROR\n" +
		"IF @SaveErrNbr <> 0	\n" +
		"	BEGIN\n" +
		"	EXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n" +
		"	EXEC iss_error 53000, 4, @procname, @FirstError, 'Version', null\n" +
		"	RETURN(1)\n" +
		"	END\n" +
		"	\n" +
		"UPDATE Sites SET IpAddress = @B_AS WHERE IpAddress = @A_AS\n" +
		"-- UPDATE error handling\n" +
		"SELECT	@SaveErrNbr = @@ERROR\n" +
		"IF @SaveErrNbr <> 0	\n" +
		"	BEGIN\n" +
		"	EXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n" +
		"	EXEC iss_error 53000, 4, @procname, @FirstError, 'Sites', null\n" +
		"	RETURN(1)\n" +
		"	END\n" +
		"\n" +
		"COMMIT TRAN\n" +
		"RETURN(0)\n";

	/**
	 * Get the distinct licenses of LicenseType 0 in the db
	 */
	protected static final String ISS_MIGRATION_GET_LICENSES = "SELECT DISTINCT License.Name,License.BinaryDataID FROM License WHERE LicenseType=0";

	/**
	 * Deletes licenses from the db for LicenseType 0
	 */
	protected static final String ISS_MIGRATION_DELETE_LICENSE = "DELETE FROM License WHERE LicenseType=0";

	/**
	 * Inserts one license from a bound name and binary data id, with LicenseType fixed at 0 and
	 * State fixed at 6. Because of that type, rows added here are the ones
	 * ISS_MIGRATION_GET_LICENSES reads and ISS_MIGRATION_DELETE_LICENSE removes.
	 */
	protected static final String ISS_MIGRATION_ADD_LICENSE = "INSERT INTO License(Name,BinaryDataID,LicenseType,State)\n" +
	"VALUES(?,?,0,6)";
	
	/**
	 * Update ModelDesc of the components with RoleID 10 or 33
	 */
	public static final String ISS_MIGRATION_UPDATE_MODELDESC = "UPDATE Component SET ModelDesc= ? WHERE RoleID IN (10,33)";
	
	/**
	 * Call escape with no parameters; being public, code outside the package can run it too.
	 */
	public static final String ISS_RUN_AFTER_ATTACH = "{ call iss_RunAfterAttach }";
}
