-- Schedules the purge of the raw events (sensor data, with their attribute/value pairs) older than p_BeforeTime, to
-- run at p_ScheduleTime (both GMT) by iss_AutoPurge.
-- Callers: server.database.DatabaseSensorDataReader.purgeSensorData (AnalysisBroker.purgeSensorData)
CREATE PROCEDURE iss_PurgeSD_Schedule (
    IN p_ScheduleTime DATETIME(3),
    IN p_BeforeTime DATETIME(3))
BEGIN
    INSERT INTO PurgeSchedule (PurgeType, ScheduleTime, BeforeTime) VALUES ('S', p_ScheduleTime, p_BeforeTime);
END
GO
