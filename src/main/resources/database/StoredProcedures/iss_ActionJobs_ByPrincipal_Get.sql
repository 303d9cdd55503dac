-- The command jobs that a user scheduled and that have not run yet (a pending job of an action that is not deleted),
-- the user's principal id being the last of the action's PrincipalIDList (DbPrincipal.getGroupsString): the command
-- (action type), its object (the agent, else the group, else the host; none for an auto-group of a site range, whose
-- range id follows), the time it runs, the site range id.
-- Callers: db.ActionDetailsDAO.deleteUserSpecificCommandJobs (CommandBroker.getAllPendingJobs: the user deletion of
-- console.ManageUserEmailsPanel)
CREATE PROCEDURE iss_ActionJobs_ByPrincipal_Get (
    IN p_PrincipalID INT)
BEGIN
    SELECT ad.ActionType,
           CASE WHEN ad.ActionType = 22 THEN NULL
                ELSE COALESCE(c.sensorName, g.GroupName, cg.GroupName, a.Hostname, d.DNSName, ni.IPV4Address) END
               AS ObjectName,
           aj.JobStartDateTime, ad.HostGroupID AS SiteRangeID
        FROM ActionDetails ad
        JOIN ActionJob aj ON aj.ActionDetailsID = ad.ActionDetailsID
        LEFT JOIN Component c ON c.ComponentID = ad.ComponentID
        LEFT JOIN Groups g ON g.GroupID = ad.HostGroupID
        LEFT JOIN Groups cg ON cg.GroupID = ad.ComponentGroupID
        LEFT JOIN NetworkInterface ni ON ni.NetworkInterfaceID = ad.HostID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        LEFT JOIN DNS d ON d.DNSID = ni.DNSID
        WHERE ad.Deleted = 0
          AND aj.JobState = 6
          AND SUBSTRING_INDEX(ad.PrincipalIDList, ',', -1) = CAST(p_PrincipalID AS CHAR)
        ORDER BY aj.JobStartDateTime, aj.ActionJobID;
END
GO
