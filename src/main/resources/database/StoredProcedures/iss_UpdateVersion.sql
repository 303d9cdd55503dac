-- Sets the value of a site attribute, adding the attribute if it is not there yet.
-- Callers: db.VersionDAO.setAsSecondarySite
CREATE PROCEDURE iss_UpdateVersion (
    IN p_AttributeName VARCHAR(255),
    IN p_AttributeValue VARCHAR(1024))
BEGIN
    INSERT INTO Version (AttributeName, AttributeValue) VALUES (p_AttributeName, p_AttributeValue)
        ON DUPLICATE KEY UPDATE AttributeValue = p_AttributeValue;
END
GO
