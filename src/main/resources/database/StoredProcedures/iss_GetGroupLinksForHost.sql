-- The groups a host (network interface) is in: GroupID.
-- Callers: server.database.GroupHandler.getAllGroupsFor(Host) (GroupBroker.getGroupsForHost)
CREATE PROCEDURE iss_GetGroupLinksForHost (
    IN p_NetworkInterfaceID INT)
BEGIN
    SELECT ghl.GroupID FROM GroupHostLinks ghl JOIN Groups g ON g.GroupID = ghl.GroupID
        WHERE ghl.NetworkInterfaceID = p_NetworkInterfaceID AND g.Deleted = 0
        ORDER BY ghl.GroupID;
END
GO
