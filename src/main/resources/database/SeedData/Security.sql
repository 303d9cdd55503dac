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
