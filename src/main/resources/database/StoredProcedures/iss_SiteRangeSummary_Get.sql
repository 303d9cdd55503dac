-- The summary of a site range: the hosts whose address is in the range (IPv4 numbers, or the IPv6 addresses between
-- its first and last), the active and the inactive agents on them (iss_fnc_IsComponentActive).
-- Callers: server.database.SiteRangeHandler.getSummaryFor, db.PortletHandler.getSiteRangeSummary,
-- db.UngroupedHostsDAO (host count)
CREATE PROCEDURE iss_SiteRangeSummary_Get (
    IN p_SiteRangeID INT)
BEGIN
    SELECT iss_fnc_ToInt(COUNT(DISTINCT ni.NetworkInterfaceID)) AS HostCount,
           iss_fnc_ToInt(COALESCE(SUM(c.ComponentID IS NOT NULL AND iss_fnc_IsComponentActive(c.status) = 1), 0)) AS ActiveSensors,
           iss_fnc_ToInt(COALESCE(SUM(c.ComponentID IS NOT NULL AND iss_fnc_IsComponentActive(c.status) = 0), 0)) AS InactiveSensors
        FROM SiteRange sr
        JOIN NetworkInterface ni
            ON (sr.StartIPv6 IS NULL AND ni.IPV4Nbr BETWEEN sr.StartIPNbr AND sr.EndIPNbr AND ni.IPv6High IS NULL)
            OR (sr.StartIPv6 IS NOT NULL AND ni.IPv6High IS NOT NULL
                AND UNHEX(CONCAT(LPAD(HEX(ni.IPv6High), 16, '0'), LPAD(HEX(ni.IPv6Low), 16, '0')))
                    BETWEEN INET6_ATON(sr.StartIPv6) AND INET6_ATON(sr.EndIPv6))
        LEFT JOIN Component c ON c.NetworkInterfaceID = ni.NetworkInterfaceID AND c.Deleted = 0
        WHERE sr.SiteRangeID = p_SiteRangeID;
END
GO
