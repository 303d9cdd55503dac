-- Adds a component; returns its id. A component added here is marked changed for the sensor controller
-- (iss_GetChangedComponent). A component added without a GUID (an agent added by hand) gets a new one, as the
-- install's own components do (MockInstallData/CoreComponent.sql).
-- Callers: db.IssComponentDAO.add (SensorDataStore.setSensorInfo: an agent added in the console; sensor controller)
CREATE PROCEDURE iss_AddComponent (
    OUT p_ComponentID INT,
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
    IN p_DaemonPort INT,
    IN p_EventLogOption INT,
    IN p_GUID VARCHAR(255),
    IN p_OptionFlags INT,
    IN p_XpuStateDescription VARCHAR(1024),
    IN p_OnDemandStatus INT)
BEGIN
    INSERT INTO Component (RoleID, NetworkInterfaceID, priority, status, LastModifiedBy, LastModifiedAt, Deleted,
            EventSourcePort, EventPort, EventCollectorID, version, sensorName, policy, MasterConsole, availableXpu,
            LastInstalledXPU, lastPushedPolicyId, PropertyFileID, loggingLevel, LicenseState, XPUState,
            stateDescription, UnexpectedConfigChange, DaemonPort, EventLogOption, GUID, OptionFlags,
            xpuStateDescription, onDemandStatus, SCChanged)
        VALUES (p_RoleID, p_HostID, p_Priority, p_Status, p_LastModifiedBy, p_LastModifiedAt, p_Deleted,
            p_EventSourcePort, p_EventPort, p_EventCollectorID, p_Version, p_SensorName, p_Policy, p_MasterConsole,
            p_AvailableXPU, p_LastInstalledXPU, p_LastPushedPolicyID, p_PropertyFileID, p_LoggingLevel, p_LicenseState,
            p_XPUState, p_StateDescription, p_UnexpectedConfigChange, p_DaemonPort, p_EventLogOption,
            COALESCE(p_GUID, UUID()), COALESCE(p_OptionFlags, 0), p_XpuStateDescription, p_OnDemandStatus, 1);
    SET p_ComponentID = LAST_INSERT_ID();
END
GO
