-- Returns the site ranges: SiteRangeID, StartIPNbr, EndIPNbr, SiteRangeDesc, StartIPv6, EndIPv6, IPv6CIDR.
-- Callers: server.database.SiteRangeHandler.readAll
CREATE PROCEDURE Iss_GetAllSiteRange ()
BEGIN
    SELECT SiteRangeID, StartIPNbr, EndIPNbr, SiteRangeDesc, StartIPv6, EndIPv6, IPv6CIDR
        FROM SiteRange ORDER BY SiteRangeID;
END
GO
