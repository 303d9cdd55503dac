-- Makes a ticketing provider the active one (the others inactive).
-- Callers: db.TicketingHandler.activeTicketingProvider (TicketingBroker.setCurrentTicketingProvider)
CREATE PROCEDURE iss_Ticketing_Provider_Activate (
    IN p_ProviderID INT)
BEGIN
    IF EXISTS (SELECT 1 FROM TicketingProvider WHERE ProviderID = p_ProviderID) THEN
        UPDATE TicketingProvider SET Active = (ProviderID = p_ProviderID);
    END IF;
END
GO
