-- Adds a site range (IPv4 start/end numbers, or IPv6 start/end addresses with the CIDR notation); returns its id.
-- Callers: server.database.SiteRangeHandler.write (new range)
CREATE PROCEDURE Iss_AddSiteRange (
    OUT p_SiteRangeID INT,
    IN p_StartIPNbr DECIMAL(20,0),
    IN p_EndIPNbr DECIMAL(20,0),
    IN p_SiteRangeDesc VARCHAR(1024),
    IN p_StartIPv6 VARCHAR(47),
    IN p_EndIPv6 VARCHAR(47),
    IN p_IPv6CIDR VARCHAR(64))
BEGIN
    INSERT INTO SiteRange (StartIPNbr, EndIPNbr, SiteRangeDesc, StartIPv6, EndIPv6, IPv6CIDR)
        VALUES (p_StartIPNbr, p_EndIPNbr, p_SiteRangeDesc, p_StartIPv6, p_EndIPv6, p_IPv6CIDR);
    SET p_SiteRangeID = LAST_INSERT_ID();
END
GO
