-- Takes the hourly snapshot of the database server information: the rows and the data and index sizes (KB) of
-- each table of the database.
-- Callers: iss_DBJob_Run (job "Hourly DBServerInfo Data")
CREATE PROCEDURE iss_DBSI_PrepareData_Update_Hourly ()
BEGIN
    INSERT INTO DBSITableSize (SnapshotTime, TableName, TableRows, DataKB, IndexKB, Nightly)
        SELECT UTC_TIMESTAMP(3), TABLE_NAME, TABLE_ROWS, DATA_LENGTH DIV 1024, INDEX_LENGTH DIV 1024, 0
            FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_TYPE = 'BASE TABLE';
END
GO
