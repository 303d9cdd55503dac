-- Changes a site's settings: the values given (non-empty texts, a port above 0) and whether the Active Directory
-- groups' hosts get the heartbeat policy (WithADGroup); a site not yet recorded is added.
-- Callers: server.database.SiteRangeHandler.UpdateManageHeartBeatPolicy (site id, name, description, IP lookup, DNS
-- lookup, IP or DNS, port, last load time, GUID, the AD group flag; GroupBroker.setPolicyToBeApplied:
-- ActiveDirectoryManageHeartBeatAction, which gives only the site id and the flag)
CREATE PROCEDURE Iss_UpdateSiteBySiteID (
    IN p_SiteID INT,
    IN p_SiteName VARCHAR(255),
    IN p_SiteDesc VARCHAR(1024),
    IN p_IPLookup VARCHAR(255),
    IN p_DNSLookup VARCHAR(255),
    IN p_IPOrDNS VARCHAR(255),
    IN p_Port INT,
    IN p_LastLoadTime VARCHAR(255),
    IN p_GUID VARCHAR(255),
    IN p_WithADGroup INT)
BEGIN
    INSERT IGNORE INTO Site (SiteID) VALUES (p_SiteID);
    UPDATE Site
        SET SiteName = COALESCE(NULLIF(p_SiteName, ''), SiteName), SiteDesc = COALESCE(NULLIF(p_SiteDesc, ''), SiteDesc),
            IPLookup = COALESCE(NULLIF(p_IPLookup, ''), IPLookup), DNSLookup = COALESCE(NULLIF(p_DNSLookup, ''), DNSLookup),
            IPOrDNS = COALESCE(NULLIF(p_IPOrDNS, ''), IPOrDNS), Port = IF(p_Port > 0, p_Port, Port),
            LastLoadTime = COALESCE(NULLIF(p_LastLoadTime, ''), LastLoadTime), GUID = COALESCE(NULLIF(p_GUID, ''), GUID),
            WithADGroup = COALESCE(p_WithADGroup, WithADGroup)
        WHERE SiteID = p_SiteID;
END
GO
