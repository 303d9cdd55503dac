-- The hosts (assets) of the SiteProtector system components (the roles of iss_Component_SystemComponent_GetAll), when
-- the user sees the site (the root group; p_PrincipalIDs NULL: every user). The three results of
-- iss_Asset_Asset_ByGroup_Get, the first without the scan date: one row a host (NetworkInterfaceID, DNS name, IPv4
-- number, NetBIOS name and domain, OS name, AssetID, criticality, inventory tag, IPv6 address, owner id and name,
-- highest priority ticket (NULL), OS version, MAC address, IPv6 halves, VM host address, latest VM event (NULL));
-- AssetID, NetworkInterfaceID, AssetFunctionID; NetworkInterfaceID, GroupID.
-- Callers: server.database.GroupHandler.getAllHostsForSystemComponents (the Assets view of a site)
CREATE PROCEDURE iss_Asset_SystemAsset_GetAll (
    IN p_PrincipalIDs VARCHAR(4000))
BEGIN
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_SystemHost (NetworkInterfaceID INT NOT NULL, PRIMARY KEY (NetworkInterfaceID));
    DELETE FROM tmp_SystemHost;
    INSERT INTO tmp_SystemHost (NetworkInterfaceID)
        SELECT DISTINCT c.NetworkInterfaceID FROM Component c
            WHERE c.Deleted = 0 AND c.NetworkInterfaceID IS NOT NULL AND c.RoleID IN (8, 9, 10, 13, 14, 25, 27)
              AND iss_fnc_GroupVisible((SELECT MIN(GroupID) FROM Groups WHERE ParentGroupID IS NULL AND GroupViewID = 1),
                                       p_PrincipalIDs) = 1;

    SELECT ni.NetworkInterfaceID, d.DNSName, CAST(ni.IPV4Nbr AS DECIMAL(20,0)) AS IPV4Nbr, a.Hostname, a.Domain,
           a.OSName, a.AssetID, a.AssetCriticality, a.InventoryTag,
           CASE WHEN ni.IPv6High IS NOT NULL
                THEN INET6_NTOA(UNHEX(CONCAT(LPAD(HEX(ni.IPv6High), 16, '0'), LPAD(HEX(ni.IPv6Low), 16, '0')))) END AS IPv6,
           o.AssetOwnerID, o.AssetOwnerName, NULL AS HighestPriorityTicketID, a.OSVersion, ni.MACAddress,
           ni.IPv6High, ni.IPv6Low, a.VMHostAddress, NULL AS VMLatestEvent
        FROM tmp_SystemHost h
        JOIN NetworkInterface ni ON ni.NetworkInterfaceID = h.NetworkInterfaceID
        LEFT JOIN DNS d ON d.DNSID = ni.DNSID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        LEFT JOIN AssetOwner o ON o.AssetOwnerID = a.AssetOwnerID
        ORDER BY ni.NetworkInterfaceID;

    SELECT ni.AssetID, ni.NetworkInterfaceID, afm.AssetFunctionID
        FROM tmp_SystemHost h
        JOIN NetworkInterface ni ON ni.NetworkInterfaceID = h.NetworkInterfaceID
        JOIN AssetFunctionMember afm ON afm.AssetID = ni.AssetID
        ORDER BY ni.NetworkInterfaceID;

    SELECT ghl.NetworkInterfaceID, ghl.GroupID
        FROM tmp_SystemHost h
        JOIN GroupHostLinks ghl ON ghl.NetworkInterfaceID = h.NetworkInterfaceID
        ORDER BY ghl.NetworkInterfaceID, ghl.GroupID;
END
GO
