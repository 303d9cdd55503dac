-- Whether a user sees a group (1 or 0): p_PrincipalIDs is the comma list of the user's principal ids (the user and
-- its groups, DbPrincipal.getGroupsString); NULL sees every group. Else the global ACL, or the group's own ACL,
-- must grant one of those principals.
CREATE FUNCTION iss_fnc_GroupVisible (
    p_GroupID INT,
    p_PrincipalIDs VARCHAR(4000))
RETURNS INT READS SQL DATA
BEGIN
    IF p_PrincipalIDs IS NULL THEN
        RETURN 1;
    END IF;
    RETURN EXISTS (SELECT 1 FROM GrantList gl
                       LEFT JOIN ObjectAcl oa ON oa.ACLID = gl.ACLID
                       WHERE FIND_IN_SET(gl.PrincipalID, p_PrincipalIDs) > 0
                         AND ((oa.ObjectType = 'Global' AND oa.ObjectName = 'Global')
                              OR gl.ACLID = (SELECT g.ACLID FROM Groups g WHERE g.GroupID = p_GroupID)));
END
GO
