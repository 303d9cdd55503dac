-- The health of the SiteProtector system (the Summary view's system health portlet), one row, one column
-- SystemState: the rank of entity.health.HealthStatusState over the site's own components (the roles of
-- iss_Component_SystemComponent_GetAll): 200 unhealthy when one of them is inactive (iss_fnc_IsComponentActive:
-- stopped, not responding, error, ...), 100 healthy when all are active, 0 unclassified when the site has none.
-- Callers: db.PortletHandler.getHealthStatus (PortletBroker.getSystemHealth)
CREATE PROCEDURE iss_GroupSummary_SystemState_Get ()
BEGIN
    SELECT iss_fnc_ToInt(CASE WHEN COUNT(*) = 0 THEN 0
                              WHEN SUM(iss_fnc_IsComponentActive(c.status) = 0) > 0 THEN 200
                              ELSE 100 END) AS SystemState
        FROM Component c
        WHERE c.Deleted = 0 AND c.RoleID IN (8, 9, 10, 13, 14, 25, 27);
END
GO
