-- Records the id that the third-party ticketing system (provider) gave an auto-ticket.
-- Callers: db.TicketingHandler.updateThirdPartyTicketId (TicketingBroker.createThirdPartyAutoTicket)
CREATE PROCEDURE iss_AutoTicket_UpdateTicketForeignKey (
    IN p_TicketID INT,
    IN p_ForeignID VARCHAR(255),
    IN p_ProviderID INT)
BEGIN
    UPDATE Ticket SET ForeignID = p_ForeignID, ProviderID = p_ProviderID WHERE TicketID = p_TicketID;
END
GO
