-- Changes a host: its network interface (IPv4 address and number when given, MAC address, IPv6 halves), its DNS
-- name and its asset (OS name and version, NetBIOS name and domain). A change of the OS name that the auto-ticketing
-- rules of groups match (their OS) is made only with p_ActiveBit 1 (the user confirmed it): with 0 nothing changes
-- and the result is the names of those groups (GroupName, one row a group). Otherwise no result set.
-- Callers: server.database.HostHandler.createUpdateHostCso (IP address, DNS name, NetBIOS name, NetBIOS domain,
-- OS name, IPv4 number, network interface id, OS version, MAC address, five values it leaves NULL, the "complete"
-- flag, two values it leaves NULL, 0, IPv6 high and low halves, the active bit; GroupBroker.updateHost and
-- updateAssetOS: the asset properties)
CREATE PROCEDURE iss_UpdateHost (
    IN p_IPAddress VARCHAR(47),
    IN p_DNSName VARCHAR(255),
    IN p_NetBiosName VARCHAR(255),
    IN p_NetBiosDomain VARCHAR(255),
    IN p_OSName VARCHAR(255),
    IN p_IPV4Nbr DECIMAL(20,0),
    IN p_NetworkInterfaceID INT,
    IN p_OSVersion VARCHAR(255),
    IN p_MACAddress VARCHAR(17),
    IN p_Unused1 VARCHAR(255),
    IN p_Unused2 INT,
    IN p_Unused3 INT,
    IN p_Unused4 INT,
    IN p_Unused5 DATETIME(3),
    IN p_Complete INT,
    IN p_Unused6 INT,
    IN p_Unused7 VARCHAR(255),
    IN p_Unused8 INT,
    IN p_IPv6High BIGINT,
    IN p_IPv6Low BIGINT,
    IN p_ActiveBit INT)
BEGIN
    DECLARE v_AssetID INT;
    DECLARE v_DNSID INT;
    DECLARE v_OldOSName VARCHAR(255);

    SELECT AssetID, DNSID INTO v_AssetID, v_DNSID FROM NetworkInterface WHERE NetworkInterfaceID = p_NetworkInterfaceID;
    SET v_OldOSName = (SELECT OSName FROM Asset WHERE AssetID = v_AssetID);

    IF COALESCE(p_ActiveBit, 0) = 0 AND v_OldOSName IS NOT NULL AND v_OldOSName <> ''
       AND NOT (v_OldOSName <=> p_OSName)
       AND EXISTS (SELECT 1 FROM AutoTicketRule r JOIN Groups g ON g.GroupID = r.GroupID
                       WHERE r.OSDesc = v_OldOSName AND g.Deleted = 0) THEN
        SELECT DISTINCT g.GroupName
            FROM AutoTicketRule r JOIN Groups g ON g.GroupID = r.GroupID
            WHERE r.OSDesc = v_OldOSName AND g.Deleted = 0
            ORDER BY g.GroupName;
    ELSE
        IF p_DNSName IS NULL OR p_DNSName = '' THEN
            SET v_DNSID = NULL;
        ELSEIF v_DNSID IS NULL THEN
            INSERT INTO DNS (DNSName) VALUES (p_DNSName);
            SET v_DNSID = LAST_INSERT_ID();
        ELSE
            UPDATE DNS SET DNSName = p_DNSName WHERE DNSID = v_DNSID;
        END IF;
        IF v_AssetID IS NULL THEN
            INSERT INTO Asset (OSName) VALUES (p_OSName);
            SET v_AssetID = LAST_INSERT_ID();
        END IF;
        UPDATE Asset SET OSName = p_OSName, OSVersion = p_OSVersion, Hostname = p_NetBiosName, Domain = p_NetBiosDomain
            WHERE AssetID = v_AssetID;
        UPDATE NetworkInterface
            SET IPV4Address = COALESCE(p_IPAddress, IPV4Address), IPV4Nbr = COALESCE(p_IPV4Nbr, IPV4Nbr),
                MACAddress = p_MACAddress, IPv6High = p_IPv6High, IPv6Low = p_IPv6Low, AssetID = v_AssetID,
                DNSID = v_DNSID, LastModifiedAt = CURRENT_TIMESTAMP(3)
            WHERE NetworkInterfaceID = p_NetworkInterfaceID;
    END IF;
END
GO
