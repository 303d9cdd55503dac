-- The next block of ungrouped hosts of a site range for the auto-grouping job: hosts in no group whose address is
-- in the range (iss_fnc_InSiteRange), after host p_LastHostID, that no auto-grouping run has looked at since the
-- rules last changed (p_LastRulesDate); at most p_BlockSize hosts, by id: NetworkInterfaceID, DNS name, NetBIOS
-- name, OS name, IPv4 number (DECIMAL, NULL for an IPv6 host), IPv6 high and low halves.
-- Callers: db.UngroupedHostsDAO.getUngroupedHosts (site range id, block size, last host id, last rules date;
-- ccengine AutoGroupHostsCommandProcessor)
CREATE PROCEDURE Iss_GetUngroupedHosts (
    IN p_SiteRangeID INT,
    IN p_BlockSize INT,
    IN p_LastHostID INT,
    IN p_LastRulesDate DATETIME(3))
BEGIN
    SELECT ni.NetworkInterfaceID, d.DNSName, a.Hostname, a.OSName,
           CASE WHEN ni.IPv6High IS NULL THEN CAST(ni.IPV4Nbr AS DECIMAL(20,0)) END AS IPV4Nbr, ni.IPv6High, ni.IPv6Low
        FROM NetworkInterface ni
        LEFT JOIN DNS d ON d.DNSID = ni.DNSID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        WHERE ni.NetworkInterfaceID > p_LastHostID
          AND NOT EXISTS (SELECT 1 FROM GroupHostLinks ghl JOIN Groups g ON g.GroupID = ghl.GroupID AND g.Deleted = 0
                              WHERE ghl.NetworkInterfaceID = ni.NetworkInterfaceID)
          AND (ni.AutoGroupTime IS NULL OR p_LastRulesDate IS NULL OR ni.AutoGroupTime < p_LastRulesDate)
          AND iss_fnc_InSiteRange(p_SiteRangeID, ni.IPV4Nbr, ni.IPv6High, ni.IPv6Low) = 1
        ORDER BY ni.NetworkInterfaceID
        LIMIT p_BlockSize;
END
GO
