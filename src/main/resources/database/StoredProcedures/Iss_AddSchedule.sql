-- Adds a schedule; returns its id.
-- Callers: db.ScheduleDAO.add (sensor controller -schedule: the schedule of a recurring action)
CREATE PROCEDURE Iss_AddSchedule (
    OUT p_ScheduleID INT,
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
    INSERT INTO Schedule (Description, Enabled, FreqType, FreqInterval, FreqSubType, FreqSubInterval,
            FreqRelativeInterval, FreqRecurrenceFactor, ActiveStartDate, ActiveEndDate, ActiveStartTOD, ActiveEndTOD,
            NumSchedScans, Deleted, TimeZone)
        VALUES (p_Description, p_Enabled, p_FreqType, p_FreqInterval, p_FreqSubType, p_FreqSubInterval,
            p_FreqRelativeInterval, p_FreqRecurrenceFactor, p_ActiveStartDate, p_ActiveEndDate, p_ActiveStartTOD,
            p_ActiveEndTOD, p_NumSchedScans, p_Deleted, p_TimeZone);
    SET p_ScheduleID = LAST_INSERT_ID();
END
GO
