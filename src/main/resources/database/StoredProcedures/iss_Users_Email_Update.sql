-- Sets the e-mail address of a console user.
-- Callers: db.TicketingHandler.updateUserAndEmail (the ticketing admin's notification tab)
CREATE PROCEDURE iss_Users_Email_Update (
    IN p_PrincipalID INT,
    IN p_Email VARCHAR(255))
BEGIN
    UPDATE SPUser SET Email = p_Email WHERE PrincipalID = p_PrincipalID;
END
GO
