-- Takes a host (network interface) out of a group.
-- Callers: server.database.GroupHandler.createRemoveHostFromGroup (group id, network interface id;
-- GroupBroker.deleteHostsFromGroup and moveHostsToGroup)
CREATE PROCEDURE iss_DeleteGroupHostLink (
    IN p_GroupID INT,
    IN p_NetworkInterfaceID INT)
BEGIN
    DELETE FROM GroupHostLinks WHERE GroupID = p_GroupID AND NetworkInterfaceID = p_NetworkInterfaceID;
END
GO
