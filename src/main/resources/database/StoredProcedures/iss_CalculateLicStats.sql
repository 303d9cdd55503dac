-- Works out the compliance of each product's licence statistics of this site from its counts and limits: in licence
-- compliance while the provisioned count is within the licence limit, in maintenance compliance while the maintenance
-- count is within the maintenance limit ('true'/'false'; a flag stays as it is where a count or limit is no number).
-- Callers: db.LicenseDAO.calculateLicStats (sensor controller: CCEngine, after the licences are loaded)
CREATE PROCEDURE iss_CalculateLicStats ()
BEGIN
    UPDATE Statistic SET
        InLicCompliance = CASE
            WHEN TRIM(ProvisionedCount) REGEXP '^[0-9]+$' AND TRIM(LicenseLimit) REGEXP '^[0-9]+$'
                THEN IF(CAST(TRIM(ProvisionedCount) AS UNSIGNED) <= CAST(TRIM(LicenseLimit) AS UNSIGNED), 'true', 'false')
            ELSE InLicCompliance END,
        InMaintCompliance = CASE
            WHEN TRIM(MaintCount) REGEXP '^[0-9]+$' AND TRIM(MaintLimit) REGEXP '^[0-9]+$'
                THEN IF(CAST(TRIM(MaintCount) AS UNSIGNED) <= CAST(TRIM(MaintLimit) AS UNSIGNED), 'true', 'false')
            ELSE InMaintCompliance END
        WHERE SiteID = 0;
END
GO
