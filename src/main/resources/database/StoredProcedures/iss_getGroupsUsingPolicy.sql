-- The groups of a group tree (view) that set a legacy policy (GroupPolicy), in the columns of iss_getGroupTree:
-- GroupID, GroupName, ParentGroupID, GroupViewID, GroupDesc, HostCount, GroupRuleID, RuleType, RuleValue,
-- GroupTypeID, ACLID, InheritedACL, IsGroupHasRule.
-- Callers: server.database.GroupHandler.getGroupsUsingPolicy (tree id 1, policy id)
CREATE PROCEDURE iss_getGroupsUsingPolicy (
    IN p_TreeID INT,
    IN p_PolicyID INT)
BEGIN
    SELECT g.GroupID, g.GroupName, g.ParentGroupID, g.GroupViewID, g.GroupDesc,
           iss_fnc_ToInt((SELECT COUNT(*) FROM GroupHostLinks ghl WHERE ghl.GroupID = g.GroupID)) AS HostCount,
           r.GroupRuleID, r.RuleType, r.RuleValue,
           g.GroupTypeID, g.ACLID, g.InheritedACL,
           iss_fnc_ToInt(EXISTS (SELECT 1 FROM AutoTicketRule atr WHERE atr.GroupID = g.GroupID)) AS IsGroupHasRule
        FROM Groups g
        LEFT JOIN GroupRules r ON r.GroupID = g.GroupID
        WHERE g.GroupViewID = p_TreeID AND g.Deleted = 0
          AND EXISTS (SELECT 1 FROM GroupPolicy gp WHERE gp.GroupID = g.GroupID AND gp.PolicyID = p_PolicyID)
        ORDER BY g.ParentGroupID, g.GroupID;
END
GO
