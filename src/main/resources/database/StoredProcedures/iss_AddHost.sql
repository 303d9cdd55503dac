-- Adds a host: its asset (OS name and version, NetBIOS name and domain), its DNS name and its network interface
-- (IPv4 address and number, IPv6 halves, MAC address); returns the network interface id, the host's id.
-- Callers: server.database.HostHandler.createAddHostCso (IP address, DNS name, NetBIOS name, NetBIOS domain,
-- OS name, OS version, three values it leaves NULL, IPv4 number, MAC address, OUT network interface id, four
-- values it leaves NULL, the "complete" flag, two values it leaves NULL, IPv6 high and low halves); db.HostDAO.add
-- (the first eleven, revision level, GUID and owner in place of the three values, and NULL for the last nine)
CREATE PROCEDURE iss_AddHost (
    IN p_IPAddress VARCHAR(47),
    IN p_DNSName VARCHAR(255),
    IN p_NetBiosName VARCHAR(255),
    IN p_NetBiosDomain VARCHAR(255),
    IN p_OSName VARCHAR(255),
    IN p_OSVersion VARCHAR(255),
    IN p_Unused1 VARCHAR(255),
    IN p_Unused2 VARCHAR(255),
    IN p_Unused3 VARCHAR(255),
    IN p_IPV4Nbr DECIMAL(20,0),
    IN p_MACAddress VARCHAR(17),
    OUT p_NetworkInterfaceID INT,
    IN p_Unused4 INT,
    IN p_Unused5 INT,
    IN p_Unused6 INT,
    IN p_Unused7 DATETIME(3),
    IN p_Complete INT,
    IN p_Unused8 INT,
    IN p_Unused9 VARCHAR(255),
    IN p_IPv6High BIGINT,
    IN p_IPv6Low BIGINT)
BEGIN
    DECLARE v_DNSID INT DEFAULT NULL;
    DECLARE v_AssetID INT;

    IF p_DNSName IS NOT NULL AND p_DNSName <> '' THEN
        INSERT INTO DNS (DNSName) VALUES (p_DNSName);
        SET v_DNSID = LAST_INSERT_ID();
    END IF;
    INSERT INTO Asset (OSName, OSVersion, Hostname, Domain) VALUES (p_OSName, p_OSVersion, p_NetBiosName, p_NetBiosDomain);
    SET v_AssetID = LAST_INSERT_ID();
    INSERT INTO NetworkInterface (IPV4Address, IPV4Nbr, IPv6High, IPv6Low, MACAddress, AssetID, DNSID)
        VALUES (p_IPAddress, COALESCE(p_IPV4Nbr, 0), p_IPv6High, p_IPv6Low, p_MACAddress, v_AssetID, v_DNSID);
    SET p_NetworkInterfaceID = LAST_INSERT_ID();
END
GO
