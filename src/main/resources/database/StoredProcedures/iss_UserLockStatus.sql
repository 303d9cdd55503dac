-- Answers whether the account of the user (SID) is locked, after a Web Console login that did or
-- did not succeed. The site keeps no account lockout rule (no threshold, no lockout state): no
-- account is locked.
-- Callers: server.database.GroupHandler.getUserLockStatus (web.actions.LoginAction)
CREATE PROCEDURE iss_UserLockStatus (
    IN p_SID VARCHAR(255),
    IN p_LoginSuccessful BOOLEAN,
    OUT p_Locked BOOLEAN)
BEGIN
    SET p_Locked = 0;
END
GO
