-- The tickets of one provider on any of the hosts (object type 'host': network interface ids) or agents
-- ('component': component ids) of a list: the columns of iss_Ticketing_TicketBrief_Get, newest first, rows
-- p_RowStart to p_RowStart + p_RowCount - 1 (NULL: all). A host's tickets are those for the host or its agents.
-- Callers: db.TicketingHandler.getTicketsFromComponentHost (TicketingBroker.getTicketsFromHost,
-- getTicketsFromComponent: the tickets of an asset or an agent)
CREATE PROCEDURE iss_Ticketing_TicketFromComponentHost_Get (
    IN p_IDList VARCHAR(4000),
    IN p_Delimiter VARCHAR(10),
    IN p_ObjectType VARCHAR(32),
    IN p_RowStart INT,
    IN p_RowCount INT,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_ProviderID INT)
BEGIN
    DECLARE v_IDs VARCHAR(4000) DEFAULT REPLACE(p_IDList, COALESCE(p_Delimiter, ','), ',');

    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_TicketScope (TicketID INT NOT NULL, PRIMARY KEY (TicketID));
    DELETE FROM tmp_TicketScope;
    IF p_ObjectType = 'component' THEN
        INSERT INTO tmp_TicketScope (TicketID)
            SELECT DISTINCT t.TicketID FROM Ticket t JOIN TicketComponent tc ON tc.TicketID = t.TicketID
                WHERE t.ProviderID = p_ProviderID AND FIND_IN_SET(tc.ComponentID, v_IDs) > 0;
    ELSE
        INSERT INTO tmp_TicketScope (TicketID)
            SELECT DISTINCT t.TicketID FROM Ticket t JOIN TicketHost th ON th.TicketID = t.TicketID
                WHERE t.ProviderID = p_ProviderID AND FIND_IN_SET(th.NetworkInterfaceID, v_IDs) > 0;
    END IF;
    CALL iss_Ticketing_TicketBrief_Get(p_RowStart, p_RowCount);
END
GO
