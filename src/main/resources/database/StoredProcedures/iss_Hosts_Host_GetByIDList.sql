-- The hosts (network interfaces) of a list of ids separated by p_Delimiter, in list order, as a ticket shows them:
-- asset id, network interface id, DNS name, IP address, NetBIOS name and domain, OS name, the role ids of the
-- agents on it (its protections), criticality, owner, inventory tag, IPv6 address, asset function id, comments.
-- Callers: db.TicketingHandler.getTicketHostsByIdList (TicketingBroker: the hosts of a new ticket)
CREATE PROCEDURE iss_Hosts_Host_GetByIDList (
    IN p_IDList VARCHAR(4000),
    IN p_Delimiter VARCHAR(10))
BEGIN
    DECLARE v_IDs VARCHAR(4000) DEFAULT REPLACE(p_IDList, COALESCE(p_Delimiter, ','), ',');

    SELECT a.AssetID, ni.NetworkInterfaceID, dns.DNSName, ni.IPV4Address, a.Hostname, a.Domain, a.OSName,
           (SELECT GROUP_CONCAT(DISTINCT c.RoleID ORDER BY c.RoleID SEPARATOR ',') FROM Component c
                WHERE c.NetworkInterfaceID = ni.NetworkInterfaceID AND c.Deleted = 0) AS Protections,
           CAST(a.AssetCriticality AS CHAR) AS Criticality, o.AssetOwnerName, a.InventoryTag,
           CASE WHEN ni.IPv6High IS NOT NULL AND ni.IPv6Low IS NOT NULL
                THEN INET6_NTOA(UNHEX(CONCAT(LPAD(HEX(ni.IPv6High), 16, '0'), LPAD(HEX(ni.IPv6Low), 16, '0'))))
           END AS IPv6Address,
           (SELECT MIN(afm.AssetFunctionID) FROM AssetFunctionMember afm WHERE afm.AssetID = a.AssetID) AS AssetFunctionID,
           CAST(NULL AS CHAR) AS Comments
        FROM NetworkInterface ni
        LEFT JOIN DNS dns ON dns.DNSID = ni.DNSID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        LEFT JOIN AssetOwner o ON o.AssetOwnerID = a.AssetOwnerID
        WHERE FIND_IN_SET(ni.NetworkInterfaceID, v_IDs) > 0
        ORDER BY FIND_IN_SET(ni.NetworkInterfaceID, v_IDs);
END
GO
