-- Returns the latent-ticket responses to send: those of the latent options (notify the creator or the owner when
-- a ticket is past its due date) whose due date has passed, not yet sent (status 0) or failed fewer times than
-- the maximum attempts: ticket id, option, failure count.
-- Callers: db.TicketingHandler.getLatentTicketResponses (the latent response timer)
CREATE PROCEDURE iss_Ticketing_Response_GetLatent (
    IN p_MaxAttempts INT)
BEGIN
    SELECT r.TicketID, r.OptionName, r.FailureCount
        FROM TicketingResponse r JOIN Ticket t ON t.TicketID = r.TicketID
        WHERE t.Deleted = 0 AND r.OptionName IN ('isToNotifyCreatorOnLatent', 'isToNotifyOwnerOnLatent')
          AND r.DueDate <= UTC_TIMESTAMP(3)
          AND (r.Status = 0 OR (r.Status = 1 AND r.FailureCount < p_MaxAttempts))
        ORDER BY r.TicketID, r.OptionName;
END
GO
