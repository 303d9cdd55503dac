-- The update (XPU) summary of the components in contact (heartbeat) since midnight p_Days days ago, the site's own
-- components (the roles of iss_Component_SystemComponent_GetAll) apart from the agents. First result, one row: the
-- site components that lack a feature update (XPUState bit 0x400), a maintenance update (0x800) and a content update
-- (0x2000), then the agents likewise. Six more results, in the same order: the ComponentIDs of each count.
-- Callers: db.PortletHandler.getXpuStateSummary (the XPU state portlet)
CREATE PROCEDURE iss_GroupSummary_XPUStateSummary_Get (
    IN p_Days INT)
BEGIN
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_XpuSummary (
        ComponentID INT NOT NULL, Site TINYINT NOT NULL, XPUState INT NOT NULL, PRIMARY KEY (ComponentID));
    DELETE FROM tmp_XpuSummary;
    INSERT INTO tmp_XpuSummary (ComponentID, Site, XPUState)
        SELECT c.ComponentID, c.RoleID IN (8, 9, 10, 13, 14, 25, 27), c.XPUState
            FROM Component c
            WHERE c.Deleted = 0 AND c.XPUState IS NOT NULL
              AND c.lastHeartbeat >= CURRENT_DATE - INTERVAL p_Days DAY;

    SELECT iss_fnc_ToInt(COALESCE(SUM(Site = 1 AND XPUState & 0x400 <> 0), 0)) AS SiteFeatures,
           iss_fnc_ToInt(COALESCE(SUM(Site = 1 AND XPUState & 0x800 <> 0), 0)) AS SiteMaintenance,
           iss_fnc_ToInt(COALESCE(SUM(Site = 1 AND XPUState & 0x2000 <> 0), 0)) AS SiteContent,
           iss_fnc_ToInt(COALESCE(SUM(Site = 0 AND XPUState & 0x400 <> 0), 0)) AS AgentFeatures,
           iss_fnc_ToInt(COALESCE(SUM(Site = 0 AND XPUState & 0x800 <> 0), 0)) AS AgentMaintenance,
           iss_fnc_ToInt(COALESCE(SUM(Site = 0 AND XPUState & 0x2000 <> 0), 0)) AS AgentContent
        FROM tmp_XpuSummary;
    SELECT ComponentID FROM tmp_XpuSummary WHERE Site = 1 AND XPUState & 0x400 <> 0 ORDER BY ComponentID;
    SELECT ComponentID FROM tmp_XpuSummary WHERE Site = 1 AND XPUState & 0x800 <> 0 ORDER BY ComponentID;
    SELECT ComponentID FROM tmp_XpuSummary WHERE Site = 1 AND XPUState & 0x2000 <> 0 ORDER BY ComponentID;
    SELECT ComponentID FROM tmp_XpuSummary WHERE Site = 0 AND XPUState & 0x400 <> 0 ORDER BY ComponentID;
    SELECT ComponentID FROM tmp_XpuSummary WHERE Site = 0 AND XPUState & 0x800 <> 0 ORDER BY ComponentID;
    SELECT ComponentID FROM tmp_XpuSummary WHERE Site = 0 AND XPUState & 0x2000 <> 0 ORDER BY ComponentID;
END
GO
