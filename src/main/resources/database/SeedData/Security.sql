-- Permission targets and actions of the permissions the programs check (security.PermissionUtil and the
-- AclPermission uses), with "<all permissions>"/"<all actions>" of the AllPermission that SuperAdminInstall grants
INSERT INTO PermissionTarget (PermissionTargetName, TargetDisplayName) VALUES
    ('<all permissions>', 'All Permissions'),
    ('Global', 'Global'),
    ('Group', 'Group'),
    ('Assets', 'Assets'),
    ('Agents', 'Agents'),
    ('Agent', 'Agent'),
    ('Policy', 'Policy'),
    ('Deploy Policy', 'Deploy Policy'),
    ('Report', 'Report'),
    ('Tickets', 'Tickets'),
    ('Owner', 'Owner')
GO
INSERT INTO PermissionAction (PermissionActionName) VALUES
    ('<all actions>'),
    ('Read'),
    ('Write'),
    ('Execute'),
    ('allactions'),
    ('manageUsers'),
    ('ticketingAdmin'),
    ('databaseMaintenance'),
    ('manageLicense'),
    ('exportAnalysisData'),
    ('clearEvent'),
    ('activeDirectory'),
    ('writeSiteRange'),
    ('writeSiteRule'),
    ('manageGlobalResponse'),
    ('launchEventViewer'),
    ('manageGlobalPermissions'),
    ('manageSessionProperties'),
    ('manageFailoverAgent'),
    ('importPolicyResponse'),
    ('manageAuditing'),
    ('centralResponse'),
    ('manageHealth'),
    ('importReportTemplate'),
    ('uploadPatchFile')
GO
-- The global ACL (db.ACLDAO.getGlobal finds it as the ObjectAcl Global/Global)
INSERT INTO ACL (ACLID, OwnerID) VALUES (1, NULL)
GO
INSERT INTO ObjectAcl (ObjectType, ObjectName, ACLID) VALUES ('Global', 'Global', 1)
GO
-- The internal system user (UserInfoManager.INTERNAL_SYSTEM_SID) that timers, scheduled jobs and install tools act as
-- when no user is signed in, granted every permission on the global ACL
INSERT INTO Principal (PrincipalID, type) VALUES (1, 'U')
GO
INSERT INTO SPUser (PrincipalID, Login, Domain, SID, Email, Deleted)
    VALUES (1, 'Internal System', '', 'Internal system use only', NULL, 0)
GO
INSERT INTO GrantList (ACLID, PermissionActionID, PermissionTargetID, PrincipalID)
    SELECT 1, a.PermissionActionID, t.PermissionTargetID, 1
        FROM PermissionAction a, PermissionTarget t
        WHERE a.PermissionActionName = '<all actions>' AND t.PermissionTargetName = '<all permissions>'
GO
