-- The protection checks of type p_CheckType: tag name, type and severity (the SeverityID of the most severe event
-- that named the check, 0 where no event did), read by position as name (1), type (2), severity (3).
-- Callers: db.ProtectionChecksDAO.getRiskIndex (GroupBroker.getRiskIndex)
CREATE PROCEDURE iss_GetProtectionChecks (
    IN p_CheckType CHAR(1))
BEGIN
    SELECT pc.TagName, pc.CheckType, CAST(COALESCE(MIN(o.SeverityID), 0) AS INT) AS Severity
        FROM ProtectionChecks pc
        LEFT JOIN SecurityChecks sc ON sc.TagName = pc.TagName
        LEFT JOIN Observances o ON o.SecChkID = sc.SecChkID
        WHERE pc.CheckType = p_CheckType
        GROUP BY pc.TagName, pc.CheckType
        ORDER BY pc.TagName;
END
GO
