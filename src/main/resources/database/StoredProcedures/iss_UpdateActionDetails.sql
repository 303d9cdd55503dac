-- Writes an action (its next run date after a dispatch, its target, suspension or deletion); a deleted action's
-- pending job goes to the deleted state (8).
-- Callers: db.ActionDetailsDAO.update, delete (sensor controller: ActionDetails.updateNextRunDate,
-- ActionJob.createActionJob; CommandBroker.deleteCommandJobs: a command job cancelled in the console)
CREATE PROCEDURE iss_UpdateActionDetails (
    IN p_ActionDetailsID INT,
    IN p_ItemID INT,
    IN p_HostID INT,
    IN p_ComponentID INT,
    IN p_HostGroupID INT,
    IN p_ScheduleID INT,
    IN p_ActionType INT,
    IN p_RoleID INT,
    IN p_ScheduledBy VARCHAR(255),
    IN p_PrincipalIDList VARCHAR(4000),
    IN p_LastModifiedBy VARCHAR(255),
    IN p_LastModifiedAt DATETIME(3),
    IN p_NextRunDate DATETIME(3),
    IN p_Suspended INT,
    IN p_Deleted INT,
    IN p_ComponentGroupID INT,
    IN p_Arguments LONGTEXT)
BEGIN
    UPDATE ActionDetails
        SET ItemID = p_ItemID, HostID = p_HostID, ComponentID = p_ComponentID, HostGroupID = p_HostGroupID,
            ScheduleID = p_ScheduleID, ActionType = p_ActionType, RoleID = p_RoleID, ScheduledBy = p_ScheduledBy,
            PrincipalIDList = p_PrincipalIDList, LastModifiedBy = p_LastModifiedBy, LastModifiedAt = p_LastModifiedAt,
            NextRunDate = p_NextRunDate, Suspended = p_Suspended, Deleted = p_Deleted,
            ComponentGroupID = p_ComponentGroupID, Arguments = p_Arguments
        WHERE ActionDetailsID = p_ActionDetailsID;
    IF p_Deleted = 1 THEN
        UPDATE ActionJob SET JobState = 8, LastModifiedAt = UTC_TIMESTAMP(3)
            WHERE ActionDetailsID = p_ActionDetailsID AND JobState = 6;
    END IF;
END
GO
