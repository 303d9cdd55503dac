-- The diagnostics of the database that the sensor controller's database component (role 9) polls: one row for
-- each database job (iss_DBJob_Run) that has run, from its last run: name, state (21 error when that run failed,
-- else 7 active), description (the failed run's error, else its outcome and end, GMT). A failing row marks the
-- component in error with the rows' names and descriptions.
-- Callers: ccengine.applicationdata.SPDatabase.checkStatus
CREATE PROCEDURE iss_reportDBDiagnostics ()
BEGIN
    SELECT h.JobName,
           CASE WHEN h.Outcome = 'Failed' THEN 21 ELSE 7 END AS State,
           CASE WHEN h.Outcome = 'Failed' THEN h.Message
                ELSE CONCAT(COALESCE(h.Outcome, 'Running'), ' ', COALESCE(h.RunEnd, h.RunStart)) END AS Description
        FROM DBJobHistory h
        WHERE h.DBJobHistoryID = (SELECT MAX(l.DBJobHistoryID) FROM DBJobHistory l WHERE l.JobName = h.JobName)
        ORDER BY h.JobName;
END
GO
