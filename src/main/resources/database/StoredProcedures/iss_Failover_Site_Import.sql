-- Takes an export into this site: the site becomes the secondary when the import runs there (p_IsPrimary 0) and the
-- primary again when it runs on the primary. The export's data files (one a script of FailoverExportConfig) are not
-- loaded: a MariaDB procedure cannot LOAD DATA, and the scripts table holds none.
-- Callers: failover.FO_ImportJob (primary flag, configuration and event flags, import folder)
CREATE PROCEDURE iss_Failover_Site_Import (
    IN p_IsPrimary INT,
    IN p_ConfigStatus INT,
    IN p_EventStatus INT,
    IN p_ImportPath VARCHAR(1024))
BEGIN
    UPDATE Version SET AttributeValue = IF(p_IsPrimary = 1, 'false', 'true') WHERE AttributeName = 'IsSecondarySite';
END
GO
