-- Adds a custom field to a category (p_CustomFieldID NULL: the new id is handed back in it) or updates it.
-- A slot without a name is no field: p_CustomFieldID is handed back NULL.
-- Callers: iss_Ticketing_CustomCategory_AddUpdate, once a field slot
CREATE PROCEDURE iss_Ticketing_CustomField_AddUpdate (
    IN p_CustomCategoryID INT,
    INOUT p_CustomFieldID INT,
    IN p_Name VARCHAR(255),
    IN p_Description VARCHAR(1024),
    IN p_Active INT,
    IN p_TabOrder INT,
    IN p_IsLarge INT)
BEGIN
    IF p_Name IS NULL THEN
        SET p_CustomFieldID = NULL;
    ELSEIF p_CustomFieldID IS NULL THEN
        INSERT INTO TicketingCustomField (CustomCategoryID, Name, Description, Active, TabOrder, IsLarge)
            VALUES (p_CustomCategoryID, p_Name, p_Description, COALESCE(p_Active, 1) <> 0, COALESCE(p_TabOrder, 0),
                    COALESCE(p_IsLarge, 0) <> 0);
        SET p_CustomFieldID = LAST_INSERT_ID();
    ELSE
        UPDATE TicketingCustomField
            SET Name = p_Name, Description = p_Description, Active = COALESCE(p_Active, 1) <> 0,
                TabOrder = COALESCE(p_TabOrder, TabOrder), IsLarge = COALESCE(p_IsLarge, 0) <> 0
            WHERE CustomFieldID = p_CustomFieldID AND CustomCategoryID = p_CustomCategoryID;
    END IF;
END
GO
