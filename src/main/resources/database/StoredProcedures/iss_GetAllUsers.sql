-- The console users (not deleted): PrincipalID, login, domain, by domain and login.
-- Callers: db.ReportHandler.getTicketingAssignedUser (ReportBroker: the report parameter of the ticket owners,
-- "domain\login")
CREATE PROCEDURE iss_GetAllUsers ()
BEGIN
    SELECT u.PrincipalID, u.Login, COALESCE(u.Domain, '') AS Domain
        FROM SPUser u
        WHERE u.Deleted = 0
        ORDER BY u.Domain, u.Login, u.PrincipalID;
END
GO
