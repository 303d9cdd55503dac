-- The security checks of the events: id, severity (the highest of its events, 1 high; 0 without events), tag name.
-- Callers: server.database.DatabaseHandler.getDesktopIssue
CREATE PROCEDURE iss_GetDesktopIssueID ()
BEGIN
    SELECT sc.SecChkID, COALESCE(MIN(o.SeverityID), 0) AS SeverityID, sc.TagName
    FROM SecurityChecks sc
        LEFT JOIN Observances o ON o.SecChkID = sc.SecChkID
    GROUP BY sc.SecChkID, sc.TagName
    ORDER BY sc.TagName;
END
GO
