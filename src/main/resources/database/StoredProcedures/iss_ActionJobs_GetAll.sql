-- The command jobs (ActionJob with its ActionDetails and Schedule) started since p_Begin (GMT) or not started yet,
-- except those of the action types in the comma list p_ExcludeActionTypes; when any of the comma lists of groups,
-- site ranges, agents (components) or hosts (network interfaces) is given, only the jobs on those: on a host in one
-- of the groups (or on the group itself), on a host whose address is in one of the site ranges, on one of the agents
-- or on one of the hosts. The 47 columns of server.AbstractCommandFactory (AJ_*, C_*, H_*, AD_*, S_*).
-- A job not yet dispatched is on the agent of its action, and an agent's job on the agent's host.
-- Callers: server.database.CommandJobHandler.getCommandJobs (the command jobs of the site, groups, agents, assets)
CREATE PROCEDURE iss_ActionJobs_GetAll (
    IN p_Begin DATETIME(3),
    IN p_ExcludeActionTypes VARCHAR(4000),
    IN p_GroupIDs VARCHAR(4000),
    IN p_SiteRangeIDs VARCHAR(4000),
    IN p_ComponentIDs VARCHAR(4000),
    IN p_HostIDs VARCHAR(4000))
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
        WHERE (aj.JobStartDateTime IS NULL OR aj.JobStartDateTime >= p_Begin)
          AND (p_ExcludeActionTypes IS NULL OR FIND_IN_SET(ad.ActionType, p_ExcludeActionTypes) = 0)
          AND ((p_GroupIDs IS NULL AND p_SiteRangeIDs IS NULL AND p_ComponentIDs IS NULL AND p_HostIDs IS NULL)
               OR FIND_IN_SET(ad.HostGroupID, p_GroupIDs) > 0
               OR FIND_IN_SET(ad.ComponentGroupID, p_GroupIDs) > 0
               OR EXISTS (SELECT 1 FROM GroupHostLinks ghl
                              WHERE ghl.NetworkInterfaceID = ni.NetworkInterfaceID
                                AND FIND_IN_SET(ghl.GroupID, p_GroupIDs) > 0)
               OR EXISTS (SELECT 1 FROM SiteRange sr
                              WHERE FIND_IN_SET(sr.SiteRangeID, p_SiteRangeIDs) > 0
                                AND ni.IPV4Nbr BETWEEN sr.StartIPNbr AND sr.EndIPNbr)
               OR FIND_IN_SET(COALESCE(aj.ComponentID, ad.ComponentID), p_ComponentIDs) > 0
               OR FIND_IN_SET(ad.HostID, p_HostIDs) > 0)
        ORDER BY aj.ActionJobID;
END
GO
