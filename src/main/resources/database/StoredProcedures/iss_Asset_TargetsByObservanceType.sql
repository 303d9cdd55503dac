-- The addresses of the hosts that are targets of the events of an observance type (13: application scans): their
-- IPv6 addresses where p_IPv6 is set, else their IPv4 addresses.
-- Callers: db.AppScanDAO.getAppScanIps (PolicyBroker.getAppScanIps: the import of a policy editor address list)
CREATE PROCEDURE iss_Asset_TargetsByObservanceType (
    IN p_ObservanceType INT,
    IN p_IPv6 BOOLEAN)
BEGIN
    SELECT DISTINCT t.IP
        FROM (SELECT CASE WHEN p_IPv6
                          THEN CASE WHEN ni.IPv6High IS NOT NULL AND ni.IPv6Low IS NOT NULL
                                    THEN INET6_NTOA(UNHEX(CONCAT(LPAD(HEX(ni.IPv6High), 16, '0'),
                                                                 LPAD(HEX(ni.IPv6Low), 16, '0'))))
                               END
                          ELSE NULLIF(ni.IPV4Address, '')
                     END AS IP
                  FROM Observances o
                  JOIN NetworkInterface ni ON ni.NetworkInterfaceID = o.TargetID
                  WHERE o.ObservanceType = p_ObservanceType) t
        WHERE t.IP IS NOT NULL
        ORDER BY t.IP;
END
GO
