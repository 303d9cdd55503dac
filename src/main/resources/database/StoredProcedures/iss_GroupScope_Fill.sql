-- Fills the temporary table tmp_GroupScope (GroupID) with the groups a group view or summary covers: the group,
-- and with p_Recurse <> 0 its subgroups at every depth, each only when the user sees it (iss_fnc_GroupVisible).
-- Callers: the group summary and group list procedures (iss_GroupSummary_*, iss_Asset_Asset_ByGroup_Get,
-- iss_Component_ByGroup_Get, iss_GetHostProtectionStatus)
CREATE PROCEDURE iss_GroupScope_Fill (
    IN p_GroupID INT,
    IN p_Recurse INT,
    IN p_PrincipalIDs VARCHAR(4000))
BEGIN
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_GroupScope (GroupID INT NOT NULL, PRIMARY KEY (GroupID));
    DELETE FROM tmp_GroupScope;
    INSERT INTO tmp_GroupScope (GroupID)
        WITH RECURSIVE scope (GroupID) AS (
            SELECT GroupID FROM Groups WHERE GroupID = p_GroupID AND Deleted = 0
            UNION
            SELECT g.GroupID FROM Groups g JOIN scope s ON g.ParentGroupID = s.GroupID
                WHERE p_Recurse <> 0 AND g.Deleted = 0)
        SELECT GroupID FROM scope WHERE iss_fnc_GroupVisible(GroupID, p_PrincipalIDs) = 1;
END
GO
