-- Returns every site attribute: AttributeName, AttributeValue (versions, IsSecondarySite, ...).
-- Callers: db.VersionDAO.getAllVersionEntries
CREATE PROCEDURE iss_GetVersion ()
BEGIN
    SELECT AttributeName, AttributeValue FROM Version ORDER BY AttributeName;
END
GO
