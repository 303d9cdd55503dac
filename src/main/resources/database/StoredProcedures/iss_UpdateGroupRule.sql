-- Changes an auto-grouping rule.
-- Callers: server.database.GroupHandler.updateGroupRules
CREATE PROCEDURE iss_UpdateGroupRule (
    IN p_GroupRuleID INT,
    IN p_RuleType INT,
    IN p_RuleDesc VARCHAR(1024),
    IN p_RuleValue LONGTEXT)
BEGIN
    UPDATE GroupRules SET RuleType = p_RuleType, RuleDesc = p_RuleDesc, RuleValue = p_RuleValue
        WHERE GroupRuleID = p_GroupRuleID;
END
GO
