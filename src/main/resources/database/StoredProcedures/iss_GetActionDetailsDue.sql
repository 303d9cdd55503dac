-- Returns the actions due at p_Now (GMT) that are neither suspended nor deleted, for the sensor controller whose
-- core component is p_SPCoreID (or for any controller).
-- The columns are those of db.ActionDetailsDAO.populateFromResultSet: the policy (action types 1, 6) or
-- response (10) of ItemID, the host address (IPV4Address or the IPv6 halves) and the frequency type of the schedule.
-- Callers: db.ActionDetailsDAO.getActionDetailsDue (sensor controller: ActionJobDispatcher, every 5 seconds)
CREATE PROCEDURE iss_GetActionDetailsDue (
    IN p_Now DATETIME(3),
    IN p_SPCoreID INT)
BEGIN
    SELECT ad.ActionDetailsID, ad.ItemID, ad.HostID, ad.ComponentID, ad.HostGroupID, ad.ScheduleID, ad.ActionType,
        ad.RoleID, ad.ProductID, ad.ScheduledBy, ad.PrincipalIDList, ad.LastModifiedBy, ad.LastModifiedAt, ad.NextRunDate,
        ad.Suspended, ad.Deleted, ad.ComponentGroupID,
        (SELECT p.Name FROM Policy p WHERE p.PolicyID = ad.ItemID AND ad.ActionType IN (1, 6)) AS PolicyName,
        ad.Arguments, ni.IPV4Address,
        (SELECT r.Name FROM Response r WHERE r.ResponseID = ad.ItemID AND ad.ActionType = 10) AS ResponseName,
        s.FreqType, ni.IPv6High, ni.IPv6Low
    FROM ActionDetails ad
        LEFT JOIN NetworkInterface ni ON ni.NetworkInterfaceID = ad.HostID
        LEFT JOIN Schedule s ON s.ScheduleID = ad.ScheduleID
    WHERE ad.Deleted = 0 AND ad.Suspended = 0 AND ad.NextRunDate <= p_Now
        AND (ad.ControllerID IS NULL OR ad.ControllerID = p_SPCoreID)
    ORDER BY ad.NextRunDate, ad.ActionDetailsID;
END
GO
