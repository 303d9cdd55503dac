-- The licence messages to show the console (its nag messages): one row a product licence statistic (Statistic, of
-- this site) that carries a state message: 1 when the product is within both its licence and its maintenance
-- limits, else 0 (also where its compliance is not known); the message; licence type 0; no licence id; StatNameID;
-- the product's display name.
-- Callers: db.LicenseDAO.getAllNaggingMsgs (LicenseDataStoreDbImpl.getLicenseWarningMessages,
-- CommandBroker.getLicenseWarningMessages)
CREATE PROCEDURE iss_GetLicNagMsg ()
BEGIN
    SELECT iss_fnc_ToInt(COALESCE(s.InLicCompliance, 'false') <> 'false' AND COALESCE(s.InMaintCompliance, 'false') <> 'false')
               AS InCompliance,
           s.StateDesc, 0 AS LicenseType, CAST(NULL AS INT) AS LicenseID, s.StatNameID, s.LMDisplayName
        FROM Statistic s
        WHERE s.SiteID = 0 AND s.StateDesc IS NOT NULL AND s.StateDesc <> ''
        ORDER BY s.StatNameID;
END
GO
