-- Fills the temporary table tmp_ScopeHost (NetworkInterfaceID, GroupID) with the hosts of the groups in
-- tmp_GroupScope (iss_GroupScope_Fill), each with the first of those groups it is in; at most p_MaxRows hosts
-- (in host order) when p_MaxRows is above 0.
-- Callers: the group summary and group list procedures
CREATE PROCEDURE iss_GroupScopeHost_Fill (
    IN p_MaxRows INT)
BEGIN
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_ScopeHost (
        NetworkInterfaceID INT NOT NULL, GroupID INT NOT NULL, PRIMARY KEY (NetworkInterfaceID));
    DELETE FROM tmp_ScopeHost;
    IF p_MaxRows IS NULL OR p_MaxRows <= 0 THEN
        INSERT INTO tmp_ScopeHost (NetworkInterfaceID, GroupID)
            SELECT ghl.NetworkInterfaceID, MIN(ghl.GroupID)
                FROM GroupHostLinks ghl JOIN tmp_GroupScope s ON s.GroupID = ghl.GroupID
                GROUP BY ghl.NetworkInterfaceID;
    ELSE
        INSERT INTO tmp_ScopeHost (NetworkInterfaceID, GroupID)
            SELECT ghl.NetworkInterfaceID, MIN(ghl.GroupID)
                FROM GroupHostLinks ghl JOIN tmp_GroupScope s ON s.GroupID = ghl.GroupID
                GROUP BY ghl.NetworkInterfaceID
                ORDER BY ghl.NetworkInterfaceID
                LIMIT p_MaxRows;
    END IF;
END
GO
