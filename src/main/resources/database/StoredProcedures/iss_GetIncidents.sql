-- The incidents (site filters of type 2): id, name, description, start and end.
-- Callers: db.BinaryDAO.getCentraAlertingCPEIncidents
CREATE PROCEDURE iss_GetIncidents ()
BEGIN
    SELECT SiteFilterID, SiteFilterName, SiteFilterDesc, SiteFilterStartDate, SiteFilterEndDate
    FROM SiteFilter WHERE SiteFilterType = 2 ORDER BY SiteFilterName;
END
GO
