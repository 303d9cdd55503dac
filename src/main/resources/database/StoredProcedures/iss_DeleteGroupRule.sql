-- Removes an auto-grouping rule.
-- Callers: server.database.GroupHandler (rules removed from a group)
CREATE PROCEDURE iss_DeleteGroupRule (
    IN p_GroupRuleID INT)
BEGIN
    DELETE FROM GroupRules WHERE GroupRuleID = p_GroupRuleID;
END
GO
