-- The ticket statuses, all (p_AllRecords 1) or the active ones (0): id, name, description, stock, resolved,
-- purgeable, active, working.
-- Callers: db.TicketingHandler.getAllTicketingStatus, db.ReportHandler
CREATE PROCEDURE iss_Ticketing_Status_Get (
    IN p_AllRecords INT)
BEGIN
    SELECT StatusID, Name, Description, Stock, Resolved, Purgeable, Active, Working
        FROM TicketingStatus WHERE p_AllRecords = 1 OR Active = 1 ORDER BY StatusID;
END
GO
