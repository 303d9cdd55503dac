-- Records what an auto-grouping run made of a host: status code, details and the run's time.
-- Callers: db.UngroupedHostsDAO.UpdateUngrouped (host id, status code, details, job time; ccengine
-- AutoGroupHostsCommandProcessor)
CREATE PROCEDURE Iss_UpdateUngroupedHost (
    IN p_NetworkInterfaceID INT,
    IN p_StatusCode INT,
    IN p_Details VARCHAR(1024),
    IN p_JobTime DATETIME(3))
BEGIN
    UPDATE NetworkInterface SET AutoGroupStatus = p_StatusCode, AutoGroupDetails = p_Details, AutoGroupTime = p_JobTime
        WHERE NetworkInterfaceID = p_NetworkInterfaceID;
END
GO
