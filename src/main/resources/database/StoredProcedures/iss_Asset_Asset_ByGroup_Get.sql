-- The hosts (assets) of a group, with its subgroups when p_Recurse is true, that a user sees; at most p_MaxRows
-- hosts. First result, one row a host: NetworkInterfaceID, DNS name, IPv4 number, NetBIOS name and domain, OS name,
-- AssetID, criticality, inventory tag, IPv6 address, owner id and name, id of the highest priority ticket on it
-- (NULL: this database keeps no ticket host lists), OS version, MAC address, IPv6 halves, scan date, VM host address,
-- latest VM event (NULL: none recorded). Second result: AssetID, NetworkInterfaceID, AssetFunctionID of those hosts.
-- Third result: NetworkInterfaceID, GroupID of every group each of those hosts is in.
-- Callers: server.database.GroupHandler.getAllHostsFor (GroupBroker.getAllHostsFor, the Assets view)
CREATE PROCEDURE iss_Asset_Asset_ByGroup_Get (
    IN p_GroupID INT,
    IN p_Recurse BOOLEAN,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_MaxRows INT)
BEGIN
    CALL iss_GroupScope_Fill(p_GroupID, p_Recurse, p_PrincipalIDs);
    CALL iss_GroupScopeHost_Fill(p_MaxRows);

    SELECT ni.NetworkInterfaceID, d.DNSName, CAST(ni.IPV4Nbr AS DECIMAL(20,0)) AS IPV4Nbr, a.Hostname, a.Domain,
           a.OSName, a.AssetID, a.AssetCriticality, a.InventoryTag,
           CASE WHEN ni.IPv6High IS NOT NULL
                THEN INET6_NTOA(UNHEX(CONCAT(LPAD(HEX(ni.IPv6High), 16, '0'), LPAD(HEX(ni.IPv6Low), 16, '0')))) END AS IPv6,
           o.AssetOwnerID, o.AssetOwnerName, NULL AS HighestPriorityTicketID, a.OSVersion, ni.MACAddress,
           ni.IPv6High, ni.IPv6Low, a.ISScanDate, a.VMHostAddress, NULL AS VMLatestEvent
        FROM tmp_ScopeHost h
        JOIN NetworkInterface ni ON ni.NetworkInterfaceID = h.NetworkInterfaceID
        LEFT JOIN DNS d ON d.DNSID = ni.DNSID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        LEFT JOIN AssetOwner o ON o.AssetOwnerID = a.AssetOwnerID
        ORDER BY ni.NetworkInterfaceID;

    SELECT ni.AssetID, ni.NetworkInterfaceID, afm.AssetFunctionID
        FROM tmp_ScopeHost h
        JOIN NetworkInterface ni ON ni.NetworkInterfaceID = h.NetworkInterfaceID
        JOIN AssetFunctionMember afm ON afm.AssetID = ni.AssetID
        ORDER BY ni.NetworkInterfaceID;

    SELECT ghl.NetworkInterfaceID, ghl.GroupID
        FROM tmp_ScopeHost h
        JOIN GroupHostLinks ghl ON ghl.NetworkInterfaceID = h.NetworkInterfaceID
        ORDER BY ghl.NetworkInterfaceID, ghl.GroupID;
END
GO
