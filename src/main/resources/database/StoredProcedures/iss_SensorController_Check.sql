-- Checks the sensor controllers (components of role 10, the SiteProtector core): one whose last heartbeat is more
-- than 10 minutes old is marked not responding (status 1).
-- Callers: iss_DBJob_Run (job "Check Sensor Controller")
CREATE PROCEDURE iss_SensorController_Check ()
BEGIN
    UPDATE Component
        SET status = 1, stateDescription = 'No heartbeat for 10 minutes', LastModifiedAt = UTC_TIMESTAMP(3)
        WHERE RoleID = 10 AND Deleted = 0 AND status <> 1
          AND lastHeartbeat IS NOT NULL AND lastHeartbeat < UTC_TIMESTAMP(3) - INTERVAL 10 MINUTE;
END
GO
