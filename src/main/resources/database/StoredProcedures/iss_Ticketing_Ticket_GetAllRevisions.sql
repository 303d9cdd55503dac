-- The revisions of a ticket, newest first, rows p_RowStart (from 1; NULL: the first) to p_RowStart + p_RowCount - 1
-- (NULL: all): revision id, synopsis, actions, owner, revision time, author, status, priority, due date, and the
-- hours the ticket stayed as the revision left it (until the next revision, or until now).
-- Callers: db.TicketingHandler.getAllRevisions (TicketingBroker.getAllRevisions: the revisions of a ticket)
CREATE PROCEDURE iss_Ticketing_Ticket_GetAllRevisions (
    IN p_TicketID INT,
    IN p_RowStart INT,
    IN p_RowCount INT)
BEGIN
    SELECT b.RevisionID, b.Synopsis, b.Actions, b.AssignedUserID, b.RevisionTime, b.RevisionAuthorID, b.StatusID,
           b.PriorityID, b.DueDate, b.TimeInStatus
        FROM (SELECT iss_fnc_ToInt(ROW_NUMBER() OVER (ORDER BY r.RevisionID DESC)) AS RowID, r.RevisionID,
                     r.Synopsis, r.Actions, r.AssignedUserID, r.RevisionTime, r.RevisionAuthorID, r.StatusID,
                     r.PriorityID, r.DueDate,
                     iss_fnc_ToInt(TIMESTAMPDIFF(HOUR, r.RevisionTime,
                         COALESCE(LEAD(r.RevisionTime) OVER (ORDER BY r.RevisionID), UTC_TIMESTAMP(3)))) AS TimeInStatus
                  FROM TicketRevision r WHERE r.TicketID = p_TicketID) b
        WHERE b.RowID >= COALESCE(p_RowStart, 1)
          AND (p_RowCount IS NULL OR p_RowCount <= 0 OR b.RowID < COALESCE(p_RowStart, 1) + p_RowCount)
        ORDER BY b.RowID;
END
GO
