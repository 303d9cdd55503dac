-- The desktop agent versions of a sensor type (role) with their readme: version (1), readme content (2).
-- Callers: db.BlackIceVersionDAO.getAllBlackIceVersions (CommandBroker: the version binary data types 17 and 23)
CREATE PROCEDURE iss_GetAllDesktopVersionFiles (
    IN p_SensorTypeID INT)
BEGIN
    SELECT Version, Readme
        FROM DesktopVersionFile
        WHERE RoleID = p_SensorTypeID
        ORDER BY Version;
END
GO
