-- The scans in progress (command jobs of action type 1, remote scan, in state 2, processing) on the hosts whose
-- address is in a site range: one INT.
-- Callers: server.database.CommandJobHandler.getScansInProgress(SiteRangeItem)
CREATE PROCEDURE iss_SiteRangeSummary_ScanCount_Get (
    IN p_SiteRangeID INT)
BEGIN
    SELECT iss_fnc_ToInt(COUNT(*)) AS ScansInProgress
        FROM ActionJob aj
        JOIN ActionDetails ad ON ad.ActionDetailsID = aj.ActionDetailsID
        JOIN NetworkInterface ni ON ni.NetworkInterfaceID = ad.HostID
        JOIN SiteRange sr ON sr.SiteRangeID = p_SiteRangeID
        WHERE ad.ActionType = 1 AND aj.JobState = 2
          AND ((sr.StartIPv6 IS NULL AND ni.IPV4Nbr BETWEEN sr.StartIPNbr AND sr.EndIPNbr AND ni.IPv6High IS NULL)
               OR (sr.StartIPv6 IS NOT NULL AND ni.IPv6High IS NOT NULL
                   AND UNHEX(CONCAT(LPAD(HEX(ni.IPv6High), 16, '0'), LPAD(HEX(ni.IPv6Low), 16, '0')))
                       BETWEEN INET6_ATON(sr.StartIPv6) AND INET6_ATON(sr.EndIPv6)));
END
GO
