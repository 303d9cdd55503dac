-- The update (XPU) state of the agents on the hosts of a site range, per role, version and last installed update:
-- version, last installed XPU, RoleID, the agents up to date (XPUState 2) and out of date (XPUState 3).
-- Callers: db.PortletHandler.getXPUState(SiteRangeItem)
CREATE PROCEDURE iss_SiteRangeSummary_XPUState_Get (
    IN p_SiteRangeID INT)
BEGIN
    SELECT c.version, c.LastInstalledXPU, c.RoleID,
           iss_fnc_ToInt(SUM(c.XPUState = 2)) AS UpToDate, iss_fnc_ToInt(SUM(c.XPUState = 3)) AS OutOfDate
        FROM SiteRange sr
        JOIN NetworkInterface ni
            ON (sr.StartIPv6 IS NULL AND ni.IPV4Nbr BETWEEN sr.StartIPNbr AND sr.EndIPNbr AND ni.IPv6High IS NULL)
            OR (sr.StartIPv6 IS NOT NULL AND ni.IPv6High IS NOT NULL
                AND UNHEX(CONCAT(LPAD(HEX(ni.IPv6High), 16, '0'), LPAD(HEX(ni.IPv6Low), 16, '0')))
                    BETWEEN INET6_ATON(sr.StartIPv6) AND INET6_ATON(sr.EndIPv6))
        JOIN Component c ON c.NetworkInterfaceID = ni.NetworkInterfaceID AND c.Deleted = 0
        WHERE sr.SiteRangeID = p_SiteRangeID
        GROUP BY c.version, c.LastInstalledXPU, c.RoleID
        ORDER BY c.RoleID, c.version;
END
GO
