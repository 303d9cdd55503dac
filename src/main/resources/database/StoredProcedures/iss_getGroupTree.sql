-- Returns the groups of a group tree (view), one row a group (and auto-grouping rule):
-- GroupID, GroupName, ParentGroupID, GroupViewID, GroupDesc, HostCount, GroupRuleID, RuleType, RuleValue,
-- GroupTypeID, ACLID, InheritedACL, and whether the group has an auto-ticketing rule (1 or 0).
-- p_PrincipalIDs is the comma list of the user's principal ids (the user and its groups); NULL returns every
-- group, else the groups the user sees (iss_fnc_GroupVisible).
-- Callers: server.database.GroupHandler.readGroupTree (reads the counts with getInt: INT columns)
CREATE PROCEDURE iss_getGroupTree (
    IN p_TreeID INT,
    IN p_PrincipalIDs VARCHAR(4000))
BEGIN
    SELECT g.GroupID, g.GroupName, g.ParentGroupID, g.GroupViewID, g.GroupDesc,
           iss_fnc_ToInt((SELECT COUNT(*) FROM GroupHostLinks ghl WHERE ghl.GroupID = g.GroupID)) AS HostCount,
           r.GroupRuleID, r.RuleType, r.RuleValue,
           g.GroupTypeID, g.ACLID, g.InheritedACL,
           iss_fnc_ToInt(EXISTS (SELECT 1 FROM AutoTicketRule atr WHERE atr.GroupID = g.GroupID)) AS IsGroupHasRule
        FROM Groups g
        LEFT JOIN GroupRules r ON r.GroupID = g.GroupID
        WHERE g.GroupViewID = p_TreeID AND g.Deleted = 0
          AND iss_fnc_GroupVisible(g.GroupID, p_PrincipalIDs) = 1
        ORDER BY g.ParentGroupID, g.GroupID;
END
GO
