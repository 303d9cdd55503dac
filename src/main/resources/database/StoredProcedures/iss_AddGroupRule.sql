-- Adds the auto-grouping rule of a group (rule type, description, value); returns the rule id.
-- Callers: server.database.GroupHandler.insertGroupRules
CREATE PROCEDURE iss_AddGroupRule (
    IN p_GroupID INT,
    IN p_RuleType INT,
    IN p_RuleDesc VARCHAR(1024),
    IN p_RuleValue LONGTEXT,
    OUT p_GroupRuleID INT)
BEGIN
    INSERT INTO GroupRules (GroupID, RuleType, RuleDesc, RuleValue) VALUES (p_GroupID, p_RuleType, p_RuleDesc, p_RuleValue);
    SET p_GroupRuleID = LAST_INSERT_ID();
END
GO
