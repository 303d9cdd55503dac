-- Deletes a ticket priority: it is deactivated, so that the tickets and auto-ticketing rules of it keep it.
-- Callers: db.TicketingHandler.deleteTicketingPriority
CREATE PROCEDURE iss_Ticketing_Priority_Delete (
    IN p_PriorityID INT)
BEGIN
    UPDATE TicketingPriority SET Active = 0 WHERE PriorityID = p_PriorityID;
END
GO
