-- Adds a revision to each ticket of a list (ids separated by p_Delimiter) by one author, changing the owner,
-- priority, status and due date given (NULL keeps the ticket's); the rest of the revision, custom field values
-- included, is the ticket's latest one.
-- Callers: db.TicketingHandler.updateTickets (TicketingBroker.updateTickets: several tickets edited together)
CREATE PROCEDURE iss_Ticketing_Ticket_MultiUpdate (
    IN p_TicketIDs VARCHAR(4000),
    IN p_Delimiter VARCHAR(10),
    IN p_RevisionAuthorID INT,
    IN p_AssignedUserID INT,
    IN p_PriorityID INT,
    IN p_StatusID INT,
    IN p_DueDate DATETIME(3))
BEGIN
    DECLARE v_IDs VARCHAR(4000) DEFAULT REPLACE(p_TicketIDs, COALESCE(p_Delimiter, ','), ',');
    DECLARE v_Now DATETIME(3) DEFAULT UTC_TIMESTAMP(3);

    UPDATE Ticket
        SET RevisionID = RevisionID + 1, RevisionAuthorID = p_RevisionAuthorID, RevisionTime = v_Now,
            AssignedUserID = COALESCE(p_AssignedUserID, AssignedUserID), PriorityID = COALESCE(p_PriorityID, PriorityID),
            StatusID = COALESCE(p_StatusID, StatusID), DueDate = COALESCE(p_DueDate, DueDate)
        WHERE Deleted = 0 AND FIND_IN_SET(TicketID, v_IDs) > 0;
    INSERT INTO TicketRevision (TicketID, RevisionID, RevisionAuthorID, RevisionTime, AssignedUserID, PriorityID,
                                StatusID, DueDate, Synopsis, Actions, CustomCategoryID)
        SELECT TicketID, RevisionID, RevisionAuthorID, RevisionTime, AssignedUserID, PriorityID, StatusID, DueDate,
               Synopsis, Actions, CustomCategoryID
            FROM Ticket WHERE Deleted = 0 AND FIND_IN_SET(TicketID, v_IDs) > 0;
    INSERT INTO TicketCustomFieldData (TicketID, RevisionID, CustomFieldID, FieldData)
        SELECT d.TicketID, t.RevisionID, d.CustomFieldID, d.FieldData
            FROM Ticket t JOIN TicketCustomFieldData d ON d.TicketID = t.TicketID AND d.RevisionID = t.RevisionID - 1
            WHERE t.Deleted = 0 AND FIND_IN_SET(t.TicketID, v_IDs) > 0;
END
GO
