-- Deletes an auto-ticketing rule of a group; the rules after it move up one place.
-- Callers: db.TicketingHandler.deleteAutoTicketRule (TicketingBroker.deleteAutoTicketRule)
CREATE PROCEDURE iss_AutoTicket_DeleteRule (
    IN p_GroupID INT,
    IN p_RuleName VARCHAR(255))
BEGIN
    DECLARE v_RuleOrder INT;

    SELECT RuleOrder INTO v_RuleOrder FROM AutoTicketRule WHERE GroupID = p_GroupID AND RuleName = p_RuleName;
    IF v_RuleOrder IS NOT NULL THEN
        DELETE FROM AutoTicketRule WHERE GroupID = p_GroupID AND RuleName = p_RuleName;
        UPDATE AutoTicketRule SET RuleOrder = RuleOrder - 1 WHERE GroupID = p_GroupID AND RuleOrder > v_RuleOrder;
    END IF;
END
GO
