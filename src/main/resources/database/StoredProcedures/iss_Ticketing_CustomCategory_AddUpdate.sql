-- Adds a ticket category (p_CustomCategoryID NULL) or updates one, with its custom fields: five field slots of id
-- (NULL: a new field), name, description, active, tab order and large flag; an unused slot has no name. On an
-- update the fields of the category left out of the slots are deactivated (the tickets keep their values).
-- Returns one row: the category id, then the id of the field of each slot (NULL for an unused slot).
-- Callers: db.TicketingHandler.addNewTicketingCategory, updateTicketingCategory (the ticketing admin's categories)
CREATE PROCEDURE iss_Ticketing_CustomCategory_AddUpdate (
    IN p_CustomCategoryID INT,
    IN p_Name VARCHAR(255),
    IN p_Description VARCHAR(1024),
    IN p_FieldID1 INT, IN p_FieldName1 VARCHAR(255), IN p_FieldDescription1 VARCHAR(1024),
    IN p_FieldActive1 INT, IN p_FieldTabOrder1 INT, IN p_FieldIsLarge1 INT,
    IN p_FieldID2 INT, IN p_FieldName2 VARCHAR(255), IN p_FieldDescription2 VARCHAR(1024),
    IN p_FieldActive2 INT, IN p_FieldTabOrder2 INT, IN p_FieldIsLarge2 INT,
    IN p_FieldID3 INT, IN p_FieldName3 VARCHAR(255), IN p_FieldDescription3 VARCHAR(1024),
    IN p_FieldActive3 INT, IN p_FieldTabOrder3 INT, IN p_FieldIsLarge3 INT,
    IN p_FieldID4 INT, IN p_FieldName4 VARCHAR(255), IN p_FieldDescription4 VARCHAR(1024),
    IN p_FieldActive4 INT, IN p_FieldTabOrder4 INT, IN p_FieldIsLarge4 INT,
    IN p_FieldID5 INT, IN p_FieldName5 VARCHAR(255), IN p_FieldDescription5 VARCHAR(1024),
    IN p_FieldActive5 INT, IN p_FieldTabOrder5 INT, IN p_FieldIsLarge5 INT)
BEGIN
    DECLARE v_CategoryID INT DEFAULT p_CustomCategoryID;
    DECLARE v_FieldID1 INT DEFAULT p_FieldID1;
    DECLARE v_FieldID2 INT DEFAULT p_FieldID2;
    DECLARE v_FieldID3 INT DEFAULT p_FieldID3;
    DECLARE v_FieldID4 INT DEFAULT p_FieldID4;
    DECLARE v_FieldID5 INT DEFAULT p_FieldID5;

    IF v_CategoryID IS NULL THEN
        INSERT INTO TicketingCustomCategory (Name, Description, Active, Stock) VALUES (p_Name, p_Description, 1, 0);
        SET v_CategoryID = LAST_INSERT_ID();
    ELSE
        UPDATE TicketingCustomCategory SET Name = p_Name, Description = p_Description
            WHERE CustomCategoryID = v_CategoryID;
    END IF;
    CALL iss_Ticketing_CustomField_AddUpdate(v_CategoryID, v_FieldID1, p_FieldName1, p_FieldDescription1,
        p_FieldActive1, p_FieldTabOrder1, p_FieldIsLarge1);
    CALL iss_Ticketing_CustomField_AddUpdate(v_CategoryID, v_FieldID2, p_FieldName2, p_FieldDescription2,
        p_FieldActive2, p_FieldTabOrder2, p_FieldIsLarge2);
    CALL iss_Ticketing_CustomField_AddUpdate(v_CategoryID, v_FieldID3, p_FieldName3, p_FieldDescription3,
        p_FieldActive3, p_FieldTabOrder3, p_FieldIsLarge3);
    CALL iss_Ticketing_CustomField_AddUpdate(v_CategoryID, v_FieldID4, p_FieldName4, p_FieldDescription4,
        p_FieldActive4, p_FieldTabOrder4, p_FieldIsLarge4);
    CALL iss_Ticketing_CustomField_AddUpdate(v_CategoryID, v_FieldID5, p_FieldName5, p_FieldDescription5,
        p_FieldActive5, p_FieldTabOrder5, p_FieldIsLarge5);
    UPDATE TicketingCustomField SET Active = 0
        WHERE CustomCategoryID = v_CategoryID
          AND CustomFieldID NOT IN (COALESCE(v_FieldID1, 0), COALESCE(v_FieldID2, 0), COALESCE(v_FieldID3, 0),
                                    COALESCE(v_FieldID4, 0), COALESCE(v_FieldID5, 0));
    SELECT v_CategoryID AS CustomCategoryID, v_FieldID1 AS CustomFieldID1, v_FieldID2 AS CustomFieldID2,
           v_FieldID3 AS CustomFieldID3, v_FieldID4 AS CustomFieldID4, v_FieldID5 AS CustomFieldID5;
END
GO
