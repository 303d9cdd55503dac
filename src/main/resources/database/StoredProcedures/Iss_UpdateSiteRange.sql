-- Changes a site range.
-- Callers: server.database.SiteRangeHandler.write (existing range)
CREATE PROCEDURE Iss_UpdateSiteRange (
    IN p_SiteRangeID INT,
    IN p_StartIPNbr DECIMAL(20,0),
    IN p_EndIPNbr DECIMAL(20,0),
    IN p_SiteRangeDesc VARCHAR(1024),
    IN p_StartIPv6 VARCHAR(47),
    IN p_EndIPv6 VARCHAR(47),
    IN p_IPv6CIDR VARCHAR(64))
BEGIN
    UPDATE SiteRange
        SET StartIPNbr = p_StartIPNbr, EndIPNbr = p_EndIPNbr, SiteRangeDesc = p_SiteRangeDesc,
            StartIPv6 = p_StartIPv6, EndIPv6 = p_EndIPv6, IPv6CIDR = p_IPv6CIDR
        WHERE SiteRangeID = p_SiteRangeID;
END
GO
