-- Enables (1) or disables (0) an auto-ticketing rule of a group.
-- Callers: db.TicketingHandler.enabledDisableRule (TicketingBroker.enabledDisableRule: the rule table's check box)
CREATE PROCEDURE iss_AutoTicket_Disable_Rule (
    IN p_GroupID INT,
    IN p_RuleName VARCHAR(255),
    IN p_Enabled INT)
BEGIN
    UPDATE AutoTicketRule SET Enabled = p_Enabled WHERE GroupID = p_GroupID AND RuleName = p_RuleName;
END
GO
