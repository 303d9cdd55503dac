-- Returns the ticketing options: name, description, value, default value, whether the option is an e-mail
-- response.
-- Callers: db.TicketingHandler.getConfigParamAll, getAllTicketingOptions (TicketingResponseManager, the timers)
CREATE PROCEDURE iss_Ticketing_Config_Get ()
BEGIN
    SELECT OptionName, ParamDesc, ParamValue, DefaultValue, IsEmailResponse FROM TicketingConfig ORDER BY OptionName;
END
GO
