-- Updates an auto-ticketing rule of a group, found by its old name: enabled, name and the criteria and ticket
-- settings of iss_AutoTicket_AddRule (its order stays).
-- Callers: db.TicketingHandler.updateRule (TicketingBroker.updateAutoTicketRule)
CREATE PROCEDURE iss_AutoTicket_UpdateRule (
    IN p_GroupID INT,
    IN p_Enabled INT,
    IN p_OldRuleName VARCHAR(255),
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
    UPDATE AutoTicketRule
        SET Enabled = p_Enabled, RuleName = p_RuleName, VulnCriticality = p_VulnCriticality,
            AssetSeverity = p_AssetSeverity, AssetFunctionality = p_AssetFunctionality, OSDesc = p_OSDesc,
            CvssScore = COALESCE(p_CvssScore, 0), CvssScoreCo = p_CvssScoreCo, TicketPriorityDesc = p_TicketPriorityDesc,
            UseAssetOwner = COALESCE(p_UseAssetOwner, 0), TicketOwner = p_TicketOwner
        WHERE GroupID = p_GroupID AND RuleName = p_OldRuleName;
END
GO
