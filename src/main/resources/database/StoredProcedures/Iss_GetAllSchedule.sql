-- Returns every schedule, in the columns of db.ScheduleDAO (as Iss_GetSchedule gives them).
-- Callers: db.ScheduleDAO.getAllScheduleDAO (sensor controller: Schedule.getAllSchedule)
CREATE PROCEDURE Iss_GetAllSchedule ()
BEGIN
    SELECT ScheduleID, Description, Enabled, FreqType, FreqInterval, FreqSubType, FreqSubInterval, FreqRelativeInterval,
        FreqRecurrenceFactor, ActiveStartDate, ActiveEndDate, ActiveStartTOD, ActiveEndTOD, NumSchedScans, Deleted, TimeZone
    FROM Schedule
    ORDER BY ScheduleID;
END
GO
