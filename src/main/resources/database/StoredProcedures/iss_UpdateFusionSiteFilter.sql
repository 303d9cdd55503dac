-- Changes the type, name and description of a site filter, and nothing else.
-- Callers: server.database.SiteFilterHandler.simpleUpdate
CREATE PROCEDURE iss_UpdateFusionSiteFilter (
    IN p_SiteFilterID INT,
    IN p_SiteFilterType INT,
    IN p_Name VARCHAR(255),
    IN p_Desc VARCHAR(1024))
BEGIN
    UPDATE SiteFilter SET SiteFilterType = p_SiteFilterType, SiteFilterName = p_Name, SiteFilterDesc = p_Desc
        WHERE SiteFilterID = p_SiteFilterID;
END
GO
