-- Puts the hosts of an IPv4 range (start and end numbers) into a group: an address with no host yet gets a new host
-- (asset and network interface; with the DNS name, given only for a range of one address); a host already in the
-- group stays as it is.
-- Callers: server.database.GroupHandler.writeGroupHostRange (start number, end number, group id, DNS name;
-- GroupBroker.addGroupHostRange: the new-asset dialog, NewAssetAction)
CREATE PROCEDURE iss_AddHostsIPRange (
    IN p_StartIPNbr DECIMAL(20,0),
    IN p_EndIPNbr DECIMAL(20,0),
    IN p_GroupID INT,
    IN p_DNSName VARCHAR(255))
BEGIN
    DECLARE v_IPNbr DECIMAL(20,0) DEFAULT p_StartIPNbr;
    DECLARE v_NetworkInterfaceID INT;
    DECLARE v_AssetID INT;
    DECLARE v_DNSID INT;

    WHILE v_IPNbr <= p_EndIPNbr DO
        SET v_NetworkInterfaceID = (SELECT MIN(NetworkInterfaceID) FROM NetworkInterface
                                        WHERE IPV4Nbr = v_IPNbr AND IPv6High IS NULL);
        IF v_NetworkInterfaceID IS NULL THEN
            SET v_DNSID = NULL;
            IF p_DNSName IS NOT NULL AND p_DNSName <> '' THEN
                INSERT INTO DNS (DNSName) VALUES (p_DNSName);
                SET v_DNSID = LAST_INSERT_ID();
            END IF;
            INSERT INTO Asset (OSName) VALUES (NULL);
            SET v_AssetID = LAST_INSERT_ID();
            INSERT INTO NetworkInterface (IPV4Address, IPV4Nbr, AssetID, DNSID)
                VALUES (INET_NTOA(v_IPNbr), v_IPNbr, v_AssetID, v_DNSID);
            SET v_NetworkInterfaceID = LAST_INSERT_ID();
        END IF;
        INSERT IGNORE INTO GroupHostLinks (GroupID, NetworkInterfaceID) VALUES (p_GroupID, v_NetworkInterfaceID);
        SET v_IPNbr = v_IPNbr + 1;
    END WHILE;
END
GO
