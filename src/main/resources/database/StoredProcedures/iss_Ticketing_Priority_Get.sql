-- The ticket priorities, all (p_AllRecords 1) or the active ones (0): id, name, description, stock, maximum latency
-- (hours), active.
-- Callers: db.TicketingHandler.getAllTicketingPriorities, db.ReportHandler
CREATE PROCEDURE iss_Ticketing_Priority_Get (
    IN p_AllRecords INT)
BEGIN
    SELECT PriorityID, Name, Description, Stock, MaxLatency, Active
        FROM TicketingPriority WHERE p_AllRecords = 1 OR Active = 1 ORDER BY PriorityID;
END
GO
