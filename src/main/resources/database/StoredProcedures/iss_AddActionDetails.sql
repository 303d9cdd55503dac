-- Adds an action (a command for the sensor controller to run at NextRunDate, once or on a schedule); returns its id.
-- Callers: db.ActionDetailsDAO.add (sensor controller: CCEngine.createActionDetails, -schedule)
CREATE PROCEDURE iss_AddActionDetails (
    OUT p_ActionDetailsID INT,
    IN p_ItemID INT,
    IN p_HostID INT,
    IN p_ComponentID INT,
    IN p_HostGroupID INT,
    IN p_ScheduleID INT,
    IN p_ActionType INT,
    IN p_RoleID INT,
    IN p_ScheduledBy VARCHAR(255),
    IN p_LastModifiedBy VARCHAR(255),
    IN p_LastModifiedAt DATETIME(3),
    IN p_NextRunDate DATETIME(3),
    IN p_Suspended INT,
    IN p_Deleted INT,
    IN p_ComponentGroupID INT,
    IN p_Arguments LONGTEXT,
    IN p_ControllerID INT,
    IN p_PrincipalIDList VARCHAR(4000))
BEGIN
    INSERT INTO ActionDetails (ItemID, HostID, ComponentID, HostGroupID, ScheduleID, ActionType, RoleID, ProductID,
            ScheduledBy, PrincipalIDList, LastModifiedBy, LastModifiedAt, NextRunDate, Suspended, Deleted,
            ComponentGroupID, Arguments, ControllerID)
        VALUES (p_ItemID, p_HostID, p_ComponentID, p_HostGroupID, p_ScheduleID, p_ActionType, p_RoleID, p_RoleID,
            p_ScheduledBy, p_PrincipalIDList, p_LastModifiedBy, p_LastModifiedAt, p_NextRunDate, p_Suspended, p_Deleted,
            p_ComponentGroupID, p_Arguments, p_ControllerID);
    SET p_ActionDetailsID = LAST_INSERT_ID();
END
GO
