-- The agents (components) on the hosts of a group, with its subgroups when p_Recurse is 1, that a user sees; at most
-- p_MaxRows agents when p_MaxRows is above 0. First result, one row an agent, the columns of GroupHandler's GASF_*
-- (host, role, name, component, policy, version, XPUs, response, heartbeat, policy group, status (DECIMAL), state,
-- event collector, last pushed policy and response, event collector status, option flags, host IPv4 number, DNS and
-- NetBIOS names, host group, model, XPU state and its description, highest priority ticket (NULL: this database keeps
-- no ticket host lists), GUID, sandbox, on-demand status, host IPv6 halves, last XPU install date).
-- Second result: NetworkInterfaceID, GroupID of every group the hosts of those agents are in.
-- Third result: the policies deployed to those agents: ComponentID, NetworkInterfaceID, PolicyRepositoryVersionID,
-- GroupID (the group it was deployed to, NULL when deployed to the agent).
-- Callers: server.database.GroupHandler.getAllSoftwareFor (GroupBroker.getAllSoftwareFor, the Agents view; the
-- ResultSetProcessor form reads the first result only)
CREATE PROCEDURE iss_Component_ByGroup_Get (
    IN p_GroupID INT,
    IN p_Recurse INT,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_MaxRows INT)
BEGIN
    CALL iss_GroupScope_Fill(p_GroupID, p_Recurse, p_PrincipalIDs);
    CALL iss_GroupScopeHost_Fill(NULL);
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_ScopeComponent (ComponentID INT NOT NULL, PRIMARY KEY (ComponentID));
    DELETE FROM tmp_ScopeComponent;
    IF p_MaxRows IS NULL OR p_MaxRows <= 0 THEN
        INSERT INTO tmp_ScopeComponent (ComponentID)
            SELECT c.ComponentID FROM Component c JOIN tmp_ScopeHost h ON h.NetworkInterfaceID = c.NetworkInterfaceID
                WHERE c.Deleted = 0;
    ELSE
        INSERT INTO tmp_ScopeComponent (ComponentID)
            SELECT c.ComponentID FROM Component c JOIN tmp_ScopeHost h ON h.NetworkInterfaceID = c.NetworkInterfaceID
                WHERE c.Deleted = 0 ORDER BY c.ComponentID LIMIT p_MaxRows;
    END IF;

    SELECT c.NetworkInterfaceID, c.RoleID, c.sensorName, c.ComponentID, c.policy, c.version, c.availableXpu,
           c.LastInstalledXPU, c.response, c.lastHeartbeat, c.policyGroupId, CAST(c.status AS DECIMAL(10,0)) AS status,
           c.stateDescription, c.EventCollectorID, c.lastPushedPolicyId, c.lastPushedResponseID, c.ECStatus,
           c.OptionFlags, CAST(ni.IPV4Nbr AS DECIMAL(20,0)) AS IPV4Nbr, d.DNSName, a.Hostname, h.GroupID,
           c.ModelDesc, c.XPUState, c.xpuStateDescription, NULL AS HighestPriorityTicketID, c.GUID, c.Sandbox,
           c.onDemandStatus, ni.IPv6High, ni.IPv6Low, c.LastInstalledXPUDate
        FROM tmp_ScopeComponent sc
        JOIN Component c ON c.ComponentID = sc.ComponentID
        JOIN tmp_ScopeHost h ON h.NetworkInterfaceID = c.NetworkInterfaceID
        JOIN NetworkInterface ni ON ni.NetworkInterfaceID = c.NetworkInterfaceID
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
