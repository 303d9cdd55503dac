-- The export scripts of the site mode (1 primary, 2 secondary) and type (1 configuration, 2 events, NULL all):
-- type, table name, procedure, parameters, site mode.
-- Callers: failover.FO_ExportJob.loadExPortScripts
CREATE PROCEDURE iss_Failover_Export_FailoverExportConfig_Get (
    IN p_SiteMode INT,
    IN p_ExportType INT)
BEGIN
    SELECT ExportType, TableName, ProcedureName, Parameters, SiteMode FROM FailoverExportConfig
        WHERE SiteMode IN (0, p_SiteMode) AND (p_ExportType IS NULL OR ExportType IN (0, p_ExportType))
        ORDER BY TableName;
END
GO
