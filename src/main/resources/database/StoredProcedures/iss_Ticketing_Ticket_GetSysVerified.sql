-- Returns the responses still to be sent on tickets that the system verifies (their vulnerabilities rescanned),
-- of one ticket or, with NULL, of all tickets: ticket id, option, failure count, verified success and failure
-- counts. A response is still to be sent while it is unprocessed (status 0) or failed (status 1).
-- Callers: db.TicketingHandler.getSystemVerifiedResponses (the validation timer, TicketingBrokerImpl)
CREATE PROCEDURE iss_Ticketing_Ticket_GetSysVerified (
    IN p_TicketID INT)
BEGIN
    SELECT r.TicketID, r.OptionName, r.FailureCount, r.VerifiedSuccessCount, r.VerifiedFailureCount
        FROM TicketingResponse r JOIN Ticket t ON t.TicketID = r.TicketID
        WHERE (p_TicketID IS NULL OR r.TicketID = p_TicketID) AND t.Deleted = 0
          AND r.Status IN (0, 1) AND (r.VerifiedSuccessCount > 0 OR r.VerifiedFailureCount > 0)
        ORDER BY r.TicketID, r.OptionName;
END
GO
