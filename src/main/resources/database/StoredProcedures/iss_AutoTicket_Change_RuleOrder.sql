-- Swaps the places of two auto-ticketing rules of a group (moving a rule up or down past its neighbour).
-- Callers: db.TicketingHandler.changeAutoTicketRuleOrder (TicketingBroker.changeAutoTicketRuleOrder)
CREATE PROCEDURE iss_AutoTicket_Change_RuleOrder (
    IN p_GroupID INT,
    IN p_RuleName VARCHAR(255),
    IN p_OtherRuleName VARCHAR(255))
BEGIN
    DECLARE v_Order INT;
    DECLARE v_OtherOrder INT;

    SELECT RuleOrder INTO v_Order FROM AutoTicketRule WHERE GroupID = p_GroupID AND RuleName = p_RuleName;
    SELECT RuleOrder INTO v_OtherOrder FROM AutoTicketRule WHERE GroupID = p_GroupID AND RuleName = p_OtherRuleName;
    IF v_Order IS NOT NULL AND v_OtherOrder IS NOT NULL THEN
        UPDATE AutoTicketRule SET RuleOrder = v_OtherOrder WHERE GroupID = p_GroupID AND RuleName = p_RuleName;
        UPDATE AutoTicketRule SET RuleOrder = v_Order WHERE GroupID = p_GroupID AND RuleName = p_OtherRuleName;
    END IF;
END
GO
