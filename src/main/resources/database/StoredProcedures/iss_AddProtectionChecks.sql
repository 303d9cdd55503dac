-- Adds the tag names of p_TagList (separated by p_Delimiter, blanks trimmed) to the protection checks of type
-- p_CheckType; those already there stay as they are.
-- Callers: db.ProtectionChecksDAO.addProtectionChecks (GroupBroker.addRiskIndex), iss_UpdateProtectionChecks
CREATE PROCEDURE iss_AddProtectionChecks (
    IN p_TagList LONGTEXT,
    IN p_Delimiter VARCHAR(10),
    IN p_CheckType CHAR(1))
BEGIN
    DECLARE v_Delimiter VARCHAR(10) DEFAULT COALESCE(NULLIF(p_Delimiter, ''), ',');
    DECLARE v_Rest LONGTEXT DEFAULT COALESCE(p_TagList, '');
    DECLARE v_Tag VARCHAR(255);
    DECLARE v_Pos INT;

    WHILE v_Rest <> '' DO
        SET v_Pos = LOCATE(v_Delimiter, v_Rest);
        IF v_Pos = 0 THEN
            SET v_Tag = TRIM(v_Rest);
            SET v_Rest = '';
        ELSE
            SET v_Tag = TRIM(LEFT(v_Rest, v_Pos - 1));
            SET v_Rest = SUBSTRING(v_Rest, v_Pos + CHAR_LENGTH(v_Delimiter));
        END IF;
        IF v_Tag <> '' THEN
            INSERT IGNORE INTO ProtectionChecks (TagName, CheckType) VALUES (v_Tag, p_CheckType);
        END IF;
    END WHILE;
END
GO
