-- Whether the agents of a role are in use: 'Active' when an agent of the role (not deleted) sent a heartbeat in the
-- last p_Days days, else 'Inactive'.
-- Callers: licensing.FailoverUnitCounter (role 26, the failover agent)
CREATE PROCEDURE iss_Licensing_Usage_ByRole_Get (
    IN p_RoleID INT,
    IN p_Days INT)
BEGIN
    SELECT CASE WHEN EXISTS (SELECT 1 FROM Component WHERE RoleID = p_RoleID AND Deleted = 0
                                 AND lastHeartbeat >= UTC_TIMESTAMP(3) - INTERVAL p_Days DAY)
                THEN 'Active' ELSE 'Inactive' END AS JobStatus;
END
GO
