-- Purges the database now: the events (observances, with their CVSS scores and raw events) older than the days of
-- the setting EventRetentionDays, the raw events (with their attribute/value pairs) older than
-- EventDetailRetentionDays, and those of the scheduled purges (PurgeSchedule) that are due, which are then done.
-- One row: the numbers of events (ObservancesPurged) and raw events (SensorDataPurged) deleted. p_Mode (0, purge now)
-- is taken and not used.
-- Callers: server.database.DatabaseHandler.purgeDatabaseNow (GroupBroker.purgeDatabaseNow)
CREATE PROCEDURE iss_AutoPurge (
    IN p_Mode INT)
BEGIN
    DECLARE v_Now DATETIME(3) DEFAULT UTC_TIMESTAMP(3);
    DECLARE v_EventsBefore DATETIME(3);
    DECLARE v_DetailsBefore DATETIME(3);
    DECLARE v_Observances BIGINT DEFAULT 0;
    DECLARE v_SensorData BIGINT DEFAULT 0;

    SELECT v_Now - INTERVAL CAST(OptionValue AS UNSIGNED) DAY INTO v_EventsBefore
        FROM RSDBOptions WHERE OptionName = 'EventRetentionDays';
    SELECT GREATEST(v_EventsBefore, COALESCE(MAX(BeforeTime), v_EventsBefore)) INTO v_EventsBefore
        FROM PurgeSchedule WHERE PurgeType = 'O' AND ScheduleTime <= v_Now;
    SELECT v_Now - INTERVAL CAST(OptionValue AS UNSIGNED) DAY INTO v_DetailsBefore
        FROM RSDBOptions WHERE OptionName = 'EventDetailRetentionDays';
    SELECT GREATEST(v_DetailsBefore, COALESCE(MAX(BeforeTime), v_DetailsBefore)) INTO v_DetailsBefore
        FROM PurgeSchedule WHERE PurgeType = 'S' AND ScheduleTime <= v_Now;

    -- the raw events: those older than their own limit, and those of the events purged
    DELETE a FROM SensorDataAVP a JOIN SensorData s ON s.SensorDataID = a.SensorDataID
        JOIN Observances o ON o.ObservanceID = s.ObservanceID
        WHERE s.SensorDataTime < v_DetailsBefore OR o.ObservanceTime < v_EventsBefore;
    DELETE s FROM SensorData s JOIN Observances o ON o.ObservanceID = s.ObservanceID
        WHERE s.SensorDataTime < v_DetailsBefore OR o.ObservanceTime < v_EventsBefore;
    SET v_SensorData = ROW_COUNT();
    DELETE c FROM ObservanceCVSS c JOIN Observances o ON o.ObservanceID = c.ObservanceID
        WHERE o.ObservanceTime < v_EventsBefore;
    DELETE FROM Observances WHERE ObservanceTime < v_EventsBefore;
    SET v_Observances = ROW_COUNT();
    DELETE FROM PurgeSchedule WHERE ScheduleTime <= v_Now;

    SELECT v_Observances AS ObservancesPurged, v_SensorData AS SensorDataPurged;
END
GO
