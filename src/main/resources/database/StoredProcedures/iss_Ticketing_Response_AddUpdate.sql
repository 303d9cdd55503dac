-- Records a response (notification e-mail) on a ticket, or updates the one of the same option: due date, action
-- date, details, results, status (0 not processed, 1 failed, 2 sent, 3 not to send) and failure count.
-- Callers: db.TicketingHandler.updateTicketingResponse (TicketingResponseManager, ResponseProcessor)
CREATE PROCEDURE iss_Ticketing_Response_AddUpdate (
    IN p_TicketID INT,
    IN p_OptionName VARCHAR(255),
    IN p_DueDate DATETIME(3),
    IN p_ActionDate DATETIME(3),
    IN p_Details LONGTEXT,
    IN p_Results LONGTEXT,
    IN p_Status INT,
    IN p_FailureCount INT)
BEGIN
    INSERT INTO TicketingResponse (TicketID, OptionName, DueDate, ActionDate, Details, Results, Status, FailureCount)
        VALUES (p_TicketID, p_OptionName, p_DueDate, p_ActionDate, p_Details, p_Results, COALESCE(p_Status, 0),
                COALESCE(p_FailureCount, 0))
        ON DUPLICATE KEY UPDATE DueDate = p_DueDate, ActionDate = p_ActionDate, Details = p_Details,
            Results = p_Results, Status = COALESCE(p_Status, 0), FailureCount = COALESCE(p_FailureCount, 0);
END
GO
