-- The agents (components) that a policy subscription group holds (policyGroupId; with p_Recurse 1 its subgroups
-- too; NULL: every agent), of a role, version and model when given (NULL: any), whose policy group the user sees
-- (p_PrincipalIDs, iss_fnc_GroupVisible; agents in no policy group are seen); at most p_MaxRows agents (all when
-- not above 0): one row an agent, the columns of the first result of iss_Component_ByGroup_Get (GroupHandler's
-- GASF_*).
-- Callers: server.database.GroupHandler.getAllSoftwareByPolicyGroup (policy group, recurse, principal ids, max rows,
-- role, version, model; GroupBroker.getAllSoftwareByPolicyGroup and getAllSoftware: the Agents view)
CREATE PROCEDURE iss_Component_ByPolicyGroup_Get (
    IN p_PolicyGroupID INT,
    IN p_Recurse TINYINT,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_MaxRows INT,
    IN p_RoleID INT,
    IN p_Version VARCHAR(255),
    IN p_ModelDesc VARCHAR(1024))
BEGIN
    DECLARE v_MaxRows INT DEFAULT IF(p_MaxRows > 0, p_MaxRows, 2147483647);
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_GroupScope (GroupID INT NOT NULL, PRIMARY KEY (GroupID));
    IF p_PolicyGroupID IS NOT NULL THEN
        CALL iss_GroupScope_Fill(p_PolicyGroupID, COALESCE(p_Recurse, 0), NULL);
    END IF;

    SELECT c.NetworkInterfaceID, c.RoleID, c.sensorName, c.ComponentID, c.policy, c.version, c.availableXpu,
           c.LastInstalledXPU, c.response, c.lastHeartbeat, c.policyGroupId, CAST(c.status AS DECIMAL(10,0)) AS status,
           c.stateDescription, c.EventCollectorID, c.lastPushedPolicyId, c.lastPushedResponseID, c.ECStatus,
           c.OptionFlags, CAST(ni.IPV4Nbr AS DECIMAL(20,0)) AS IPV4Nbr, d.DNSName, a.Hostname,
           (SELECT MIN(ghl.GroupID) FROM GroupHostLinks ghl WHERE ghl.NetworkInterfaceID = c.NetworkInterfaceID) AS GroupID,
           c.ModelDesc, c.XPUState, c.xpuStateDescription, NULL AS HighestPriorityTicketID, c.GUID, c.Sandbox,
           c.onDemandStatus, ni.IPv6High, ni.IPv6Low, c.LastInstalledXPUDate
        FROM Component c
        JOIN NetworkInterface ni ON ni.NetworkInterfaceID = c.NetworkInterfaceID
        LEFT JOIN DNS d ON d.DNSID = ni.DNSID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        WHERE c.Deleted = 0
          AND (p_PolicyGroupID IS NULL OR c.policyGroupId IN (SELECT GroupID FROM tmp_GroupScope))
          AND (c.policyGroupId IS NULL OR iss_fnc_GroupVisible(c.policyGroupId, p_PrincipalIDs) = 1)
          AND (p_RoleID IS NULL OR c.RoleID = p_RoleID)
          AND (p_Version IS NULL OR c.version = p_Version)
          AND (p_ModelDesc IS NULL OR c.ModelDesc = p_ModelDesc)
        ORDER BY c.ComponentID
        LIMIT v_MaxRows;
END
GO
