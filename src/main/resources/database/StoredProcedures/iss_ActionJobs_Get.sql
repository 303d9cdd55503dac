-- One command job (ActionJob with its ActionDetails and Schedule): the 47 columns of server.AbstractCommandFactory.
-- A job not yet dispatched is on the agent of its action, and an agent's job on the agent's host.
-- Callers: server.database.CommandJobHandler.getCommandJobs(Integer)
CREATE PROCEDURE iss_ActionJobs_Get (
    IN p_ActionJobID INT)
BEGIN
    SELECT aj.ActionJobID, COALESCE(aj.ComponentID, ad.ComponentID) AS ComponentID,
           aj.JobStartDateTime, aj.JobState, aj.Result, aj.Information,
           aj.JobStartDateTime AS LastModifiedAt, aj.JobStartDateTime AS DateCreated, c.sensorName, a.Hostname,
           d.DNSName, ni.IPV4Address, COALESCE(ad.HostID, c.NetworkInterfaceID) AS HostID, ad.ActionDetailsID,
           ad.ItemID,
           (SELECT p.Name FROM Policy p WHERE p.PolicyID = ad.ItemID AND ad.ActionType IN (1, 6)) AS PolicyName,
           (SELECT r.Name FROM Response r WHERE r.ResponseID = ad.ItemID AND ad.ActionType = 10) AS ResponseName,
           ad.HostGroupID, ad.ComponentGroupID, ad.ActionType, ad.RoleID, ad.ScheduledBy, ad.PrincipalIDList,
           ad.LastModifiedBy, ad.LastModifiedAt, ad.NextRunDate, ad.Suspended, ad.Deleted, ad.Arguments,
           s.ScheduleID, s.Description, s.Enabled, s.FreqType, s.FreqInterval, s.FreqSubType, s.FreqSubInterval,
           s.FreqRelativeInterval, s.FreqRecurrenceFactor, s.ActiveStartDate, s.ActiveEndDate, s.ActiveStartTOD,
           s.ActiveEndTOD, s.NumSchedScans, s.Deleted, s.TimeZone, ni.IPv6High, ni.IPv6Low
        FROM ActionJob aj
        JOIN ActionDetails ad ON ad.ActionDetailsID = aj.ActionDetailsID
        LEFT JOIN Component c ON c.ComponentID = COALESCE(aj.ComponentID, ad.ComponentID)
        LEFT JOIN NetworkInterface ni ON ni.NetworkInterfaceID = COALESCE(ad.HostID, c.NetworkInterfaceID)
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        LEFT JOIN DNS d ON d.DNSID = ni.DNSID
        LEFT JOIN Schedule s ON s.ScheduleID = ad.ScheduleID
        WHERE aj.ActionJobID = p_ActionJobID;
END
GO
