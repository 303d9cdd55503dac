-- Returns the components on a host (network interface) that are not deleted, in the column order of
-- db.IssComponentDAO.getAllComponentDAOWithHostID (no Deleted column, no address, names or licensing).
-- Callers: db.IssComponentDAO.getAllComponentDAOWithHostID (CommandBroker.getSensorInfoList: the agents of a host)
CREATE PROCEDURE iss_GetAllComponentsByHostID (
    IN p_HostID INT)
BEGIN
    SELECT c.ComponentID, c.RoleID, c.NetworkInterfaceID, c.priority, c.status, c.LastModifiedBy, c.LastModifiedAt,
        c.EventSourcePort, c.EventPort, c.EventCollectorID, c.SensorType, c.version, c.sensorName, c.policy,
        c.response, c.MasterConsole, c.availableXpu, c.LastInstalledXPU, c.lastPushedPolicyId, c.PropertyFileID,
        c.loggingLevel, c.LicenseState, c.XPUState, c.stateDescription, c.UnexpectedConfigChange, c.DaemonPort,
        c.EventLogOption, c.lastPushedResponseID, c.LastInstalledXPUDate, c.GUID, c.lastHeartbeat, c.policyGroupId,
        c.ECStatus, c.ECStateDescription, c.OptionFlags, c.ModelDesc, c.xpuStateDescription, c.onDemandStatus
    FROM Component c
    WHERE c.NetworkInterfaceID = p_HostID AND c.Deleted = 0
    ORDER BY c.ComponentID;
END
GO
