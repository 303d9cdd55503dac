-- Runs one of the database jobs that SQL Server Agent ran on SQL Server; on MariaDB the application server's
-- SQLServerAgentReplacement fires them on their schedules. Each run is recorded in DBJobHistory with its outcome;
-- a failing job records its error and raises it again to the caller.
-- Callers: server.SQLServerAgentReplacementJob (the job names of SQLServerAgentReplacement)
CREATE PROCEDURE iss_DBJob_Run (
    IN p_JobName VARCHAR(255))
BEGIN
    DECLARE v_HistoryID INT;
    DECLARE v_Message VARCHAR(4000);
    DECLARE EXIT HANDLER FOR SQLEXCEPTION
    BEGIN
        GET DIAGNOSTICS CONDITION 1 v_Message = MESSAGE_TEXT;
        UPDATE DBJobHistory SET RunEnd = UTC_TIMESTAMP(3), Outcome = 'Failed', Message = v_Message
            WHERE DBJobHistoryID = v_HistoryID;
        RESIGNAL;
    END;

    INSERT INTO DBJobHistory (JobName, RunStart) VALUES (p_JobName, UTC_TIMESTAMP(3));
    SET v_HistoryID = LAST_INSERT_ID();
    CASE p_JobName
        WHEN 'Automated Maintenance' THEN CALL iss_AutoMaint();
        WHEN 'Check Sensor Controller' THEN CALL iss_SensorController_Check();
        WHEN 'Database Configuration Manager' THEN CALL iss_database_status_update();
        WHEN 'Maintain DB Health' THEN CALL iss_Health_Update_DB();
        WHEN 'Hourly DBServerInfo Data' THEN CALL iss_DBSI_PrepareData_Update_Hourly();
        WHEN 'Nightly DBServerInfo Data' THEN CALL iss_DBSI_PrepareData_Update_Nightly();
        ELSE SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'iss_DBJob_Run: this database has no such job';
    END CASE;
    UPDATE DBJobHistory SET RunEnd = UTC_TIMESTAMP(3), Outcome = 'Succeeded' WHERE DBJobHistoryID = v_HistoryID;
END
GO
