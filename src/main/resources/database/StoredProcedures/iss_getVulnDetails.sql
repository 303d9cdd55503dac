-- The details of the security check of a tag name: SecChkID, tag name, product, risk level, platform and version,
-- remedy, brief and detailed description, and the external references (source, id, address). The event store
-- holds the tag name and brief description of each check (its risk level: the highest severity of its events);
-- the other columns are empty texts (the reader gathers them in sorted sets, which take no NULL).
-- Callers: server.database.DatabaseAnalysisReader.readVulnDetails (AnalysisBroker, the check help)
CREATE PROCEDURE iss_getVulnDetails (
    IN p_TagName VARCHAR(255))
BEGIN
    SELECT sc.SecChkID, sc.TagName, '' AS ProductName, '' AS ChkType, s.SeverityDesc AS RiskLevel,
           '' AS Platform, '' AS PlatformVersion, '' AS RemedyDesc, sc.ChkBriefDesc, '' AS ChkDetailDesc,
           '' AS RefSource, '' AS RefID, '' AS RefURL
        FROM SecurityChecks sc
        LEFT JOIN Severity s ON s.SeverityID =
            (SELECT MIN(o.SeverityID) FROM Observances o WHERE o.SecChkID = sc.SecChkID)
        WHERE sc.TagName = p_TagName;
END
GO
