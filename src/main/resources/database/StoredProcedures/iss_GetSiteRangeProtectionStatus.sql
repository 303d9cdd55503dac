-- The protection of the hosts of a site range, at most p_MaxRows hosts (all when not above 0): one row an agent on
-- a host: NetworkInterfaceID, RoleID of the agent, the highest vulnerability severity of the host over the last
-- p_VulnDays days (NULL: all days; the severity is NULL: this database holds no vulnerability events).
-- Callers: server.database.HostHandler.getHostProtectionStatusForSiteRange (GroupBroker.getAllHostsFor(HostQuery):
-- the Assets view of a site range)
CREATE PROCEDURE iss_GetSiteRangeProtectionStatus (
    IN p_SiteRangeID INT,
    IN p_MaxRows INT,
    IN p_VulnDays INT)
BEGIN
    SELECT ni.NetworkInterfaceID, c.RoleID, CAST(NULL AS INT) AS HighestVulnSeverity
        FROM (SELECT n.NetworkInterfaceID FROM NetworkInterface n
                  WHERE iss_fnc_InSiteRange(p_SiteRangeID, n.IPV4Nbr, n.IPv6High, n.IPv6Low) = 1
                  ORDER BY n.NetworkInterfaceID
                  LIMIT 2147483647) ni
        JOIN Component c ON c.NetworkInterfaceID = ni.NetworkInterfaceID AND c.Deleted = 0
        WHERE p_MaxRows IS NULL OR p_MaxRows <= 0
           OR ni.NetworkInterfaceID <= (SELECT MAX(m.NetworkInterfaceID) FROM
                  (SELECT n.NetworkInterfaceID FROM NetworkInterface n
                       WHERE iss_fnc_InSiteRange(p_SiteRangeID, n.IPV4Nbr, n.IPv6High, n.IPv6Low) = 1
                       ORDER BY n.NetworkInterfaceID LIMIT p_MaxRows) m)
        ORDER BY ni.NetworkInterfaceID, c.RoleID;
END
GO
