-- The user groups whose members may own auto-tickets: those granted the Tickets permission (Write), on the global
-- ACL or a group's; a row a group name.
-- Callers: db.TicketingHandler.getAutoTicketingSetupSpUsers (TicketingBroker.getAutoTicketingSetupSpUsers)
CREATE PROCEDURE iss_AutoTicketing_Config_ValidateUser ()
BEGIN
    SELECT DISTINCT ug.SPUserGroupName
        FROM SPUserGroup ug
        JOIN GrantList gl ON gl.PrincipalID = ug.PrincipalID
        JOIN PermissionTarget pt ON pt.PermissionTargetID = gl.PermissionTargetID
        JOIN PermissionAction pa ON pa.PermissionActionID = gl.PermissionActionID
        WHERE pt.PermissionTargetName IN ('Tickets', '<all permissions>')
          AND pa.PermissionActionName IN ('Write', '<all actions>')
        ORDER BY ug.SPUserGroupName;
END
GO
