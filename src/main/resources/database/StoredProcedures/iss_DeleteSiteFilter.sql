-- Deletes a site filter.
-- Callers: server.database.SiteFilterHandler.delete
CREATE PROCEDURE iss_DeleteSiteFilter (
    IN p_SiteFilterID INT)
BEGIN
    DELETE FROM SiteFilter WHERE SiteFilterID = p_SiteFilterID;
END
GO
