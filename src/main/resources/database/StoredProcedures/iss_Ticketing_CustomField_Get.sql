-- The custom fields of a ticket category, all (p_AllRecords 1) or the active ones (0), in tab order: id, name,
-- description, active, tab order, whether the field is a large one.
-- Callers: db.TicketingHandler.getAllTicketingCategoryFields
CREATE PROCEDURE iss_Ticketing_CustomField_Get (
    IN p_CustomCategoryID INT,
    IN p_AllRecords INT)
BEGIN
    SELECT CustomFieldID, Name, Description, Active, TabOrder, IsLarge
        FROM TicketingCustomField
        WHERE CustomCategoryID = p_CustomCategoryID AND (p_AllRecords = 1 OR Active = 1)
        ORDER BY TabOrder, CustomFieldID;
END
GO
