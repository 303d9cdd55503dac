-- Reads or sets a site notification setting (emailNotify, emailAddresses, additionalEmailAddresses):
-- with a NULL value it returns the setting (ParamName, ParamValue), else it stores the value.
-- Callers: db.SiteNotificationHandler.getNotificationConfig / setNotificationConfig
CREATE PROCEDURE iss_Notification_Config (
    IN p_ParamName VARCHAR(255),
    IN p_ParamValue VARCHAR(4000))
BEGIN
    IF p_ParamValue IS NULL THEN
        SELECT ParamName, ParamValue FROM NotificationConfig WHERE ParamName = p_ParamName;
    ELSE
        INSERT INTO NotificationConfig (ParamName, ParamValue) VALUES (p_ParamName, p_ParamValue)
            ON DUPLICATE KEY UPDATE ParamValue = p_ParamValue;
    END IF;
END
GO
