-- Adds a ticket status (p_StatusID NULL; returns its id) or updates one: name, description, whether a ticket of it
-- is resolved, may be purged, is being worked on.
-- Callers: db.TicketingHandler.addNewTicketingStatus, updateTicketingStatus
CREATE PROCEDURE iss_Ticketing_Status_AddUpdate (
    IN p_StatusID INT,
    IN p_Name VARCHAR(255),
    IN p_Description VARCHAR(1024),
    IN p_Resolved INT,
    IN p_Purgeable INT,
    IN p_Working INT)
BEGIN
    IF p_StatusID IS NULL THEN
        INSERT INTO TicketingStatus (Name, Description, Stock, Resolved, Purgeable, Active, Working)
            VALUES (p_Name, p_Description, 0, COALESCE(p_Resolved, 0) <> 0, COALESCE(p_Purgeable, 0) <> 0, 1,
                    COALESCE(p_Working, 0) <> 0);
        SELECT iss_fnc_ToInt(LAST_INSERT_ID()) AS StatusID;
    ELSE
        UPDATE TicketingStatus
            SET Name = p_Name, Description = p_Description, Resolved = COALESCE(p_Resolved, 0) <> 0,
                Purgeable = COALESCE(p_Purgeable, 0) <> 0, Working = COALESCE(p_Working, 0) <> 0
            WHERE StatusID = p_StatusID;
    END IF;
END
GO
