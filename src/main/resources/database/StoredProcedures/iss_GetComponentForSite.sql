-- Returns the component of the site: its sensor controller's core component (role 10; this database holds one site).
-- The columns are those of iss_GetComponent (db.IssComponentDAO.populateFromResultSet).
-- Callers: db.IssComponentDAO.getComponentForSite (site id)
CREATE PROCEDURE iss_GetComponentForSite (
    IN p_SiteID INT)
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
    WHERE c.RoleID = 10 AND c.Deleted = 0
    ORDER BY c.ComponentID
    LIMIT 1;
END
GO
