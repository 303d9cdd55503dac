-- The audit records of the responses sent on a ticket: those with a "Ticket number" detail of the ticket, a row a
-- detail, grouped by record: audit trail id, action, time, detail name, detail value.
-- Callers: db.TicketingHandler.getResponseLogs (the response log tab of a ticket)
CREATE PROCEDURE iss_Ticketing_Response_GetLog (
    IN p_TicketID INT)
BEGIN
    SELECT at.AuditTrailID, at.AuditEventCMDID, at.AuditTime, ai.ParamName, ai.ParamValue
        FROM AuditTrail at JOIN AuditInfo ai ON ai.AuditTrailID = at.AuditTrailID
        WHERE EXISTS (SELECT 1 FROM AuditInfo tn WHERE tn.AuditTrailID = at.AuditTrailID
                          AND tn.ParamName = 'Ticket number' AND tn.ParamValue = CAST(p_TicketID AS CHAR))
        ORDER BY at.AuditTime, at.AuditTrailID, ai.AuditInfoID;
END
GO
