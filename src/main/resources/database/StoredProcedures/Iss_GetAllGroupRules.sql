-- The auto-grouping rules of the groups, by group: GroupID, GroupName, GroupRuleID, RuleType, RuleDesc, RuleValue,
-- DateLastMod; returns the job's start time (now).
-- Callers: db.GroupRuleDAO.getAllGroupRuleDAO (OUT start time; ccengine AutoGroupHostsCommandProcessor)
CREATE PROCEDURE Iss_GetAllGroupRules (
    OUT p_JobStartTime DATETIME(3))
BEGIN
    SET p_JobStartTime = CURRENT_TIMESTAMP(3);
    SELECT g.GroupID, g.GroupName, r.GroupRuleID, r.RuleType, r.RuleDesc, r.RuleValue, r.DateLastMod
        FROM GroupRules r
        JOIN Groups g ON g.GroupID = r.GroupID
        WHERE g.Deleted = 0
        ORDER BY g.GroupID, r.GroupRuleID;
END
GO
