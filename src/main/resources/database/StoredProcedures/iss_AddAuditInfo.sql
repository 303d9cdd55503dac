-- Adds one name/value detail (with its data type, INT or VARCHAR, and designator) to an audit trail row.
-- Callers: db.AuditManager.addAuditInfo, db.AuditInfoDAO.add
CREATE PROCEDURE iss_AddAuditInfo (
    IN p_AuditTrailID INT,
    IN p_ParamName VARCHAR(255),
    IN p_ParamValue VARCHAR(4000),
    IN p_ParamDataType VARCHAR(50),
    IN p_ParamDesignator VARCHAR(255))
BEGIN
    INSERT INTO AuditInfo (AuditTrailID, ParamName, ParamValue, ParamDataType, ParamDesignator)
        VALUES (p_AuditTrailID, p_ParamName, p_ParamValue, p_ParamDataType, p_ParamDesignator);
END
GO
