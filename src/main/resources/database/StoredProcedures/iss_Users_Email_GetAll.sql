-- The console users with their e-mail addresses: id, domain, login, e-mail, by domain and login. p_SystemUsers 0
-- leaves out the internal system user (UserInfoManager.INTERNAL_SYSTEM_SID); p_Users 1 gives the active users (not
-- deleted), another value every user.
-- Callers: db.TicketingHandler.getAllUserAndEmail (4), getAllActiveTicketUserAndEmail (1) (ticket owners, the
-- notification e-mail addresses of the ticketing admin)
CREATE PROCEDURE iss_Users_Email_GetAll (
    IN p_SystemUsers INT,
    IN p_Users INT)
BEGIN
    SELECT u.PrincipalID, u.Domain, u.Login, u.Email
        FROM SPUser u
        WHERE (COALESCE(p_SystemUsers, 0) <> 0 OR u.SID IS NULL OR u.SID <> 'Internal system use only')
          AND (p_Users <> 1 OR u.Deleted = 0)
        ORDER BY u.Domain, u.Login, u.PrincipalID;
END
GO
