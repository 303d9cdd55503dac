-- The ticket categories, all (p_AllRecords 1) or the active ones (0): id, name, description, active, stock.
-- Callers: db.TicketingHandler.getAllTicketingCategories (TicketingBroker, its category cache), db.ReportHandler
CREATE PROCEDURE iss_Ticketing_CustomCategory_Get (
    IN p_AllRecords INT)
BEGIN
    SELECT CustomCategoryID, Name, Description, Active, Stock
        FROM TicketingCustomCategory WHERE p_AllRecords = 1 OR Active = 1 ORDER BY CustomCategoryID;
END
GO
