-- The auto-ticketing rules of a group in their order: enabled, order, name, vulnerability criticality, asset
-- criticality, asset function, OS, CVSS score and comparison, ticket priority, ticket owner, group by asset.
-- Callers: db.TicketingHandler.getAllRulesForASingleGroup (TicketingBroker.getAllRulesForGroup)
CREATE PROCEDURE iss_AutoTicket_GetAll_RuleData (
    IN p_GroupID INT)
BEGIN
    SELECT Enabled, RuleOrder, RuleName, VulnCriticality, AssetSeverity, AssetFunctionality, OSDesc, CvssScore,
           CvssScoreCo, TicketPriorityDesc, TicketOwner, GroupByAsset
        FROM AutoTicketRule WHERE GroupID = p_GroupID ORDER BY RuleOrder, RuleName;
END
GO
