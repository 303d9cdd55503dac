-- The "Registry" database report. The install's settings that a Windows registry held stand here in the
-- database's configuration (DatabaseConfiguration) and its version attributes (Version).
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_Registry ()
BEGIN
    SELECT DatabaseConfigurationID, CAST(SQLAgentStatus AS CHAR(64)) AS SQLAgentStatus, LoadJobStatus,
           CAST(ServerVersion AS CHAR(255)) AS ServerVersion, CAST(ServerName AS CHAR(255)) AS ServerName,
           DatabaseSizeKB, LastUpdated
        FROM DatabaseConfiguration;
    SELECT CAST(AttributeName AS CHAR(255)) AS AttributeName, CAST(AttributeValue AS CHAR(255)) AS AttributeValue
        FROM Version
        ORDER BY AttributeName;
END
GO
