-- Returns the components that health notifications resolve by GUID: ComponentID, RoleID, GUID.
-- Callers: db.SiteNotificationHandler.getGuidResolverMap
CREATE PROCEDURE iss_Health_GetAllComponent ()
BEGIN
    SELECT ComponentID, RoleID, GUID FROM Component WHERE Deleted = 0 AND GUID IS NOT NULL;
END
GO
