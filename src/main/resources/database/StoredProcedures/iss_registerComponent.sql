-- Registers a component of a role on the host of an IPv4 address (the network interface is added when the site
-- does not know the address yet): the component of that GUID, else of that role and name on that host, is named
-- again and undeleted, or a new one is added (marked changed for the sensor controller); returns its id.
-- Callers: db.IssComponentDAO.registerComponent (sensor controller: DeploymentManager registration, DiagnosisGUI)
CREATE PROCEDURE iss_registerComponent (
    OUT p_ComponentID INT,
    IN p_RoleID INT,
    IN p_IPAddress VARCHAR(47),
    IN p_SensorName VARCHAR(255),
    IN p_GUID VARCHAR(255))
BEGIN
    DECLARE v_HostID INT DEFAULT NULL;
    SELECT MIN(NetworkInterfaceID) INTO v_HostID FROM NetworkInterface WHERE IPV4Address = p_IPAddress;
    IF v_HostID IS NULL AND p_IPAddress IS NOT NULL THEN
        INSERT INTO NetworkInterface (IPV4Address, IPV4Nbr) VALUES (p_IPAddress, COALESCE(INET_ATON(p_IPAddress), 0));
        SET v_HostID = LAST_INSERT_ID();
    END IF;
    SET p_ComponentID = NULL;
    IF p_GUID IS NOT NULL THEN
        SELECT MIN(ComponentID) INTO p_ComponentID FROM Component WHERE GUID = p_GUID;
    END IF;
    IF p_ComponentID IS NULL THEN
        SELECT MIN(ComponentID) INTO p_ComponentID FROM Component
            WHERE RoleID = p_RoleID AND NetworkInterfaceID = v_HostID AND sensorName <=> p_SensorName;
    END IF;
    IF p_ComponentID IS NULL THEN
        INSERT INTO Component (RoleID, NetworkInterfaceID, sensorName, GUID, LastModifiedAt, SCChanged)
            VALUES (p_RoleID, v_HostID, p_SensorName, p_GUID, UTC_TIMESTAMP(3), 1);
        SET p_ComponentID = LAST_INSERT_ID();
    ELSE
        UPDATE Component
            SET RoleID = p_RoleID, NetworkInterfaceID = v_HostID, sensorName = p_SensorName,
                GUID = COALESCE(p_GUID, GUID), Deleted = 0, LastModifiedAt = UTC_TIMESTAMP(3), SCChanged = 1
            WHERE ComponentID = p_ComponentID;
    END IF;
END
GO
