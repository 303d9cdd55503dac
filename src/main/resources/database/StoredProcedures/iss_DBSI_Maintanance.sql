-- The "MaintenanceConfig" database report: the database options (event retention; RSDBOptions with their
-- defaults), the purge schedules, and the server's automatic index statistics settings.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_Maintanance ()
BEGIN
    SELECT CAST(o.OptionName AS CHAR(64)) AS OptionName, CAST(o.OptionValue AS CHAR(255)) AS OptionValue,
           CAST(r.ModifiedBy AS CHAR(255)) AS ModifiedBy, r.ModifiedTime
        FROM RSDBOptions o
        LEFT JOIN RSDBOption r ON r.OptionName = o.OptionName
        ORDER BY o.OptionName;
    SELECT PurgeScheduleID, PurgeType, ScheduleTime, BeforeTime
        FROM PurgeSchedule
        ORDER BY PurgeScheduleID;
    SELECT CAST(VARIABLE_NAME AS CHAR(64)) AS Setting, CAST(VARIABLE_VALUE AS CHAR(255)) AS Value
        FROM information_schema.GLOBAL_VARIABLES
        WHERE VARIABLE_NAME IN ('INNODB_STATS_AUTO_RECALC', 'INNODB_STATS_PERSISTENT', 'INNODB_DEFRAGMENT',
                                'EVENT_SCHEDULER')
        ORDER BY VARIABLE_NAME;
END
GO
