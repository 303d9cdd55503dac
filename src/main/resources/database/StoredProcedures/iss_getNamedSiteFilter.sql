-- The site filter of a name, with the columns of iss_getAllSiteFilters; no row when there is none.
-- Callers: server.database.SiteFilterHandler.getNamedSiteFilter
CREATE PROCEDURE iss_getNamedSiteFilter (
    IN p_Name VARCHAR(255))
BEGIN
    SELECT SiteFilterID, SiteFilterType, SiteFilterStartDate, SiteFilterEndDate, SiteFilterName, SiteFilterDesc, CreatedBy,
           BeginSrcAddress, EndSrcAddress, BeginDestAddress, EndDestAddress, NULL AS TagNameIn, TagNameLike,
           NULL AS AttackNameFlag, TargetObjectNameLike, NULL AS TargetObjectNameIn, NULL AS ObservanceIDList,
           NULL AS FusionID, FusionIgnore, ObservanceTypeID, BeginSrcIPv6, EndSrcIPv6, BeginDestIPv6, EndDestIPv6,
           SourceCIDR, TargetCIDR
        FROM SiteFilter
        WHERE SiteFilterName = p_Name;
END
GO
