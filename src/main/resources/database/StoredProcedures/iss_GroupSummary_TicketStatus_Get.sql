-- The tickets of a group ('Y': and of its subgroups) that a user sees (a ticket is in a group when one of its
-- hosts is, or it was put there), counted by status and priority: status name,
-- priority name, the rank of the priority (its id: the order of the columns), the number of tickets.
-- Callers: db.PortletHandler.getTicketingInfo(Group, ...) (the ticket portlet)
CREATE PROCEDURE iss_GroupSummary_TicketStatus_Get (
    IN p_GroupID INT,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_SubTree VARCHAR(1))
BEGIN
    CALL iss_GroupScope_Fill(p_GroupID, p_SubTree = 'Y', p_PrincipalIDs);
    SELECT ts.Name AS Status, tp.Name AS Priority, tp.PriorityID AS PriorityRank, iss_fnc_ToInt(COUNT(*)) AS Tickets
        FROM Ticket t
        JOIN TicketingStatus ts ON ts.StatusID = t.StatusID
        JOIN TicketingPriority tp ON tp.PriorityID = t.PriorityID
        WHERE t.Deleted = 0
          AND (t.GroupID IN (SELECT GroupID FROM tmp_GroupScope)
               OR EXISTS (SELECT 1 FROM TicketHost th
                              JOIN GroupHostLinks ghl ON ghl.NetworkInterfaceID = th.NetworkInterfaceID
                              JOIN tmp_GroupScope s ON s.GroupID = ghl.GroupID
                              WHERE th.TicketID = t.TicketID))
        GROUP BY ts.StatusID, ts.Name, tp.PriorityID, tp.Name
        ORDER BY ts.StatusID, tp.PriorityID;
END
GO
