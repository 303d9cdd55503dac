-- The hosts that a host query selects, at most p_MaxRows (all when not above 0), by network interface id: one row a
-- host: NetworkInterfaceID, DNS name, NetBIOS name, NetBIOS domain, OS name, IPv4 number (DECIMAL), IPv6 high and
-- low halves, and its auto-grouping status, details and time. The query: p_RangeSQL, the SQL condition that
-- util.IpComponentSqlVisitor builds for the IP ranges (on Hosts.HostIPNbr, Hosts.IPv6High, Hosts.IPv6Low), or
-- p_SingleIPs, the comma list of single IPv4 numbers (a host matches either; NULL both: any address); p_RoleList,
-- the comma list of the roles of the agents the host must have (NULL: any); p_GroupStatus 'G' grouped hosts, 'N'
-- ungrouped ones, else both; p_SiteRangeID the site range they lie in (NULL: any).
-- Callers: server.database.HostHandler.readAllWithQuery (GroupBroker.getAllHostsFor(HostQuery): the Assets view of a
-- site range, the ungrouped assets)
CREATE PROCEDURE iss_GetHostList (
    IN p_RangeSQL VARCHAR(8000),
    IN p_SingleIPs VARCHAR(8000),
    IN p_RoleList VARCHAR(4000),
    IN p_GroupStatus CHAR(1),
    IN p_MaxRows INT,
    IN p_SiteRangeID INT)
BEGIN
    SET @gh_SingleIPs = REPLACE(p_SingleIPs, ' ', '');
    SET @gh_RoleList = REPLACE(p_RoleList, ' ', '');
    SET @gh_GroupStatus = p_GroupStatus;
    SET @gh_SiteRangeID = p_SiteRangeID;
    SET @gh_MaxRows = IF(p_MaxRows > 0, p_MaxRows, 2147483647);
    SET @gh_SQL = CONCAT(
        'SELECT Hosts.NetworkInterfaceID, Hosts.DNSName, Hosts.Hostname, Hosts.Domain, Hosts.OSName, Hosts.HostIPNbr, ',
        '       Hosts.IPv6High, Hosts.IPv6Low, Hosts.AutoGroupStatus, Hosts.AutoGroupDetails, Hosts.AutoGroupTime ',
        '  FROM (SELECT ni.NetworkInterfaceID, d.DNSName, a.Hostname, a.Domain, a.OSName, ',
        '               CAST(ni.IPV4Nbr AS DECIMAL(20,0)) AS HostIPNbr, ni.IPv6High, ni.IPv6Low, ',
        '               ni.AutoGroupStatus, ni.AutoGroupDetails, ni.AutoGroupTime ',
        '          FROM NetworkInterface ni ',
        '          LEFT JOIN DNS d ON d.DNSID = ni.DNSID ',
        '          LEFT JOIN Asset a ON a.AssetID = ni.AssetID) Hosts ',
        ' WHERE ',
        IF(p_RangeSQL IS NULL AND p_SingleIPs IS NULL, '1 = 1',
           CONCAT('((', COALESCE(p_RangeSQL, '1 = 0'), ') OR FIND_IN_SET(Hosts.HostIPNbr, @gh_SingleIPs) > 0)')),
        '   AND (@gh_RoleList IS NULL OR EXISTS (SELECT 1 FROM Component c ',
        '            WHERE c.NetworkInterfaceID = Hosts.NetworkInterfaceID AND c.Deleted = 0 ',
        '              AND FIND_IN_SET(c.RoleID, @gh_RoleList) > 0)) ',
        '   AND (@gh_GroupStatus NOT IN (''G'', ''N'') ',
        '        OR (@gh_GroupStatus = ''G'') = EXISTS (SELECT 1 FROM GroupHostLinks ghl JOIN Groups g ',
        '            ON g.GroupID = ghl.GroupID AND g.Deleted = 0 WHERE ghl.NetworkInterfaceID = Hosts.NetworkInterfaceID)) ',
        '   AND (@gh_SiteRangeID IS NULL ',
        '        OR iss_fnc_InSiteRange(@gh_SiteRangeID, Hosts.HostIPNbr, Hosts.IPv6High, Hosts.IPv6Low) = 1) ',
        ' ORDER BY Hosts.NetworkInterfaceID ',
        ' LIMIT ?');
    PREPARE gh_Statement FROM @gh_SQL;
    EXECUTE gh_Statement USING @gh_MaxRows;
    DEALLOCATE PREPARE gh_Statement;
END
GO
