-- Deletes a ticket status: it is deactivated, so that the tickets of it keep it.
-- Callers: db.TicketingHandler.deleteTicketingStatus
CREATE PROCEDURE iss_Ticketing_Status_Delete (
    IN p_StatusID INT)
BEGIN
    UPDATE TicketingStatus SET Active = 0 WHERE StatusID = p_StatusID;
END
GO
