-- Schedules the purge of the events (observances, with their raw events) older than p_BeforeTime, to run at
-- p_ScheduleTime (both GMT) by iss_AutoPurge.
-- Callers: server.database.DatabaseAnalysisReader.purgeAnalysisData (AnalysisBroker.purgeAnalysisData)
CREATE PROCEDURE iss_PurgeObs_Schedule (
    IN p_ScheduleTime DATETIME(3),
    IN p_BeforeTime DATETIME(3))
BEGIN
    INSERT INTO PurgeSchedule (PurgeType, ScheduleTime, BeforeTime) VALUES ('O', p_ScheduleTime, p_BeforeTime);
END
GO
