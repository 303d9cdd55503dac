-- A ticket in one of its revisions (p_RevisionID NULL: the latest), in seven results:
-- 1. ticket id, creation time, category, provider, foreign id, creator, group, revision id, synopsis, actions,
--    owner, revision time, revision author, status, priority, due date;
-- 2. the custom fields of its category (the active ones and those valued in the revision): ticket id, revision
--    id, field id, value, name, description, active, tab order;
-- 3. its hosts: asset id, network interface id, DNS name, IP address, NetBIOS name and domain, OS name, the role
--    ids of the protections chosen for the host, criticality, owner, inventory tag, IPv6 address, asset function
--    id, comments;
-- 4. its agents: ticket id, host (network interface) id, component id, role id, status, version, XPU state,
--    comments, event collector, last contact, agent name, policy group, policy;
-- 5. and 6. its events and their attributes: none, this database keeps no event data (SensorData);
-- 7. the responses (notification e-mails) on it: option, due date, action date, details, results, status.
-- Callers: db.TicketingHandler.getTicket (populateTicket: TicketingBroker.getTicket, the ticket responses)
CREATE PROCEDURE iss_Ticketing_Ticket_Get (
    IN p_TicketID INT,
    IN p_RevisionID INT)
BEGIN
    DECLARE v_RevisionID INT DEFAULT p_RevisionID;

    IF v_RevisionID IS NULL THEN
        SELECT RevisionID INTO v_RevisionID FROM Ticket WHERE TicketID = p_TicketID;
    END IF;
    SELECT t.TicketID, t.CreationTime, r.CustomCategoryID, t.ProviderID, t.ForeignID, t.CreatorID, t.GroupID,
           r.RevisionID, r.Synopsis, r.Actions, r.AssignedUserID, r.RevisionTime, r.RevisionAuthorID, r.StatusID,
           r.PriorityID, r.DueDate
        FROM Ticket t JOIN TicketRevision r ON r.TicketID = t.TicketID
        WHERE t.TicketID = p_TicketID AND r.RevisionID = v_RevisionID;
    SELECT r.TicketID, r.RevisionID, f.CustomFieldID, d.FieldData, f.Name, f.Description, f.Active, f.TabOrder
        FROM TicketRevision r
        JOIN TicketingCustomField f ON f.CustomCategoryID = r.CustomCategoryID
        LEFT JOIN TicketCustomFieldData d
            ON d.TicketID = r.TicketID AND d.RevisionID = r.RevisionID AND d.CustomFieldID = f.CustomFieldID
        WHERE r.TicketID = p_TicketID AND r.RevisionID = v_RevisionID AND (f.Active = 1 OR d.CustomFieldID IS NOT NULL)
        ORDER BY f.TabOrder, f.CustomFieldID;
    SELECT a.AssetID, ni.NetworkInterfaceID, dns.DNSName, ni.IPV4Address, a.Hostname, a.Domain, a.OSName,
           th.Protections, CAST(a.AssetCriticality AS CHAR) AS Criticality, o.AssetOwnerName, a.InventoryTag,
           CASE WHEN ni.IPv6High IS NOT NULL AND ni.IPv6Low IS NOT NULL
                THEN INET6_NTOA(UNHEX(CONCAT(LPAD(HEX(ni.IPv6High), 16, '0'), LPAD(HEX(ni.IPv6Low), 16, '0'))))
           END AS IPv6Address,
           (SELECT MIN(afm.AssetFunctionID) FROM AssetFunctionMember afm WHERE afm.AssetID = a.AssetID) AS AssetFunctionID,
           CAST(NULL AS CHAR) AS Comments
        FROM TicketHost th
        JOIN NetworkInterface ni ON ni.NetworkInterfaceID = th.NetworkInterfaceID
        LEFT JOIN DNS dns ON dns.DNSID = ni.DNSID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        LEFT JOIN AssetOwner o ON o.AssetOwnerID = a.AssetOwnerID
        WHERE th.TicketID = p_TicketID
        ORDER BY ni.NetworkInterfaceID;
    SELECT tc.TicketID, c.NetworkInterfaceID AS HostID, c.ComponentID, c.RoleID,
           CAST(COALESCE(c.status, 0) AS DECIMAL(10,0)) AS Status, c.version, c.XPUState,
           CAST(NULL AS CHAR) AS Comments, ec.sensorName AS EventCollectorName, c.lastHeartbeat, c.sensorName,
           pg.GroupName AS PolicyGroupName, c.policy
        FROM TicketComponent tc
        JOIN Component c ON c.ComponentID = tc.ComponentID
        LEFT JOIN Component ec ON ec.ComponentID = c.EventCollectorID
        LEFT JOIN Groups pg ON pg.GroupID = c.policyGroupId
        WHERE tc.TicketID = p_TicketID
        ORDER BY c.ComponentID;
    SELECT NULL AS TicketID, NULL AS RowID, NULL AS AlertTime, NULL AS TagName, NULL AS AlertCount,
           NULL AS VulnStatus, NULL AS Severity, NULL AS SourceIP, NULL AS TargetIP, NULL AS SensorDNSName,
           NULL AS ObjectType, NULL AS ObjectName, NULL AS UserName, NULL AS SourcePort, NULL AS ThreatName,
           NULL AS ThreatCategory, NULL AS ClassID, NULL AS SourceIPv6High, NULL AS SourceIPv6Low,
           NULL AS TargetIPv6High, NULL AS TargetIPv6Low
        FROM DUAL WHERE 1 = 0;
    SELECT NULL AS SensorDataID, NULL AS AttributeName, NULL AS AttributeType, NULL AS AttributeValue
        FROM DUAL WHERE 1 = 0;
    SELECT OptionName, DueDate, ActionDate, Details, Results, Status
        FROM TicketingResponse WHERE TicketID = p_TicketID ORDER BY OptionName;
END
GO
