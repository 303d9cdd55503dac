-- The agents that saw the raw events of a comma list of SensorData ids: ComponentID, name, IPv6 address (NULL: the
-- store keeps it as two numbers), IPv4 address, version, RoleID, GUID, host name, AssetID and DNS name.
-- Callers: server.database.DetailsEventDataRetriever.getAgentsBySensorDataRowID (the quarantine command of the
-- analysis)
CREATE PROCEDURE iss_Analysis_GetAgents (
    IN p_SensorDataIDs VARCHAR(8000))
BEGIN
    SELECT DISTINCT c.ComponentID, c.sensorName, NULL AS IPv6Address, n.IPV4Address, c.version, c.RoleID, c.GUID,
           a.Hostname, a.AssetID, d.DNSName
        FROM SensorData sd
        JOIN Observances o ON o.ObservanceID = sd.ObservanceID
        JOIN Component c ON c.ComponentID = o.SensorID
        LEFT JOIN NetworkInterface n ON n.NetworkInterfaceID = c.NetworkInterfaceID
        LEFT JOIN Asset a ON a.AssetID = n.AssetID
        LEFT JOIN DNS d ON d.DNSID = n.DNSID
        WHERE FIND_IN_SET(sd.SensorDataID, REPLACE(p_SensorDataIDs, ' ', '')) > 0 AND c.Deleted = 0;
END
GO
