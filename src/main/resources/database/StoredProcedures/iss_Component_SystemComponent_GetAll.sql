-- The SiteProtector system components (the components of the site's own roles: 8 event collector, 9 database,
-- 10 core, 13 deployment manager, 14 desktop controller, 25 update server, 27 event archiver), when the user sees
-- the site (the root group; p_PrincipalIDs NULL: every user). First result, one row a component, the columns of
-- GroupHandler's GASC_* (host, role, name, component, policy, version, XPUs, response, heartbeat, policy group,
-- status (DECIMAL), state, event collector, last pushed policy and response, event collector status, option flags,
-- host IPv4 number, DNS and NetBIOS names, model, XPU state and its description, highest priority ticket (NULL: no
-- ticket host lists), on-demand status, GUID, host IPv6 halves). Second result: NetworkInterfaceID, GroupID of the
-- groups their hosts are in. Third result: the policies deployed to them (ComponentID, NetworkInterfaceID,
-- PolicyRepositoryVersionID, GroupID).
-- Callers: server.database.GroupHandler.getAllSystemComponents (GroupBroker, the Agents view's system components)
CREATE PROCEDURE iss_Component_SystemComponent_GetAll (
    IN p_PrincipalIDs VARCHAR(4000))
BEGIN
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_ScopeComponent (ComponentID INT NOT NULL, PRIMARY KEY (ComponentID));
    DELETE FROM tmp_ScopeComponent;
    INSERT INTO tmp_ScopeComponent (ComponentID)
        SELECT c.ComponentID FROM Component c
            WHERE c.Deleted = 0 AND c.RoleID IN (8, 9, 10, 13, 14, 25, 27)
              AND iss_fnc_GroupVisible((SELECT MIN(GroupID) FROM Groups WHERE ParentGroupID IS NULL AND GroupViewID = 1),
                                       p_PrincipalIDs) = 1;

    SELECT c.NetworkInterfaceID, c.RoleID, c.sensorName, c.ComponentID, c.policy, c.version, c.availableXpu,
           c.LastInstalledXPU, c.response, c.lastHeartbeat, c.policyGroupId, CAST(c.status AS DECIMAL(10,0)) AS status,
           c.stateDescription, c.EventCollectorID, c.lastPushedPolicyId, c.lastPushedResponseID, c.ECStatus,
           c.OptionFlags, CAST(ni.IPV4Nbr AS DECIMAL(20,0)) AS IPV4Nbr, d.DNSName, a.Hostname, c.ModelDesc,
           c.XPUState, c.xpuStateDescription, NULL AS HighestPriorityTicketID, c.onDemandStatus, c.GUID,
           ni.IPv6High, ni.IPv6Low
        FROM tmp_ScopeComponent sc
        JOIN Component c ON c.ComponentID = sc.ComponentID
        LEFT JOIN NetworkInterface ni ON ni.NetworkInterfaceID = c.NetworkInterfaceID
        LEFT JOIN DNS d ON d.DNSID = ni.DNSID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        ORDER BY c.ComponentID;

    SELECT DISTINCT ghl.NetworkInterfaceID, ghl.GroupID
        FROM tmp_ScopeComponent sc
        JOIN Component c ON c.ComponentID = sc.ComponentID
        JOIN GroupHostLinks ghl ON ghl.NetworkInterfaceID = c.NetworkInterfaceID
        ORDER BY ghl.NetworkInterfaceID, ghl.GroupID;

    SELECT dp.ComponentID, c.NetworkInterfaceID, dp.PolicyRepositoryVersionID, dp.GroupID
        FROM tmp_ScopeComponent sc
        JOIN Component c ON c.ComponentID = sc.ComponentID
        JOIN DeployedPolicy dp ON dp.ComponentID = c.ComponentID
        ORDER BY dp.ComponentID, dp.DeployedPolicyID;
END
GO
