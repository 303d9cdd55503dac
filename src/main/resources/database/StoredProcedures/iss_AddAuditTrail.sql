-- Adds an audit trail row: the user (NULL for none), the time (GMT), the audited action; returns its id.
-- Callers: db.AuditManager.addAuditEntry, db.AuditTrailDAO.add
CREATE PROCEDURE iss_AddAuditTrail (
    IN p_UserName VARCHAR(255),
    IN p_AuditTime DATETIME(3),
    IN p_AuditEventCMDID INT,
    OUT p_AuditTrailID INT)
BEGIN
    INSERT INTO AuditTrail (UserName, AuditTime, AuditEventCMDID)
        VALUES (p_UserName, COALESCE(p_AuditTime, UTC_TIMESTAMP(3)), p_AuditEventCMDID);
    SET p_AuditTrailID = LAST_INSERT_ID();
END
GO
