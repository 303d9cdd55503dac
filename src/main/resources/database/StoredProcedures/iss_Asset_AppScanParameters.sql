-- The parameters that an application scan found not vulnerable for a policy list category (ClientAttacksConfig,
-- CommandExecConfig, MaliciousFileExecConfig, CSRFConfig): parameter name.
-- Callers: db.AppScanDAO.getNonVulnParams (PolicyBroker.getNonVulnParams: the import of a policy editor list)
CREATE PROCEDURE iss_Asset_AppScanParameters (
    IN p_CategoryName VARCHAR(255))
BEGIN
    SELECT DISTINCT ParameterName
        FROM AppScanParameter
        WHERE CategoryName = p_CategoryName
        ORDER BY ParameterName;
END
GO
