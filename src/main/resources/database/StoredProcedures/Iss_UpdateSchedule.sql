-- Writes every field of a schedule.
-- Callers: db.ScheduleDAO.update (sensor controller: ccengine.applicationdata.Schedule)
CREATE PROCEDURE Iss_UpdateSchedule (
    IN p_ScheduleID INT,
    IN p_Description VARCHAR(1024),
    IN p_Enabled INT,
    IN p_FreqType INT,
    IN p_FreqInterval INT,
    IN p_FreqSubType INT,
    IN p_FreqSubInterval INT,
    IN p_FreqRelativeInterval INT,
    IN p_FreqRecurrenceFactor INT,
    IN p_ActiveStartDate BIGINT,
    IN p_ActiveEndDate BIGINT,
    IN p_ActiveStartTOD INT,
    IN p_ActiveEndTOD INT,
    IN p_NumSchedScans INT,
    IN p_Deleted INT,
    IN p_TimeZone VARCHAR(255))
BEGIN
    UPDATE Schedule
        SET Description = p_Description, Enabled = p_Enabled, FreqType = p_FreqType, FreqInterval = p_FreqInterval,
            FreqSubType = p_FreqSubType, FreqSubInterval = p_FreqSubInterval,
            FreqRelativeInterval = p_FreqRelativeInterval, FreqRecurrenceFactor = p_FreqRecurrenceFactor,
            ActiveStartDate = p_ActiveStartDate, ActiveEndDate = p_ActiveEndDate, ActiveStartTOD = p_ActiveStartTOD,
            ActiveEndTOD = p_ActiveEndTOD, NumSchedScans = p_NumSchedScans, Deleted = p_Deleted, TimeZone = p_TimeZone
        WHERE ScheduleID = p_ScheduleID;
END
GO
