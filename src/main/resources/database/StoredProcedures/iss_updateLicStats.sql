-- Adds or updates the licence statistics of a product (StatNameID) of this site (SiteID 0) as the licence manager
-- reports them; a new row takes the product's LM name (as LicenseStats.getStatNameIDByLMName names them).
-- Callers: db.LicenseDAO.addUpdateLicStats (sensor controller: LicenseManager.resyncLicense)
CREATE PROCEDURE iss_updateLicStats (
    IN p_StatNameID INT,
    IN p_LimitUpdated VARCHAR(64),
    IN p_CountUpdated VARCHAR(64),
    IN p_LicenseLimit VARCHAR(255),
    IN p_InLicCompliance VARCHAR(5),
    IN p_ProvisionedCount VARCHAR(255),
    IN p_MaintLimit VARCHAR(255),
    IN p_MaintCount VARCHAR(255),
    IN p_InMaintCompliance VARCHAR(5),
    IN p_LicStartDate VARCHAR(64),
    IN p_MaintStartDate VARCHAR(64),
    IN p_Expired30Day VARCHAR(255),
    IN p_MaintExpired30Day VARCHAR(255),
    IN p_Expired60Day VARCHAR(255),
    IN p_MaintExpired60Day VARCHAR(255),
    IN p_Expired90Day VARCHAR(255),
    IN p_MaintExpired90Day VARCHAR(255),
    IN p_StateDesc VARCHAR(1024),
    IN p_Mode VARCHAR(64),
    IN p_Phase VARCHAR(64))
BEGIN
    DECLARE v_LMName VARCHAR(255);

    SET v_LMName = CASE p_StatNameID WHEN 1 THEN 'Network Assessment' WHEN 2 THEN 'Network Discovery'
        WHEN 3 THEN 'RSServer' WHEN 4 THEN 'RealSecure' WHEN 5 THEN 'RSGigabit' WHEN 6 THEN 'FusionEngine'
        WHEN 7 THEN '3DCollector' END;
    INSERT INTO Statistic (StatNameID, SiteID, LMDisplayName, LimitUpdated, CountUpdated, LicenseLimit,
            InLicCompliance, ProvisionedCount, MaintLimit, MaintCount, InMaintCompliance, LicStartDate, MaintStartDate,
            Expired30Day, MaintExpired30Day, Expired60Day, MaintExpired60Day, Expired90Day, MaintExpired90Day,
            StateDesc, Mode, Phase, LMName)
        VALUES (p_StatNameID, 0, v_LMName, p_LimitUpdated, p_CountUpdated, p_LicenseLimit, p_InLicCompliance,
            p_ProvisionedCount, p_MaintLimit, p_MaintCount, p_InMaintCompliance, p_LicStartDate, p_MaintStartDate,
            p_Expired30Day, p_MaintExpired30Day, p_Expired60Day, p_MaintExpired60Day, p_Expired90Day,
            p_MaintExpired90Day, p_StateDesc, p_Mode, p_Phase, v_LMName)
        ON DUPLICATE KEY UPDATE LimitUpdated = p_LimitUpdated, CountUpdated = p_CountUpdated,
            LicenseLimit = p_LicenseLimit, InLicCompliance = p_InLicCompliance, ProvisionedCount = p_ProvisionedCount,
            MaintLimit = p_MaintLimit, MaintCount = p_MaintCount, InMaintCompliance = p_InMaintCompliance,
            LicStartDate = p_LicStartDate, MaintStartDate = p_MaintStartDate, Expired30Day = p_Expired30Day,
            MaintExpired30Day = p_MaintExpired30Day, Expired60Day = p_Expired60Day,
            MaintExpired60Day = p_MaintExpired60Day, Expired90Day = p_Expired90Day,
            MaintExpired90Day = p_MaintExpired90Day, StateDesc = p_StateDesc, Mode = p_Mode, Phase = p_Phase,
            LMDisplayName = COALESCE(LMDisplayName, v_LMName), LMName = COALESCE(LMName, v_LMName);
END
GO
