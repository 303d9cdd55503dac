-- The site filters of the types asked for (p_Incidents: 2, p_Exceptions: 1, p_AttackPatterns: 3, each 1 or 0) whose
-- time range meets p_StartDate..p_EndDate (either may be NULL: open), by name, at most p_MaxRows (all when 0 or
-- less). The columns in the order that SiteFilterHandler reads them; TagNameIn, AttackNameFlag, TargetObjectNameIn,
-- ObservanceIDList and FusionID are NULL.
-- Callers: server.database.SiteFilterHandler.read (AnalysisBroker, the incidents and exceptions)
CREATE PROCEDURE iss_getAllSiteFilters (
    IN p_MaxRows INT,
    IN p_StartDate DATETIME(3),
    IN p_EndDate DATETIME(3),
    IN p_Incidents INT,
    IN p_Exceptions INT,
    IN p_AttackPatterns INT)
BEGIN
    DECLARE v_Limit INT DEFAULT IF(p_MaxRows > 0, p_MaxRows, 2147483647);
    SELECT SiteFilterID, SiteFilterType, SiteFilterStartDate, SiteFilterEndDate, SiteFilterName, SiteFilterDesc, CreatedBy,
           BeginSrcAddress, EndSrcAddress, BeginDestAddress, EndDestAddress, NULL AS TagNameIn, TagNameLike,
           NULL AS AttackNameFlag, TargetObjectNameLike, NULL AS TargetObjectNameIn, NULL AS ObservanceIDList,
           NULL AS FusionID, FusionIgnore, ObservanceTypeID, BeginSrcIPv6, EndSrcIPv6, BeginDestIPv6, EndDestIPv6,
           SourceCIDR, TargetCIDR
        FROM SiteFilter
        WHERE ((p_Incidents = 1 AND SiteFilterType = 2) OR (p_Exceptions = 1 AND SiteFilterType = 1)
               OR (p_AttackPatterns = 1 AND SiteFilterType = 3))
          AND (p_EndDate IS NULL OR SiteFilterStartDate IS NULL OR SiteFilterStartDate <= p_EndDate)
          AND (p_StartDate IS NULL OR SiteFilterEndDate IS NULL OR SiteFilterEndDate >= p_StartDate)
        ORDER BY SiteFilterName
        LIMIT v_Limit;
END
GO
