-- Whether a host's address (IPv4 number, or IPv6 high and low halves) lies in a site range (1 or 0): an IPv4 range
-- by its start and end numbers, an IPv6 range by its start and end addresses.
-- Callers: iss_GetHostList, iss_GetSiteRangeProtectionStatus
CREATE FUNCTION iss_fnc_InSiteRange (
    p_SiteRangeID INT,
    p_IPV4Nbr DECIMAL(20,0),
    p_IPv6High BIGINT,
    p_IPv6Low BIGINT)
RETURNS INT READS SQL DATA
BEGIN
    DECLARE v_IPv6 VARBINARY(16);
    IF p_IPv6High IS NOT NULL THEN
        SET v_IPv6 = UNHEX(CONCAT(LPAD(HEX(p_IPv6High), 16, '0'), LPAD(HEX(COALESCE(p_IPv6Low, 0)), 16, '0')));
        RETURN EXISTS (SELECT 1 FROM SiteRange s WHERE s.SiteRangeID = p_SiteRangeID AND s.StartIPv6 IS NOT NULL
                           AND v_IPv6 BETWEEN INET6_ATON(s.StartIPv6) AND INET6_ATON(s.EndIPv6));
    END IF;
    RETURN EXISTS (SELECT 1 FROM SiteRange s WHERE s.SiteRangeID = p_SiteRangeID AND s.StartIPNbr IS NOT NULL
                       AND p_IPV4Nbr BETWEEN s.StartIPNbr AND s.EndIPNbr);
END
GO
