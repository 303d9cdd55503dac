-- Creates a ticket for hosts or agents (p_TicketID NULL), or adds a revision to a ticket (p_TicketID given: the ID
-- list, its delimiter, the object type and the protections are then NULL). The ticket's hosts are those of the ID
-- list (object type 'host': network interface ids) or those of its agents ('component': component ids); the
-- protections are the role ids chosen for each host, as "hostId,roleId,...|hostId,roleId,...". The ticket is put
-- in the first group of its hosts. The revision takes its author, owner, priority, status, due date, synopsis,
-- actions, category and the values of up to five custom fields (id and value; NULL id: no field).
-- Returns the ticket id and the revision id.
-- Callers: db.TicketingHandler.createTicket(TicketDetail, TicketFilterHosts / TicketFilterComponents),
-- updateTicket (TicketingBroker.createTicket, updateTicket); iss_Ticketing_TicketFromSensorData_AddUpdate
CREATE PROCEDURE iss_Ticketing_TicketFromComponentHost_AddUpdate (
    IN p_TicketID INT,
    IN p_IDList VARCHAR(4000),
    IN p_Delimiter VARCHAR(10),
    IN p_ObjectType VARCHAR(32),
    IN p_RevisionAuthorID INT,
    IN p_AssignedUserID INT,
    IN p_PriorityID INT,
    IN p_StatusID INT,
    IN p_DueDate DATETIME(3),
    IN p_Synopsis VARCHAR(1024),
    IN p_Actions LONGTEXT,
    IN p_CustomCategoryID INT,
    IN p_ProviderID INT,
    IN p_ForeignID VARCHAR(255),
    IN p_Protections VARCHAR(4000),
    IN p_FieldID1 INT, IN p_FieldData1 LONGTEXT,
    IN p_FieldID2 INT, IN p_FieldData2 LONGTEXT,
    IN p_FieldID3 INT, IN p_FieldData3 LONGTEXT,
    IN p_FieldID4 INT, IN p_FieldData4 LONGTEXT,
    IN p_FieldID5 INT, IN p_FieldData5 LONGTEXT)
BEGIN
    DECLARE v_TicketID INT DEFAULT p_TicketID;
    DECLARE v_RevisionID INT;
    DECLARE v_Now DATETIME(3) DEFAULT UTC_TIMESTAMP(3);
    DECLARE v_IDs VARCHAR(4000) DEFAULT REPLACE(p_IDList, COALESCE(p_Delimiter, ','), ',');
    DECLARE v_Rest VARCHAR(4000) DEFAULT p_Protections;
    DECLARE v_Segment VARCHAR(4000);
    DECLARE v_Pos INT;

    IF v_TicketID IS NULL THEN
        SET v_RevisionID = 1;
        INSERT INTO Ticket (RevisionID, CreatorID, CreationTime, RevisionAuthorID, RevisionTime, AssignedUserID,
                            PriorityID, StatusID, DueDate, Synopsis, Actions, CustomCategoryID, ProviderID, ForeignID)
            VALUES (v_RevisionID, p_RevisionAuthorID, v_Now, p_RevisionAuthorID, v_Now, p_AssignedUserID,
                    p_PriorityID, p_StatusID, p_DueDate, p_Synopsis, p_Actions, p_CustomCategoryID,
                    COALESCE(p_ProviderID, 1), p_ForeignID);
        SET v_TicketID = LAST_INSERT_ID();
        IF p_ObjectType = 'component' THEN
            INSERT INTO TicketComponent (TicketID, ComponentID)
                SELECT v_TicketID, c.ComponentID FROM Component c WHERE FIND_IN_SET(c.ComponentID, v_IDs) > 0;
            INSERT IGNORE INTO TicketHost (TicketID, NetworkInterfaceID)
                SELECT v_TicketID, c.NetworkInterfaceID
                    FROM TicketComponent tc JOIN Component c ON c.ComponentID = tc.ComponentID
                    WHERE tc.TicketID = v_TicketID AND c.NetworkInterfaceID IS NOT NULL;
        ELSE
            INSERT INTO TicketHost (TicketID, NetworkInterfaceID)
                SELECT v_TicketID, ni.NetworkInterfaceID
                    FROM NetworkInterface ni WHERE FIND_IN_SET(ni.NetworkInterfaceID, v_IDs) > 0;
        END IF;
        -- the protections, a segment a host: its id, then its role ids
        WHILE v_Rest IS NOT NULL AND v_Rest <> '' DO
            SET v_Pos = LOCATE('|', v_Rest);
            IF v_Pos = 0 THEN
                SET v_Segment = v_Rest;
                SET v_Rest = '';
            ELSE
                SET v_Segment = LEFT(v_Rest, v_Pos - 1);
                SET v_Rest = SUBSTRING(v_Rest, v_Pos + 1);
            END IF;
            IF LOCATE(',', v_Segment) > 0 THEN
                UPDATE TicketHost SET Protections = SUBSTRING(v_Segment, LOCATE(',', v_Segment) + 1)
                    WHERE TicketID = v_TicketID AND NetworkInterfaceID = SUBSTRING_INDEX(v_Segment, ',', 1);
            END IF;
        END WHILE;
        UPDATE Ticket SET GroupID = (SELECT MIN(ghl.GroupID) FROM TicketHost th
                                         JOIN GroupHostLinks ghl ON ghl.NetworkInterfaceID = th.NetworkInterfaceID
                                         WHERE th.TicketID = v_TicketID)
            WHERE TicketID = v_TicketID;
    ELSE
        SELECT RevisionID + 1 INTO v_RevisionID FROM Ticket WHERE TicketID = v_TicketID FOR UPDATE;
        UPDATE Ticket
            SET RevisionID = v_RevisionID, RevisionAuthorID = p_RevisionAuthorID, RevisionTime = v_Now,
                AssignedUserID = p_AssignedUserID, PriorityID = p_PriorityID, StatusID = p_StatusID,
                DueDate = p_DueDate, Synopsis = p_Synopsis, Actions = p_Actions,
                CustomCategoryID = p_CustomCategoryID, ProviderID = COALESCE(p_ProviderID, ProviderID),
                ForeignID = COALESCE(p_ForeignID, ForeignID)
            WHERE TicketID = v_TicketID;
    END IF;
    INSERT INTO TicketRevision (TicketID, RevisionID, RevisionAuthorID, RevisionTime, AssignedUserID, PriorityID,
                                StatusID, DueDate, Synopsis, Actions, CustomCategoryID)
        VALUES (v_TicketID, v_RevisionID, p_RevisionAuthorID, v_Now, p_AssignedUserID, p_PriorityID, p_StatusID,
                p_DueDate, p_Synopsis, p_Actions, p_CustomCategoryID);
    INSERT INTO TicketCustomFieldData (TicketID, RevisionID, CustomFieldID, FieldData)
        SELECT v_TicketID, v_RevisionID, f.FieldID, f.FieldData
            FROM (SELECT p_FieldID1 AS FieldID, p_FieldData1 AS FieldData
                  UNION ALL SELECT p_FieldID2, p_FieldData2 UNION ALL SELECT p_FieldID3, p_FieldData3
                  UNION ALL SELECT p_FieldID4, p_FieldData4 UNION ALL SELECT p_FieldID5, p_FieldData5) f
            WHERE f.FieldID IS NOT NULL
        ON DUPLICATE KEY UPDATE FieldData = VALUES(FieldData);
    SELECT v_TicketID AS TicketID, v_RevisionID AS RevisionID;
END
GO
