-- The primary site: its address and name (Version SiteIP, SiteName), its database's address and host name (the
-- database component, role 9), the database server's name, and 1 when this site is the primary (IsSecondarySite
-- not 'true').
-- Callers: failover.SensorJob.getPrimarySiteHostInfo, failover.FO_ManageSensorJob
CREATE PROCEDURE iss_Failover_ExportSiteIP_Get ()
BEGIN
    SELECT (SELECT AttributeValue FROM Version WHERE AttributeName = 'SiteIP') AS SiteIP,
        (SELECT AttributeValue FROM Version WHERE AttributeName = 'SiteName') AS SiteHostName,
        ni.IPV4Address AS DBIP, a.Hostname AS DBHostName, @@hostname AS DBServerName,
        IF((SELECT AttributeValue FROM Version WHERE AttributeName = 'IsSecondarySite') = 'true', 0, 1) AS IsPrimary
    FROM (SELECT 1) one
        LEFT JOIN Component c ON c.RoleID = 9 AND c.Deleted = 0
        LEFT JOIN NetworkInterface ni ON ni.NetworkInterfaceID = c.NetworkInterfaceID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
    LIMIT 1;
END
GO
