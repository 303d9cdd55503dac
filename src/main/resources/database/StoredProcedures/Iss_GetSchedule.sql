-- Returns a schedule, in the columns of db.ScheduleDAO (the frequency fields, the active dates as milliseconds,
-- the times of day, the time zone).
-- Callers: db.ScheduleDAO(int) (sensor controller: ActionDetails.updateNextRunDate, recurring actions)
CREATE PROCEDURE Iss_GetSchedule (
    IN p_ScheduleID INT)
BEGIN
    SELECT ScheduleID, Description, Enabled, FreqType, FreqInterval, FreqSubType, FreqSubInterval, FreqRelativeInterval,
        FreqRecurrenceFactor, ActiveStartDate, ActiveEndDate, ActiveStartTOD, ActiveEndTOD, NumSchedScans, Deleted, TimeZone
    FROM Schedule
    WHERE ScheduleID = p_ScheduleID;
END
GO
