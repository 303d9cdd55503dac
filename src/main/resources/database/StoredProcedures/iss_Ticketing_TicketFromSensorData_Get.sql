-- The tickets of one provider created for any of the raw events (TicketSensorData) that the filter and node of the
-- Analysis view select (iss_Ticketing_SensorDataScope_Fill): the columns of iss_Ticketing_TicketBrief_Get, newest
-- first, rows p_RowStart to p_RowStart + p_RowCount - 1 (NULL: all). p_GroupViewID and p_ClearedFilter are taken
-- and not used.
-- Callers: db.TicketingHandler.getTicketsFromSensorData (TicketingBroker.getTicketsFromSensorData)
CREATE PROCEDURE iss_Ticketing_TicketFromSensorData_Get (
    IN p_FilterList TEXT,
    IN p_Delimiter VARCHAR(10),
    IN p_NodeList VARCHAR(4000),
    IN p_NodeType VARCHAR(10),
    IN p_NodeSourceFlag VARCHAR(1),
    IN p_NodeTargetFlag VARCHAR(1),
    IN p_NodeSensorFlag VARCHAR(1),
    IN p_GroupViewID VARCHAR(10),
    IN p_ClearedFilter INT,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_Recursive VARCHAR(1),
    IN p_RowStart INT,
    IN p_RowCount INT,
    IN p_ProviderID INT)
BEGIN
    CALL iss_Ticketing_SensorDataScope_Fill(p_FilterList, p_Delimiter, p_NodeList, p_NodeType, p_NodeSourceFlag,
        p_NodeTargetFlag, p_NodeSensorFlag, p_PrincipalIDs, p_Recursive, NULL);
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_TicketScope (TicketID INT NOT NULL, PRIMARY KEY (TicketID));
    DELETE FROM tmp_TicketScope;
    INSERT INTO tmp_TicketScope (TicketID)
        SELECT DISTINCT t.TicketID FROM Ticket t
            JOIN TicketSensorData tsd ON tsd.TicketID = t.TicketID
            JOIN tmp_TicketSD s ON s.SensorDataID = tsd.SensorDataID
            WHERE t.ProviderID = p_ProviderID;
    CALL iss_Ticketing_TicketBrief_Get(p_RowStart, p_RowCount);
END
GO
