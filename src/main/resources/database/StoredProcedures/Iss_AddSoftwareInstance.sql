-- Records a named software instance of a role on a host; one already recorded stays as it is.
-- Callers: db.SoftwareInstanceDAO.add (host id, role id, name)
CREATE PROCEDURE Iss_AddSoftwareInstance (
    IN p_HostID INT,
    IN p_RoleID INT,
    IN p_Name VARCHAR(255))
BEGIN
    INSERT IGNORE INTO SoftwareInstance (HostID, RoleID, Name) VALUES (p_HostID, p_RoleID, p_Name);
END
GO
