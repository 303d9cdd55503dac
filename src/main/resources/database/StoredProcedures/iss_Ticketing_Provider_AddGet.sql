-- Adds a ticketing provider (p_ProviderID NULL), inactive, or updates one: name, description, plug-in class.
-- Returns the provider id.
-- Callers: db.TicketingHandler.addTicketingProvider, updateTicketingProvider (the ticketing admin's plug-in tab)
CREATE PROCEDURE iss_Ticketing_Provider_AddGet (
    IN p_ProviderID INT,
    IN p_Name VARCHAR(255),
    IN p_Description VARCHAR(1024),
    IN p_ClassName VARCHAR(1024))
BEGIN
    DECLARE v_ProviderID INT DEFAULT p_ProviderID;

    IF v_ProviderID IS NULL THEN
        INSERT INTO TicketingProvider (Name, Description, ClassName, Active) VALUES (p_Name, p_Description, p_ClassName, 0);
        SET v_ProviderID = LAST_INSERT_ID();
    ELSE
        UPDATE TicketingProvider SET Name = p_Name, Description = p_Description, ClassName = p_ClassName
            WHERE ProviderID = v_ProviderID;
    END IF;
    SELECT v_ProviderID AS ProviderID;
END
GO
