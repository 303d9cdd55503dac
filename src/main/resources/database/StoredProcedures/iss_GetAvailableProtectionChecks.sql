-- The security checks that can be chosen as protection checks (those the events name): tag name and severity (the
-- SeverityID of the most severe event that named the check, 0 where no event did).
-- Callers: db.ProtectionChecksDAO.getAvailableSecurityChecks (GroupBroker.getAvailableRiskIndex)
CREATE PROCEDURE iss_GetAvailableProtectionChecks ()
BEGIN
    SELECT sc.TagName, CAST(COALESCE(MIN(o.SeverityID), 0) AS INT) AS Severity
        FROM SecurityChecks sc
        LEFT JOIN Observances o ON o.SecChkID = sc.SecChkID
        GROUP BY sc.TagName
        ORDER BY sc.TagName;
END
GO
