-- The informational events of a component for its health view: the raw events (sensor data) that the agent
-- reported about its own host (Observances.SensorID the component, TargetID its NetworkInterfaceID), newest first:
-- SensorDataID (BIGINT), time (GMT), ComponentID, the component's name, the severity's name (High, Medium, Low: the
-- names of entity.SiteNotificationSeverity), tag name, ObservanceID (BIGINT), the tag's brief description.
-- Callers: db.AgentHandler.getInfoEvents (getComponentHealthResult: AgentBroker, the agent's health view)
CREATE PROCEDURE iss_Health_InfoEvents_Get (
    IN p_ComponentID INT)
BEGIN
    SELECT sd.SensorDataID, sd.SensorDataTime, c.ComponentID, c.sensorName, s.SeverityDesc, sc.TagName,
           o.ObservanceID, sc.ChkBriefDesc
        FROM Component c
        JOIN Observances o ON o.SensorID = c.ComponentID AND o.TargetID = c.NetworkInterfaceID
        JOIN SensorData sd ON sd.ObservanceID = o.ObservanceID
        JOIN Severity s ON s.SeverityID = o.SeverityID
        LEFT JOIN SecurityChecks sc ON sc.SecChkID = o.SecChkID
        WHERE c.ComponentID = p_ComponentID
        ORDER BY sd.SensorDataTime DESC, sd.SensorDataID DESC;
END
GO
