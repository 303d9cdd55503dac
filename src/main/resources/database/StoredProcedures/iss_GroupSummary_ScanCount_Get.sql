-- The scans in progress (command jobs of action type 1, remote scan, in state 2, processing) on the hosts of a group
-- ('Y': and of its subgroups) that a user sees: one INT.
-- Callers: server.database.CommandJobHandler.getScansInProgress(Group, ...) (the scan progress portlet)
CREATE PROCEDURE iss_GroupSummary_ScanCount_Get (
    IN p_GroupID INT,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_SubTree VARCHAR(1))
BEGIN
    CALL iss_GroupScope_Fill(p_GroupID, p_SubTree = 'Y', p_PrincipalIDs);
    CALL iss_GroupScopeHost_Fill(NULL);
    SELECT iss_fnc_ToInt(COUNT(*)) AS ScansInProgress
        FROM ActionJob aj
        JOIN ActionDetails ad ON ad.ActionDetailsID = aj.ActionDetailsID
        JOIN tmp_ScopeHost h ON h.NetworkInterfaceID = ad.HostID
        WHERE ad.ActionType = 1 AND aj.JobState = 2;
END
GO
