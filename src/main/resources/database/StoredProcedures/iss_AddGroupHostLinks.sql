-- Puts a host (network interface) into a group; a host already in the group stays as it is.
-- Callers: server.database.GroupHandler.addHostToGroup (network interface id, group id)
CREATE PROCEDURE iss_AddGroupHostLinks (
    IN p_NetworkInterfaceID INT,
    IN p_GroupID INT)
BEGIN
    INSERT IGNORE INTO GroupHostLinks (GroupID, NetworkInterfaceID) VALUES (p_GroupID, p_NetworkInterfaceID);
END
GO
