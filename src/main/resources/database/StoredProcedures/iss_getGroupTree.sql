-- Returns the groups of a group tree (view), one row a group:
-- GroupID, GroupName, ParentGroupID, GroupViewID, GroupDesc, HostCount, GroupRuleID, RuleType, RuleValue,
-- GroupTypeID, ACLID, InheritedACL.
-- p_PrincipalIDs is the comma list of the user's principal ids (the user and its groups); NULL returns every
-- group. Else a group is returned when the global ACL, or the group's own ACL, grants one of those principals.
-- Callers: server.database.GroupHandler.readGroupTree
CREATE PROCEDURE iss_getGroupTree (
    IN p_TreeID INT,
    IN p_PrincipalIDs VARCHAR(4000))
BEGIN
    SELECT g.GroupID, g.GroupName, g.ParentGroupID, g.GroupViewID, g.GroupDesc,
           (SELECT COUNT(*) FROM GroupHostLinks ghl WHERE ghl.GroupID = g.GroupID) AS HostCount,
           r.GroupRuleID, r.RuleType, r.RuleValue,
           g.GroupTypeID, g.ACLID, g.InheritedACL
        FROM Groups g
        LEFT JOIN GroupRules r ON r.GroupID = g.GroupID
        WHERE g.GroupViewID = p_TreeID AND g.Deleted = 0
          AND (p_PrincipalIDs IS NULL
               OR EXISTS (SELECT 1 FROM GrantList gl
                              LEFT JOIN ObjectAcl oa ON oa.ACLID = gl.ACLID
                              WHERE FIND_IN_SET(gl.PrincipalID, p_PrincipalIDs) > 0
                                AND ((oa.ObjectType = 'Global' AND oa.ObjectName = 'Global') OR gl.ACLID = g.ACLID)))
        ORDER BY g.ParentGroupID, g.GroupID;
END
GO
