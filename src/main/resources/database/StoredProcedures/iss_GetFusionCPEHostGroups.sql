-- The hosts of the groups for the fusion policy: group id, group name, host address, one row a host of a group.
-- Callers: db.BinaryDAO.getFusionCPEHostGroups (CommandBroker: the fusion host groups, binary data type 27)
CREATE PROCEDURE iss_GetFusionCPEHostGroups ()
BEGIN
    SELECT g.GroupID, g.GroupName, ni.IPV4Address
    FROM Groups g
        JOIN GroupHostLinks ghl ON ghl.GroupID = g.GroupID
        JOIN NetworkInterface ni ON ni.NetworkInterfaceID = ghl.NetworkInterfaceID
    WHERE g.Deleted = 0
    ORDER BY g.GroupID, ni.IPV4Nbr;
END
GO
