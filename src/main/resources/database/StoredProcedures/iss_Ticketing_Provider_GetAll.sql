-- Returns the ticketing providers: id, name, description, plug-in class, whether it is the active one.
-- Callers: db.TicketingHandler.getAllTicketingProviders (TicketingBrokerImpl.loadPlugin, licensing)
CREATE PROCEDURE iss_Ticketing_Provider_GetAll ()
BEGIN
    SELECT ProviderID, Name, Description, ClassName, Active FROM TicketingProvider ORDER BY ProviderID;
END
GO
