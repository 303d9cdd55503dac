-- The tickets listed in the temporary table tmp_TicketScope (TicketID), newest first, rows p_RowStart (from 1;
-- NULL: the first) to p_RowStart + p_RowCount - 1 (NULL: all): row number, ticket id, category, synopsis, actions,
-- owner, creator, creation time, provider, revision id, status, priority, due date, revision time, revision
-- author, foreign id (the columns of db.TicketingHandler.populateTicketBrief).
-- Callers: the ticket list procedures (iss_Ticketing_Ticket_GetByGroup, iss_Ticketing_TicketFromComponentHost_Get,
-- iss_Ticketing_Ticket_GetHostList)
CREATE PROCEDURE iss_Ticketing_TicketBrief_Get (
    IN p_RowStart INT,
    IN p_RowCount INT)
BEGIN
    SELECT b.RowID, b.TicketID, b.CustomCategoryID, b.Synopsis, b.Actions, b.AssignedUserID, b.CreatorID,
           b.CreationTime, b.ProviderID, b.RevisionID, b.StatusID, b.PriorityID, b.DueDate, b.RevisionTime,
           b.RevisionAuthorID, b.ForeignID
        FROM (SELECT iss_fnc_ToInt(ROW_NUMBER() OVER (ORDER BY t.TicketID DESC)) AS RowID, t.TicketID,
                     t.CustomCategoryID, t.Synopsis, t.Actions, t.AssignedUserID, t.CreatorID, t.CreationTime,
                     t.ProviderID, t.RevisionID, t.StatusID, t.PriorityID, t.DueDate, t.RevisionTime,
                     t.RevisionAuthorID, t.ForeignID
                  FROM Ticket t JOIN tmp_TicketScope s ON s.TicketID = t.TicketID
                  WHERE t.Deleted = 0) b
        WHERE b.RowID >= COALESCE(p_RowStart, 1)
          AND (p_RowCount IS NULL OR p_RowCount <= 0 OR b.RowID < COALESCE(p_RowStart, 1) + p_RowCount)
        ORDER BY b.RowID;
END
GO
