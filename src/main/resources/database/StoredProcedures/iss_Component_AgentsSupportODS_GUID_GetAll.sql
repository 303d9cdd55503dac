-- The GUIDs of the site's agents of the roles given (a comma separated list of role ids: those with the On Demand
-- Services action).
-- Callers: ods.OnDemandServicesConfigManager (the profile's devices that belong to this site)
CREATE PROCEDURE iss_Component_AgentsSupportODS_GUID_GetAll (
    IN p_RoleIDList VARCHAR(4000))
BEGIN
    SELECT GUID FROM Component WHERE Deleted = 0 AND FIND_IN_SET(RoleID, REPLACE(p_RoleIDList, ' ', '')) > 0;
END
GO
