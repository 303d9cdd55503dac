-- The security checks by tag name: tag name, brief description (the check name), and the tag name again as the
-- product check name; in tag name order, as DatabaseAnalysisReader groups them.
-- Callers: server.database.DatabaseAnalysisReader.readProductCheckNames (AnalysisBroker)
CREATE PROCEDURE iss_getProdCheckName ()
BEGIN
    SELECT TagName, ChkBriefDesc, TagName AS ProductCheckName
        FROM SecurityChecks
        ORDER BY TagName, SecChkID;
END
GO
