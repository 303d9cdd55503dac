-- Returns the component of the site: its sensor controller's core component (role 10; this database holds one site),
-- as iss_GetComponent returns a component (db.IssComponentDAO.populateFromResultSet).
-- Callers: db.IssComponentDAO.getComponentForSite (site id)
CREATE PROCEDURE iss_GetComponentForSite (
    IN p_SiteID INT)
BEGIN
    DECLARE v_ComponentID INT;
    SELECT MIN(ComponentID) INTO v_ComponentID FROM Component WHERE RoleID = 10 AND Deleted = 0;
    CALL iss_GetComponent(v_ComponentID);
END
GO
