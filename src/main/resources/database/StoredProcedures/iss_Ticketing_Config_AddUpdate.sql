-- Sets a ticketing option's value; a new option is added with the description, default value and e-mail response
-- flag given. On an existing option a description or flag given replaces the stored one; its default stays.
-- Callers: db.TicketingHandler.updateConfigParams, updateTicketingOptions, saveEmailServerAddressTicketingOption,
-- saveSystemEmailTicketingOption
CREATE PROCEDURE iss_Ticketing_Config_AddUpdate (
    IN p_OptionName VARCHAR(255),
    IN p_ParamValue VARCHAR(4000),
    IN p_ParamDesc VARCHAR(1024),
    IN p_DefaultValue VARCHAR(4000),
    IN p_IsEmailResponse INT)
BEGIN
    INSERT INTO TicketingConfig (OptionName, ParamDesc, ParamValue, DefaultValue, IsEmailResponse)
        VALUES (p_OptionName, p_ParamDesc, p_ParamValue, p_DefaultValue, COALESCE(p_IsEmailResponse, 0) <> 0)
        ON DUPLICATE KEY UPDATE ParamValue = p_ParamValue, ParamDesc = COALESCE(p_ParamDesc, ParamDesc),
            IsEmailResponse = COALESCE(p_IsEmailResponse <> 0, IsEmailResponse);
END
GO
