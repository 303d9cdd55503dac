-- Returns the health values that the database measured for a component: key, Value1, Value2, time (GMT), text.
-- Callers: db.AgentHandler.getSystemHealthDBResultSets (SystemHealthChecker)
CREATE PROCEDURE iss_Health_Get (
    IN p_ComponentID INT)
BEGIN
    SELECT CheckKey, Value1, Value2, CheckTime, StringValue
        FROM ComponentHealth WHERE ComponentID = p_ComponentID ORDER BY CheckKey;
END
GO
