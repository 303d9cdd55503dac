-- The "Schedule" database report: the schedules (frequency, active dates and times), then the scheduled jobs with
-- their triggers (state, start, end, cron expression).
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_Schedule ()
BEGIN
    SELECT ScheduleID, CAST(Description AS CHAR(255)) AS Description, Enabled, FreqType, FreqInterval, FreqSubType,
           FreqSubInterval, FreqRelativeInterval, FreqRecurrenceFactor, ActiveStartDate, ActiveEndDate,
           ActiveStartTOD, ActiveEndTOD, Deleted, CAST(TimeZone AS CHAR(64)) AS TimeZone
        FROM Schedule
        ORDER BY ScheduleID;
    SELECT j.ScheduledJobID, CAST(j.name AS CHAR(255)) AS JobName, CAST(j.category AS CHAR(64)) AS Category,
           CAST(j.commandClassname AS CHAR(255)) AS CommandClass, t.triggerState AS TriggerState,
           t.startTime AS StartTime, t.endTime AS EndTime, CAST(t.cronExpression AS CHAR(128)) AS CronExpression
        FROM ScheduledJob j
        LEFT JOIN ScheduledJobTrigger t ON t.ScheduledJobTriggerID = j.ScheduledJobTriggerID
        ORDER BY j.ScheduledJobID;
END
GO
