-- The components of the failover list (iss_Failover_ComponentSiteList_Update): role, name, address, daemon port.
-- Callers: failover.SensorJob.setServersForSensors (FO_ManageSensorJob, FO_ReleaseSensorJob)
CREATE PROCEDURE iss_Failover_FailoverComponent_Get ()
BEGIN
    SELECT c.RoleID, c.sensorName, ni.IPV4Address, c.DaemonPort
    FROM FailoverComponent fc
        JOIN Component c ON c.ComponentID = fc.ComponentID AND c.Deleted = 0
        LEFT JOIN NetworkInterface ni ON ni.NetworkInterfaceID = c.NetworkInterfaceID;
END
GO
