-- Finds the hosts of a group (p_Recurse: with its subgroups) whose IP address, DNS name, NetBIOS name, NetBIOS domain
-- or OS name is like the pattern given for it (SQL LIKE patterns; a NULL or empty pattern matches nothing; an IPv6
-- address is matched in its full form, eight groups of four hex digits). One row a host and group it is in:
-- GroupID, NetworkInterfaceID, IP address, DNS name, NetBIOS name, NetBIOS domain, OS name.
-- Callers: server.database.GroupHandler.getAllHostsFor (pattern search; GroupBroker.getAllHostsFor: FindHostPanel)
CREATE PROCEDURE iss_FindHost (
    IN p_GroupID INT,
    IN p_Recurse BOOLEAN,
    IN p_IPPattern VARCHAR(255),
    IN p_DNSPattern VARCHAR(255),
    IN p_NBNamePattern VARCHAR(255),
    IN p_NBDomainPattern VARCHAR(255),
    IN p_OSPattern VARCHAR(255))
BEGIN
    CALL iss_GroupScope_Fill(p_GroupID, p_Recurse, NULL);
    SELECT ghl.GroupID, h.NetworkInterfaceID, h.IPAddress, h.DNSName, h.Hostname, h.Domain, h.OSName
        FROM (SELECT n.NetworkInterfaceID,
                     CASE WHEN n.IPv6High IS NOT NULL THEN
                          LOWER(CONCAT_WS(':', SUBSTRING(n.x, 1, 4), SUBSTRING(n.x, 5, 4), SUBSTRING(n.x, 9, 4),
                              SUBSTRING(n.x, 13, 4), SUBSTRING(n.x, 17, 4), SUBSTRING(n.x, 21, 4), SUBSTRING(n.x, 25, 4),
                              SUBSTRING(n.x, 29, 4)))
                          ELSE n.IPV4Address END AS IPAddress,
                     d.DNSName, a.Hostname, a.Domain, a.OSName
                  FROM (SELECT ni.*, CONCAT(LPAD(HEX(ni.IPv6High), 16, '0'), LPAD(HEX(ni.IPv6Low), 16, '0')) AS x
                            FROM NetworkInterface ni) n
                  LEFT JOIN DNS d ON d.DNSID = n.DNSID
                  LEFT JOIN Asset a ON a.AssetID = n.AssetID) h
        JOIN GroupHostLinks ghl ON ghl.NetworkInterfaceID = h.NetworkInterfaceID
        JOIN tmp_GroupScope s ON s.GroupID = ghl.GroupID
        WHERE (p_IPPattern <> '' AND h.IPAddress LIKE p_IPPattern)
           OR (p_DNSPattern <> '' AND h.DNSName LIKE p_DNSPattern)
           OR (p_NBNamePattern <> '' AND h.Hostname LIKE p_NBNamePattern)
           OR (p_NBDomainPattern <> '' AND h.Domain LIKE p_NBDomainPattern)
           OR (p_OSPattern <> '' AND h.OSName LIKE p_OSPattern)
        ORDER BY h.NetworkInterfaceID, ghl.GroupID;
END
GO
