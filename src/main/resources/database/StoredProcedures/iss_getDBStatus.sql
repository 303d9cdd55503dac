-- The health status of the database, one row of texts read by position (SPDatabase.HEALTH_COLUMN_*):
-- 1 data files: how full the database's data files are ("N% full": its data and indexes of the size of its files),
-- 2 transaction log: how full the redo log is (its checkpoint age of its size, "N% full"),
-- 3 the SQL Server Agent's status as DatabaseConfiguration stores it (the application server runs its jobs),
-- 4 the sensor data load job (DatabaseConfiguration.LoadJobStatus: -1 start requested, NULL stop requested,
--   0 stopped, 1 started), 5 and 6 the purges of analysis and sensor data, 7 MB of data used,
-- 8 the last run of the automated maintenance job (DBJobHistory), 9 the automatic purge setting, 10 the other
-- maintenance settings (the server's automatic index statistics), 11 the server's index defragmentation setting.
-- This database holds no purge schedule or purge settings: 5, 6 and 9 say so.
-- Callers: ccengine.applicationdata.SPDatabase.checkHealthStatus (its details, and its central alert on the size)
CREATE PROCEDURE iss_getDBStatus ()
BEGIN
    DECLARE v_Used BIGINT;
    DECLARE v_Files BIGINT;
    DECLARE v_LogAge BIGINT;
    DECLARE v_LogSize BIGINT;

    SELECT COALESCE(SUM(DATA_LENGTH + INDEX_LENGTH), 0) INTO v_Used
        FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE();
    SELECT COALESCE(SUM(FILE_SIZE), 0) INTO v_Files
        FROM information_schema.INNODB_SYS_TABLESPACES WHERE LEFT(NAME, LENGTH(DATABASE()) + 1) = CONCAT(DATABASE(), '/');
    SELECT MAX(VARIABLE_VALUE) INTO v_LogAge
        FROM information_schema.GLOBAL_STATUS WHERE VARIABLE_NAME = 'INNODB_CHECKPOINT_AGE';
    SELECT MAX(VARIABLE_VALUE) INTO v_LogSize
        FROM information_schema.GLOBAL_VARIABLES WHERE VARIABLE_NAME = 'INNODB_LOG_FILE_SIZE';

    SELECT CONCAT(CASE WHEN v_Files = 0 THEN 0 ELSE LEAST(100, ROUND(v_Used * 100 / v_Files)) END, '% full')
               AS DataFileStatus,
           CASE WHEN v_LogAge IS NULL OR COALESCE(v_LogSize, 0) = 0 THEN 'Unknown'
                ELSE CONCAT(ROUND(v_LogAge * 100 / v_LogSize), '% full') END AS TransactionLogStatus,
           (SELECT MAX(SQLAgentStatus) FROM DatabaseConfiguration) AS SQLServerAgentStatus,
           (SELECT CASE WHEN COUNT(*) = 0 THEN 'Unknown'
                        WHEN MAX(LoadJobStatus) IS NULL THEN 'Stop requested'
                        WHEN MAX(LoadJobStatus) = -1 THEN 'Start requested'
                        WHEN MAX(LoadJobStatus) = 1 THEN 'Started'
                        ELSE 'Stopped' END FROM DatabaseConfiguration) AS DataLoadStatus,
           'None scheduled' AS AnalysisPurgeStatus,
           'None scheduled' AS SensorDataPurgeStatus,
           CAST(v_Used DIV 1048576 AS CHAR) AS MBDataUsed,
           COALESCE((SELECT CONCAT(COALESCE(h.Outcome, 'Running'), ' ', h.RunStart, ' (GMT)') FROM DBJobHistory h
                         WHERE h.JobName = 'Automated Maintenance' ORDER BY h.DBJobHistoryID DESC LIMIT 1),
                    'Not run yet') AS AutoMaintJob,
           'Off' AS AutoPurgeSetting,
           CONCAT('Automatic index statistics ',
                  COALESCE((SELECT MAX(VARIABLE_VALUE) FROM information_schema.GLOBAL_VARIABLES
                                WHERE VARIABLE_NAME = 'INNODB_STATS_AUTO_RECALC'), 'OFF')) AS AutoMaintSetting,
           COALESCE((SELECT MAX(VARIABLE_VALUE) FROM information_schema.GLOBAL_VARIABLES
                         WHERE VARIABLE_NAME = 'INNODB_DEFRAGMENT'), 'OFF') AS DefragIndexSetting;
END
GO
