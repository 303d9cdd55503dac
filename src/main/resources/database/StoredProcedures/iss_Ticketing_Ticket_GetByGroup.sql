-- The tickets of a group ('Y': and of its subgroups) that a user sees, of one ticketing provider, or with
-- p_ReturnAll 1 all the provider's tickets (the site node): the columns of iss_Ticketing_TicketBrief_Get, newest
-- first, rows p_RowStart to p_RowStart + p_RowCount - 1 (NULL: all). A ticket is in a group when one of its hosts
-- is, or it was put there (Ticket.GroupID). The console sends no sort order (p_OrderList).
-- Callers: db.TicketingHandler.getTicketsByGroup (TicketingBroker.getTicketsByGroup: the Tickets view)
CREATE PROCEDURE iss_Ticketing_Ticket_GetByGroup (
    IN p_GroupID INT,
    IN p_Recursive VARCHAR(1),
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_OrderList VARCHAR(4000),
    IN p_RowStart INT,
    IN p_RowCount INT,
    IN p_ProviderID INT,
    IN p_ReturnAll INT)
BEGIN
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_TicketScope (TicketID INT NOT NULL, PRIMARY KEY (TicketID));
    DELETE FROM tmp_TicketScope;
    IF p_ReturnAll = 1 THEN
        INSERT INTO tmp_TicketScope (TicketID)
            SELECT TicketID FROM Ticket WHERE Deleted = 0 AND ProviderID = p_ProviderID;
    ELSE
        CALL iss_GroupScope_Fill(p_GroupID, p_Recursive = 'Y', p_PrincipalIDs);
        INSERT INTO tmp_TicketScope (TicketID)
            SELECT t.TicketID FROM Ticket t
                WHERE t.Deleted = 0 AND t.ProviderID = p_ProviderID
                  AND (t.GroupID IN (SELECT GroupID FROM tmp_GroupScope)
                       OR EXISTS (SELECT 1 FROM TicketHost th
                                      JOIN GroupHostLinks ghl ON ghl.NetworkInterfaceID = th.NetworkInterfaceID
                                      JOIN tmp_GroupScope s ON s.GroupID = ghl.GroupID
                                      WHERE th.TicketID = t.TicketID));
    END IF;
    CALL iss_Ticketing_TicketBrief_Get(p_RowStart, p_RowCount);
END
GO
