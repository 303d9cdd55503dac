-- The tickets on the hosts whose address is in a site range, counted by status and priority: status name, priority
-- name, the rank of the priority (its id: the order of the columns), the number of tickets.
-- Callers: db.PortletHandler.getTicketingInfo(SiteRangeItem) (the ticket portlet of a site range)
CREATE PROCEDURE iss_SiteRangeSummary_TicketStatus_Get (
    IN p_SiteRangeID INT)
BEGIN
    SELECT ts.Name AS Status, tp.Name AS Priority, tp.PriorityID AS PriorityRank, iss_fnc_ToInt(COUNT(*)) AS Tickets
        FROM Ticket t
        JOIN TicketingStatus ts ON ts.StatusID = t.StatusID
        JOIN TicketingPriority tp ON tp.PriorityID = t.PriorityID
        WHERE t.Deleted = 0
          AND EXISTS (SELECT 1 FROM TicketHost th
                          JOIN NetworkInterface ni ON ni.NetworkInterfaceID = th.NetworkInterfaceID
                          JOIN SiteRange sr ON sr.SiteRangeID = p_SiteRangeID
                          WHERE th.TicketID = t.TicketID
                            AND ((sr.StartIPv6 IS NULL AND ni.IPV4Nbr BETWEEN sr.StartIPNbr AND sr.EndIPNbr
                                  AND ni.IPv6High IS NULL)
                                 OR (sr.StartIPv6 IS NOT NULL AND ni.IPv6High IS NOT NULL
                                     AND UNHEX(CONCAT(LPAD(HEX(ni.IPv6High), 16, '0'), LPAD(HEX(ni.IPv6Low), 16, '0')))
                                         BETWEEN INET6_ATON(sr.StartIPv6) AND INET6_ATON(sr.EndIPv6))))
        GROUP BY ts.StatusID, ts.Name, tp.PriorityID, tp.Name
        ORDER BY ts.StatusID, tp.PriorityID;
END
GO
