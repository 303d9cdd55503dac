-- Adds an auto-ticketing rule to a group: enabled (1/0), order, name, the vulnerability criticality, asset
-- criticality, asset function and OS it matches (names of iss_AutoTicket_Criteria_GetAll), the CVSS score and its
-- comparison, the priority of its tickets, whether the asset owner (1) or a user group (the ticket owner) owns them.
-- The group's rules group their tickets by asset as the group's other rules do.
-- Callers: db.TicketingHandler.saveNewRule (TicketingBroker.saveNewAutoTicketRule: the auto-ticketing properties)
CREATE PROCEDURE iss_AutoTicket_AddRule (
    IN p_GroupID INT,
    IN p_Enabled INT,
    IN p_RuleOrder INT,
    IN p_RuleName VARCHAR(255),
    IN p_VulnCriticality VARCHAR(1024),
    IN p_AssetSeverity VARCHAR(1024),
    IN p_AssetFunctionality VARCHAR(1024),
    IN p_OSDesc VARCHAR(1024),
    IN p_CvssScore INT,
    IN p_CvssScoreCo VARCHAR(32),
    IN p_TicketPriorityDesc VARCHAR(255),
    IN p_UseAssetOwner INT,
    IN p_TicketOwner VARCHAR(255))
BEGIN
    INSERT INTO AutoTicketRule (GroupID, RuleName, Enabled, RuleOrder, VulnCriticality, AssetSeverity,
                                AssetFunctionality, OSDesc, CvssScore, CvssScoreCo, TicketPriorityDesc, UseAssetOwner,
                                TicketOwner, GroupByAsset)
        VALUES (p_GroupID, p_RuleName, p_Enabled, p_RuleOrder, p_VulnCriticality, p_AssetSeverity,
                p_AssetFunctionality, p_OSDesc, COALESCE(p_CvssScore, 0), p_CvssScoreCo, p_TicketPriorityDesc,
                COALESCE(p_UseAssetOwner, 0), p_TicketOwner,
                COALESCE((SELECT MAX(r.GroupByAsset) FROM AutoTicketRule r WHERE r.GroupID = p_GroupID), 0));
END
GO
