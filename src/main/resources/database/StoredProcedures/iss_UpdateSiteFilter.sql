-- Changes a site filter: the same values as iss_AddSiteFilter, the filter named by its id first; p_TagNameIn,
-- p_AttackFlag and p_ObjectNameIn are passed as NULL.
-- Callers: server.database.SiteFilterHandler.update (AnalysisBroker, the incidents and exceptions)
CREATE PROCEDURE iss_UpdateSiteFilter (
    IN p_SiteFilterID INT,
    IN p_StartDate DATETIME(3),
    IN p_EndDate DATETIME(3),
    IN p_Name VARCHAR(255),
    IN p_Desc VARCHAR(1024),
    IN p_BeginSrcAddress DECIMAL(39,0),
    IN p_EndSrcAddress DECIMAL(39,0),
    IN p_BeginDestAddress DECIMAL(39,0),
    IN p_EndDestAddress DECIMAL(39,0),
    IN p_TagNameIn VARCHAR(4000),
    IN p_TagNameLike VARCHAR(255),
    IN p_AttackFlag TINYINT,
    IN p_TargetObjectNameLike VARCHAR(1024),
    IN p_ObjectNameIn VARCHAR(4000),
    IN p_SiteFilterType INT,
    IN p_FusionIgnore TINYINT,
    IN p_ObservanceTypeID INT,
    IN p_BeginSrcIPv6 VARCHAR(47),
    IN p_EndSrcIPv6 VARCHAR(47),
    IN p_BeginDestIPv6 VARCHAR(47),
    IN p_EndDestIPv6 VARCHAR(47),
    IN p_SourceCIDR VARCHAR(64),
    IN p_TargetCIDR VARCHAR(64))
BEGIN
    UPDATE SiteFilter
        SET SiteFilterType = p_SiteFilterType, SiteFilterStartDate = p_StartDate, SiteFilterEndDate = p_EndDate,
            SiteFilterName = p_Name, SiteFilterDesc = p_Desc, BeginSrcAddress = p_BeginSrcAddress,
            EndSrcAddress = p_EndSrcAddress, BeginDestAddress = p_BeginDestAddress, EndDestAddress = p_EndDestAddress,
            TagNameLike = p_TagNameLike, TargetObjectNameLike = p_TargetObjectNameLike,
            FusionIgnore = COALESCE(p_FusionIgnore, 0), ObservanceTypeID = p_ObservanceTypeID,
            BeginSrcIPv6 = p_BeginSrcIPv6, EndSrcIPv6 = p_EndSrcIPv6, BeginDestIPv6 = p_BeginDestIPv6,
            EndDestIPv6 = p_EndDestIPv6, SourceCIDR = p_SourceCIDR, TargetCIDR = p_TargetCIDR
        WHERE SiteFilterID = p_SiteFilterID;
END
GO
