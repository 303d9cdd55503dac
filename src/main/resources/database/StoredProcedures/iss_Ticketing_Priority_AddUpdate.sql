-- Adds a ticket priority (p_PriorityID NULL; returns its id) or updates one: name, description, maximum latency
-- (hours). A new priority is active. When a deleted (inactive) priority has the name, the add fails with an error
-- holding "Delete error." (the console's tools.ticketingSetup.priority.deleteErrorMessage), unless p_Active is 1:
-- the console's second try, on the user's word, restores the deleted priority with the description and latency.
-- An update sends no p_Active (NULL): the priority stays active or inactive.
-- Callers: db.TicketingHandler.addNewTicketingPriority, updateTicketingPriority (TicketingAdminPriorityTab)
CREATE PROCEDURE iss_Ticketing_Priority_AddUpdate (
    IN p_PriorityID INT,
    IN p_Name VARCHAR(255),
    IN p_Description VARCHAR(1024),
    IN p_MaxLatency INT,
    IN p_Active INT)
BEGIN
    DECLARE v_DeletedID INT DEFAULT NULL;

    IF p_PriorityID IS NULL THEN
        SELECT MIN(PriorityID) INTO v_DeletedID FROM TicketingPriority WHERE Name = p_Name AND Active = 0;
        IF v_DeletedID IS NULL THEN
            INSERT INTO TicketingPriority (Name, Description, Stock, MaxLatency, Active)
                VALUES (p_Name, p_Description, 0, p_MaxLatency, 1);
            SELECT iss_fnc_ToInt(LAST_INSERT_ID()) AS PriorityID;
        ELSEIF COALESCE(p_Active, 0) <> 0 THEN
            UPDATE TicketingPriority SET Description = p_Description, MaxLatency = p_MaxLatency, Active = 1
                WHERE PriorityID = v_DeletedID;
            SELECT v_DeletedID AS PriorityID;
        ELSE
            SIGNAL SQLSTATE '23000' SET MESSAGE_TEXT = 'Delete error. A deleted priority has this name.';
        END IF;
    ELSE
        UPDATE TicketingPriority
            SET Name = p_Name, Description = p_Description, MaxLatency = p_MaxLatency,
                Active = COALESCE(p_Active <> 0, Active)
            WHERE PriorityID = p_PriorityID;
    END IF;
END
GO
