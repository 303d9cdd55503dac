-- The agents' properties and module status for Tools > Download system logs: for each component that has its
-- properties file (Component.PropertyFileID in BinaryData), read by position: 1 the file, 2 the component's IP
-- address, 3 its name (each row becomes the log file <name>_<address>.log of the zip).
-- Callers: db.DBSIAgentHealthLogs.executeAgentPropertiesLog (CommandBroker.downloadAgentPropertiesLog)
CREATE PROCEDURE iss_DBSI_GetAgentProperties_ModuleStatus ()
BEGIN
    SELECT b.value AS PropertyFile, n.IPV4Address AS IPAddress, c.sensorName AS SensorName
        FROM Component c
        JOIN BinaryData b ON b.binaryDataId = c.PropertyFileID
        LEFT JOIN NetworkInterface n ON n.NetworkInterfaceID = c.NetworkInterfaceID
        WHERE c.Deleted = 0
        ORDER BY c.ComponentID;
END
GO
