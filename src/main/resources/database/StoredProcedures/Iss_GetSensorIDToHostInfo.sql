-- The hosts of the components of a comma separated id list (a trailing comma is allowed): NetworkInterfaceID,
-- HostName, IPV4Address, IPV6Address.
-- Callers: db.HostDAO.getHostsForComponentIds (db.UngroupedHostsDAO, cml.licensingservice.SummaryInfo: the host
-- names of the licence allocations)
CREATE PROCEDURE Iss_GetSensorIDToHostInfo (
    IN p_ComponentIDs VARCHAR(8000))
BEGIN
    SELECT ni.NetworkInterfaceID, COALESCE(NULLIF(a.Hostname, ''), dns.DNSName) AS HostName, ni.IPV4Address,
           CASE WHEN ni.IPv6High IS NOT NULL AND ni.IPv6Low IS NOT NULL
                THEN INET6_NTOA(UNHEX(CONCAT(LPAD(HEX(ni.IPv6High), 16, '0'), LPAD(HEX(ni.IPv6Low), 16, '0'))))
           END AS IPV6Address
        FROM Component c
        JOIN NetworkInterface ni ON ni.NetworkInterfaceID = c.NetworkInterfaceID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        LEFT JOIN DNS dns ON dns.DNSID = ni.DNSID
        WHERE FIND_IN_SET(c.ComponentID, REPLACE(p_ComponentIDs, ' ', '')) > 0
        ORDER BY FIND_IN_SET(c.ComponentID, REPLACE(p_ComponentIDs, ' ', ''));
END
GO
