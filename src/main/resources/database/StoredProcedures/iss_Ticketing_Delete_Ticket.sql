-- Deletes a ticket (marks it deleted): one that auto-ticketing created and the third-party ticketing system refused.
-- Callers: db.TicketingHandler.deleteTicketIfRemedyAutoTicketFails
CREATE PROCEDURE iss_Ticketing_Delete_Ticket (
    IN p_TicketID INT)
BEGIN
    UPDATE Ticket SET Deleted = 1 WHERE TicketID = p_TicketID;
END
GO
