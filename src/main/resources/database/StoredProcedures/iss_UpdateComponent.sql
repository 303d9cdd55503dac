-- Writes every field of a component; a change that does not come from the sensor controller
-- (p_ModifiedBySensorController 0) marks the component for iss_GetChangedComponent.
-- Callers: db.IssComponentDAO.update (sensor controller: component status, -showui)
CREATE PROCEDURE iss_UpdateComponent (
    IN p_ComponentID INT,
    IN p_RoleID INT,
    IN p_HostID INT,
    IN p_Priority INT,
    IN p_Status INT,
    IN p_LastModifiedBy VARCHAR(255),
    IN p_LastModifiedAt DATETIME(3),
    IN p_Deleted INT,
    IN p_EventSourcePort INT,
    IN p_EventPort INT,
    IN p_EventCollectorID INT,
    IN p_Version VARCHAR(255),
    IN p_SensorName VARCHAR(255),
    IN p_Policy VARCHAR(1024),
    IN p_MasterConsole VARCHAR(255),
    IN p_AvailableXPU VARCHAR(1024),
    IN p_LastInstalledXPU VARCHAR(1024),
    IN p_LastPushedPolicyID INT,
    IN p_PropertyFileID INT,
    IN p_LoggingLevel INT,
    IN p_LicenseState INT,
    IN p_XPUState INT,
    IN p_StateDescription VARCHAR(1024),
    IN p_UnexpectedConfigChange INT,
    IN p_ModifiedBySensorController INT,
    IN p_DaemonPort INT,
    IN p_EventLogOption INT,
    IN p_LastResponseID INT,
    IN p_LastInstalledXPUDate DATETIME(3),
    IN p_Response VARCHAR(1024),
    IN p_LastHeartbeat DATETIME(3),
    IN p_OptionFlags INT,
    IN p_GUID VARCHAR(255),
    IN p_XpuStateDescription VARCHAR(1024),
    IN p_OnDemandStatus INT)
BEGIN
    UPDATE Component
        SET RoleID = p_RoleID, NetworkInterfaceID = p_HostID, priority = p_Priority, status = p_Status,
            LastModifiedBy = p_LastModifiedBy, LastModifiedAt = p_LastModifiedAt, Deleted = p_Deleted,
            EventSourcePort = p_EventSourcePort, EventPort = p_EventPort, EventCollectorID = p_EventCollectorID,
            version = p_Version, sensorName = p_SensorName, policy = p_Policy, MasterConsole = p_MasterConsole,
            availableXpu = p_AvailableXPU, LastInstalledXPU = p_LastInstalledXPU,
            lastPushedPolicyId = p_LastPushedPolicyID, PropertyFileID = p_PropertyFileID,
            loggingLevel = p_LoggingLevel, LicenseState = p_LicenseState, XPUState = p_XPUState,
            stateDescription = p_StateDescription, UnexpectedConfigChange = p_UnexpectedConfigChange,
            DaemonPort = p_DaemonPort, EventLogOption = p_EventLogOption, lastPushedResponseID = p_LastResponseID,
            LastInstalledXPUDate = p_LastInstalledXPUDate, response = p_Response, lastHeartbeat = p_LastHeartbeat,
            OptionFlags = p_OptionFlags, GUID = p_GUID, xpuStateDescription = p_XpuStateDescription,
            onDemandStatus = p_OnDemandStatus,
            SCChanged = IF(p_ModifiedBySensorController = 0, 1, SCChanged)
        WHERE ComponentID = p_ComponentID;
END
GO
