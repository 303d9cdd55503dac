-- Returns the component of the id.
-- The columns are those of db.IssComponentDAO.populateFromResultSet; the role class (21) is left to the
-- sensor type of the role (CML repository), the address is IPV4Address or the IPv6 halves (46, 47).
-- Callers: db.IssComponentDAO(int) (CommandBroker.getSensorInfo, getComponent: the health collector, agent details)
CREATE PROCEDURE iss_GetComponent (
    IN p_ComponentID INT)
BEGIN
    SELECT c.ComponentID, c.RoleID, c.NetworkInterfaceID, c.priority, c.status, c.LastModifiedBy, c.LastModifiedAt,
        CAST(c.Deleted AS UNSIGNED), c.EventSourcePort, c.EventPort, c.EventCollectorID, c.SensorType, c.version,
        c.sensorName, c.policy, c.response, c.MasterConsole, c.availableXpu, c.LastInstalledXPU, ni.IPV4Address,
        NULL AS RoleClassName, c.lastPushedPolicyId, c.PropertyFileID, c.loggingLevel, c.LicenseState, c.XPUState,
        c.stateDescription, c.UnexpectedConfigChange, c.DaemonPort, c.EventLogOption, c.lastPushedResponseID,
        c.LastInstalledXPUDate, c.GUID, c.lastHeartbeat, c.policyGroupId, c.ECStatus, c.ECStateDescription,
        c.OptionFlags, ec.sensorName AS EventCollectorName, c.ModelDesc, c.xpuStateDescription, dns.DNSName,
        a.Hostname, c.LicensingModel, c.onDemandStatus, ni.IPv6High, ni.IPv6Low
    FROM Component c
        LEFT JOIN NetworkInterface ni ON ni.NetworkInterfaceID = c.NetworkInterfaceID
        LEFT JOIN DNS dns ON dns.DNSID = ni.DNSID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        LEFT JOIN Component ec ON ec.ComponentID = c.EventCollectorID
    WHERE c.ComponentID = p_ComponentID;
END
GO
