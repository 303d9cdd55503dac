-- Deletes a ticket category: it is deactivated with its fields, so that the tickets of the category keep it (the
-- console moves an edited ticket of an inactive category to the default one).
-- Callers: db.TicketingHandler.deleteTicketingCategory
CREATE PROCEDURE iss_Ticketing_CustomCategory_Delete (
    IN p_CustomCategoryID INT)
BEGIN
    UPDATE TicketingCustomCategory SET Active = 0 WHERE CustomCategoryID = p_CustomCategoryID;
    UPDATE TicketingCustomField SET Active = 0 WHERE CustomCategoryID = p_CustomCategoryID;
END
GO
