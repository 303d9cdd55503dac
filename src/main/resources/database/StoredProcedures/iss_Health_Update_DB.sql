-- Refreshes the health values of the database components (role 9) that their system health checks read through
-- iss_Health_Get: SQLAgentStatus (the text of DatabaseConfiguration.SQLAgentStatus) and DatabaseSize (Value1: the
-- size of the database in MB), timed now.
-- Callers: iss_DBJob_Run (job "Maintain DB Health", every 5 minutes); db.AgentHandler.forceUpdateHealthDB
CREATE PROCEDURE iss_Health_Update_DB ()
BEGIN
    DECLARE v_SizeMB INT;
    DECLARE v_AgentStatus VARCHAR(255);
    SELECT COALESCE(SUM(DATA_LENGTH + INDEX_LENGTH), 0) DIV 1048576 INTO v_SizeMB
        FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE();
    SELECT MAX(SQLAgentStatus) INTO v_AgentStatus FROM DatabaseConfiguration;

    REPLACE INTO ComponentHealth (ComponentID, CheckKey, Value1, Value2, CheckTime, StringValue)
        SELECT ComponentID, 'SQLAgentStatus', NULL, NULL, UTC_TIMESTAMP(3), v_AgentStatus
            FROM Component WHERE RoleID = 9 AND Deleted = 0;
    REPLACE INTO ComponentHealth (ComponentID, CheckKey, Value1, Value2, CheckTime, StringValue)
        SELECT ComponentID, 'DatabaseSize', v_SizeMB, NULL, UTC_TIMESTAMP(3), NULL
            FROM Component WHERE RoleID = 9 AND Deleted = 0;
END
GO
