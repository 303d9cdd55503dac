-- The database maintenance records (audit action 501, "Database Maintenance Update") written after p_Since (GMT),
-- a row a detail, oldest first: audit trail id, time, detail name, detail value. The sensor controller's database
-- component reports the first record's time and the details, and polls again from that time.
-- Callers: ccengine.applicationdata.SPDatabase.checkPurgeStatus
CREATE PROCEDURE iss_Purge_Status_Get (
    IN p_Since DATETIME(3))
BEGIN
    SELECT at.AuditTrailID, at.AuditTime AS WhenOccurred, ai.ParamName, ai.ParamValue
        FROM AuditTrail at JOIN AuditInfo ai ON ai.AuditTrailID = at.AuditTrailID
        WHERE at.AuditEventCMDID = 501 AND at.AuditTime > p_Since
        ORDER BY at.AuditTime, at.AuditTrailID, ai.AuditInfoID;
END
GO
