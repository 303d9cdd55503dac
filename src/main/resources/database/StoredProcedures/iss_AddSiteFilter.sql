-- Adds a site filter (an exception, incident or attack pattern, SiteFilterType 1, 2, 3) created in SiteProtector
-- (CreatedBy RSSP): its time range (GMT), name, description, the IPv4 source and target ranges (numbers, or NULL),
-- the tag name pattern, the target object name pattern, the fusion flag, the observance type (NULL: all) and the IPv6
-- ranges and CIDRs; p_SiteFilterID: its new id. p_TagNameIn, p_AttackFlag and p_ObjectNameIn are passed as NULL.
-- Callers: server.database.SiteFilterHandler.write (AnalysisBroker, the incidents and exceptions)
CREATE PROCEDURE iss_AddSiteFilter (
    IN p_StartDate DATETIME(3),
    IN p_EndDate DATETIME(3),
    IN p_Name VARCHAR(255),
    IN p_Desc VARCHAR(1024),
    IN p_BeginSrcAddress DECIMAL(39,0),
    IN p_EndSrcAddress DECIMAL(39,0),
    IN p_BeginDestAddress DECIMAL(39,0),
    IN p_EndDestAddress DECIMAL(39,0),
    IN p_TagNameLike VARCHAR(255),
    IN p_TagNameIn VARCHAR(4000),
    IN p_AttackFlag TINYINT,
    IN p_TargetObjectNameLike VARCHAR(1024),
    IN p_ObjectNameIn VARCHAR(4000),
    IN p_SiteFilterType INT,
    OUT p_SiteFilterID INT,
    IN p_FusionIgnore TINYINT,
    IN p_ObservanceTypeID INT,
    IN p_BeginSrcIPv6 VARCHAR(47),
    IN p_EndSrcIPv6 VARCHAR(47),
    IN p_BeginDestIPv6 VARCHAR(47),
    IN p_EndDestIPv6 VARCHAR(47),
    IN p_SourceCIDR VARCHAR(64),
    IN p_TargetCIDR VARCHAR(64))
BEGIN
    INSERT INTO SiteFilter (SiteFilterType, SiteFilterStartDate, SiteFilterEndDate, SiteFilterName, SiteFilterDesc,
                            CreatedBy, BeginSrcAddress, EndSrcAddress, BeginDestAddress, EndDestAddress, TagNameLike,
                            TargetObjectNameLike, FusionIgnore, ObservanceTypeID, BeginSrcIPv6, EndSrcIPv6,
                            BeginDestIPv6, EndDestIPv6, SourceCIDR, TargetCIDR)
        VALUES (p_SiteFilterType, p_StartDate, p_EndDate, p_Name, p_Desc, 'RSSP', p_BeginSrcAddress, p_EndSrcAddress,
                p_BeginDestAddress, p_EndDestAddress, p_TagNameLike, p_TargetObjectNameLike, COALESCE(p_FusionIgnore, 0),
                p_ObservanceTypeID, p_BeginSrcIPv6, p_EndSrcIPv6, p_BeginDestIPv6, p_EndDestIPv6, p_SourceCIDR,
                p_TargetCIDR);
    SET p_SiteFilterID = LAST_INSERT_ID();
END
GO
