-- The agents (components) on the ungrouped hosts (in no group) whose IPv4 number is in a range; at most p_MaxRows
-- agents (all when not above 0), by host: one row an agent, the columns of GroupHandler's GSFSR_* (host, IPv4 number
-- (DECIMAL), DNS and NetBIOS names, role, name, component, policy, version, XPUs, response, heartbeat, policy group,
-- status (DECIMAL), state, event collector, last pushed policy and response, event collector status, option flags,
-- model, XPU state and its description, highest priority ticket and ticket latency (NULL: this database keeps no
-- ticket host lists), on-demand status, host IPv6 halves, last XPU install date).
-- Callers: server.database.GroupHandler.getAllSoftwareFor(SiteRangeItem) (GroupBroker.getAllSoftwareFor: the
-- Agents view of a site range)
CREATE PROCEDURE iss_Component_Ungrouped_ByIPRange_Get (
    IN p_StartIPNbr DECIMAL(20,0),
    IN p_EndIPNbr DECIMAL(20,0),
    IN p_MaxRows INT)
BEGIN
    DECLARE v_MaxRows INT DEFAULT IF(p_MaxRows > 0, p_MaxRows, 2147483647);
    SELECT c.NetworkInterfaceID, CAST(ni.IPV4Nbr AS DECIMAL(20,0)) AS IPV4Nbr, d.DNSName, a.Hostname, c.RoleID,
           c.sensorName, c.ComponentID, c.policy, c.version, c.availableXpu, c.LastInstalledXPU, c.response,
           c.lastHeartbeat, c.policyGroupId, CAST(c.status AS DECIMAL(10,0)) AS status, c.stateDescription,
           c.EventCollectorID, c.lastPushedPolicyId, c.lastPushedResponseID, c.ECStatus, c.OptionFlags, c.ModelDesc,
           c.XPUState, c.xpuStateDescription, NULL AS HighestPriorityTicketID, NULL AS TicketLatency, c.onDemandStatus,
           ni.IPv6High, ni.IPv6Low, c.LastInstalledXPUDate
        FROM Component c
        JOIN NetworkInterface ni ON ni.NetworkInterfaceID = c.NetworkInterfaceID
        LEFT JOIN DNS d ON d.DNSID = ni.DNSID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        WHERE c.Deleted = 0 AND ni.IPv6High IS NULL AND ni.IPV4Nbr BETWEEN p_StartIPNbr AND p_EndIPNbr
          AND NOT EXISTS (SELECT 1 FROM GroupHostLinks ghl JOIN Groups g ON g.GroupID = ghl.GroupID AND g.Deleted = 0
                              WHERE ghl.NetworkInterfaceID = ni.NetworkInterfaceID)
        ORDER BY c.NetworkInterfaceID, c.ComponentID
        LIMIT v_MaxRows;
END
GO
