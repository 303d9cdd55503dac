-- One auto-ticketing rule of a group, by name: the columns of iss_AutoTicket_GetAll_RuleData.
-- Callers: db.TicketingHandler.getRuleDetails (TicketingBroker.getRuleDetailsForSelectedRuleName: editing a rule)
CREATE PROCEDURE iss_AutoTicket_Get_RuleData (
    IN p_GroupID INT,
    IN p_RuleName VARCHAR(255))
BEGIN
    SELECT Enabled, RuleOrder, RuleName, VulnCriticality, AssetSeverity, AssetFunctionality, OSDesc, CvssScore,
           CvssScoreCo, TicketPriorityDesc, TicketOwner, GroupByAsset
        FROM AutoTicketRule WHERE GroupID = p_GroupID AND RuleName = p_RuleName;
END
GO
