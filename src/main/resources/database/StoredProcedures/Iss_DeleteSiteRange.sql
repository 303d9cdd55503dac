-- Removes a site range.
-- Callers: server.database.SiteRangeHandler.delete
CREATE PROCEDURE Iss_DeleteSiteRange (
    IN p_SiteRangeID INT)
BEGIN
    DELETE FROM SiteRange WHERE SiteRangeID = p_SiteRangeID;
END
GO
