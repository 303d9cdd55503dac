-- Creates a ticket for the raw events (sensor data) selected in the Analysis view (iss_Ticketing_SensorDataScope_Fill:
-- the row ids p_RowIDList, else the filter and node): the ticket is for the target hosts of their events
-- (iss_Ticketing_TicketFromComponentHost_AddUpdate, which returns the ticket id and the revision id) and keeps the
-- raw events (TicketSensorData). The revision's author, owner, priority, status, due date, synopsis, actions,
-- category, provider, foreign id and custom fields as in iss_Ticketing_TicketFromComponentHost_AddUpdate; p_TicketID
-- (the caller passes NULL: a new ticket), p_CreatorID and p_CreationTime (the author and now are taken),
-- p_GroupViewID and p_ClearedFilter are taken and not used.
-- Callers: db.TicketingHandler.createTicket(TicketDetail, TicketFilterSensorData, String) (TicketingBroker.createTicket:
-- a ticket from the events of the Analysis view)
CREATE PROCEDURE iss_Ticketing_TicketFromSensorData_AddUpdate (
    IN p_FilterList TEXT,
    IN p_Delimiter VARCHAR(10),
    IN p_NodeList VARCHAR(4000),
    IN p_NodeType VARCHAR(10),
    IN p_NodeSourceFlag VARCHAR(1),
    IN p_NodeTargetFlag VARCHAR(1),
    IN p_NodeSensorFlag VARCHAR(1),
    IN p_GroupViewID VARCHAR(10),
    IN p_ClearedFilter INT,
    IN p_Recursive VARCHAR(1),
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_TicketID INT,
    IN p_CreatorID INT,
    IN p_RevisionAuthorID INT,
    IN p_AssignedUserID INT,
    IN p_CreationTime DATETIME(3),
    IN p_PriorityID INT,
    IN p_StatusID INT,
    IN p_DueDate DATETIME(3),
    IN p_Synopsis VARCHAR(1024),
    IN p_Actions LONGTEXT,
    IN p_CustomCategoryID INT,
    IN p_ProviderID INT,
    IN p_ForeignID VARCHAR(255),
    IN p_FieldID1 INT, IN p_FieldData1 LONGTEXT,
    IN p_FieldID2 INT, IN p_FieldData2 LONGTEXT,
    IN p_FieldID3 INT, IN p_FieldData3 LONGTEXT,
    IN p_FieldID4 INT, IN p_FieldData4 LONGTEXT,
    IN p_FieldID5 INT, IN p_FieldData5 LONGTEXT,
    IN p_RowIDList TEXT)
BEGIN
    DECLARE v_Hosts VARCHAR(4000);
    DECLARE v_TicketID INT;

    CALL iss_Ticketing_SensorDataScope_Fill(p_FilterList, p_Delimiter, p_NodeList, p_NodeType, p_NodeSourceFlag,
        p_NodeTargetFlag, p_NodeSensorFlag, p_PrincipalIDs, p_Recursive, p_RowIDList);
    SELECT GROUP_CONCAT(DISTINCT o.TargetID) INTO v_Hosts
        FROM tmp_TicketSD t
        JOIN SensorData s ON s.SensorDataID = t.SensorDataID
        JOIN Observances o ON o.ObservanceID = s.ObservanceID
        WHERE o.TargetID IS NOT NULL;
    CALL iss_Ticketing_TicketFromComponentHost_AddUpdate(NULL, COALESCE(v_Hosts, ''), ',', 'host', p_RevisionAuthorID,
        p_AssignedUserID, p_PriorityID, p_StatusID, p_DueDate, p_Synopsis, p_Actions, p_CustomCategoryID,
        p_ProviderID, p_ForeignID, NULL, p_FieldID1, p_FieldData1, p_FieldID2, p_FieldData2, p_FieldID3, p_FieldData3,
        p_FieldID4, p_FieldData4, p_FieldID5, p_FieldData5);
    -- the new ticket: the last row added with an id of its own in this session
    SET v_TicketID = LAST_INSERT_ID();
    INSERT INTO TicketSensorData (TicketID, SensorDataID) SELECT v_TicketID, SensorDataID FROM tmp_TicketSD;
END
GO
