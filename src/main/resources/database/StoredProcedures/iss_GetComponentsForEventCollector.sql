-- Returns the components (sensors) that an event collector polls, not deleted, in the column order of
-- db.IssComponentDAO.getAllComponentsForEventCollector (no Deleted, event collector or response columns).
-- Callers: db.IssComponentDAO.getAllComponentsForEventCollector (CommandBroker.getSensorsForEventCollector: the
-- Agents view's sensors of an event collector, ReAssignECPanel)
CREATE PROCEDURE iss_GetComponentsForEventCollector (
    IN p_EventCollectorID INT)
BEGIN
    SELECT c.ComponentID, c.RoleID, c.NetworkInterfaceID, c.priority, c.status, c.LastModifiedBy, c.LastModifiedAt,
        c.EventSourcePort, c.EventPort, c.SensorType, c.version, c.sensorName, c.policy, c.MasterConsole,
        c.availableXpu, c.LastInstalledXPU, c.lastPushedPolicyId, c.PropertyFileID, c.loggingLevel, c.LicenseState,
        c.XPUState, c.stateDescription, c.UnexpectedConfigChange, c.DaemonPort, c.EventLogOption,
        c.lastPushedResponseID, c.LastInstalledXPUDate, c.ECStatus, c.ECStateDescription, c.OptionFlags, c.ModelDesc,
        c.xpuStateDescription, c.onDemandStatus
    FROM Component c
    WHERE c.EventCollectorID = p_EventCollectorID AND c.Deleted = 0
    ORDER BY c.ComponentID;
END
GO
