-- Stores the purge settings of the policy document of the "Database Maintenance" sheet (as iss_GetAllRSDBOptions_xmldoc
-- writes it, with the XML declaration the console puts before it): each setting of RSDBOptions that the document
-- holds takes its value, with the name of the user who set it (p_UserName, may be null) and the time.
-- Callers: server.database.DatabaseHandler.setDBOptions (GroupBroker.setDBOptions)
CREATE PROCEDURE iss_SetRSDBOptions_xmldoc (
    IN p_Document LONGTEXT,
    IN p_UserName VARCHAR(255))
BEGIN
    DECLARE v_Done INT DEFAULT 0;
    DECLARE v_Name VARCHAR(64);
    DECLARE c_Options CURSOR FOR SELECT OptionName FROM RSDBOptions;
    DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_Done = 1;

    OPEN c_Options;
    settings: LOOP
        FETCH c_Options INTO v_Name;
        IF v_Done = 1 THEN
            LEAVE settings;
        END IF;
        IF ExtractValue(p_Document, CONCAT('count(/policy/', v_Name, ')')) > 0 THEN
            INSERT INTO RSDBOption (OptionName, OptionValue, ModifiedBy, ModifiedTime)
                VALUES (v_Name, TRIM(ExtractValue(p_Document, CONCAT('/policy/', v_Name))), p_UserName, UTC_TIMESTAMP(3))
                ON DUPLICATE KEY UPDATE OptionValue = VALUES(OptionValue), ModifiedBy = VALUES(ModifiedBy),
                    ModifiedTime = VALUES(ModifiedTime);
        END IF;
    END LOOP settings;
    CLOSE c_Options;
END
GO
