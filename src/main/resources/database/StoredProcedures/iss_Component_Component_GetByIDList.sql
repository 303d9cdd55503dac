-- The agents (components) of a list of ids separated by p_Delimiter, in list order (at most p_RowCount when above
-- 0), as a ticket shows them: component id, role id, agent name, IPv4 address, status, version, XPU state
-- description and state, policy, last contact, policy group, event collector, and of its host the DNS name,
-- NetBIOS name, owner, criticality and IPv6 halves.
-- Callers: db.TicketingHandler.getTicketComponentsByIdList (TicketingBroker: the agents of a new ticket)
CREATE PROCEDURE iss_Component_Component_GetByIDList (
    IN p_IDList VARCHAR(4000),
    IN p_Delimiter VARCHAR(10),
    IN p_RowCount INT)
BEGIN
    DECLARE v_IDs VARCHAR(4000) DEFAULT REPLACE(p_IDList, COALESCE(p_Delimiter, ','), ',');
    DECLARE v_Limit INT DEFAULT CASE WHEN p_RowCount > 0 THEN p_RowCount ELSE 2147483647 END;

    SELECT c.ComponentID, c.RoleID, c.sensorName, ni.IPV4Address,
           CAST(COALESCE(c.status, 0) AS DECIMAL(10,0)) AS Status, c.version, c.xpuStateDescription, c.XPUState,
           c.policy, c.lastHeartbeat, pg.GroupName AS PolicyGroupName, ec.sensorName AS EventCollectorName,
           dns.DNSName, a.Hostname, o.AssetOwnerName, CAST(a.AssetCriticality AS CHAR) AS Criticality,
           ni.IPv6High, ni.IPv6Low
        FROM Component c
        LEFT JOIN NetworkInterface ni ON ni.NetworkInterfaceID = c.NetworkInterfaceID
        LEFT JOIN DNS dns ON dns.DNSID = ni.DNSID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        LEFT JOIN AssetOwner o ON o.AssetOwnerID = a.AssetOwnerID
        LEFT JOIN Component ec ON ec.ComponentID = c.EventCollectorID
        LEFT JOIN Groups pg ON pg.GroupID = c.policyGroupId
        WHERE FIND_IN_SET(c.ComponentID, v_IDs) > 0
        ORDER BY FIND_IN_SET(c.ComponentID, v_IDs)
        LIMIT v_Limit;
END
GO
