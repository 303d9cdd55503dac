-- The "SiteFilters" database report: the site's event filters: type, name, dates, addresses and names they match.
-- Callers: console.FolderSyncToolPanel (Tools > Download system logs) through CommandBroker.downloadDatabaseLog and
-- db.DBAccessManager.executeDatabaseCommand, which writes every result set as text, CSV or HTML (text columns are
-- cast to short VARCHARs, as the text layout pads each column to its display size).
CREATE PROCEDURE iss_DBSI_SiteFilters ()
BEGIN
    SELECT SiteFilterID, SiteFilterType, CAST(SiteFilterName AS CHAR(255)) AS SiteFilterName,
           CAST(SiteFilterDesc AS CHAR(255)) AS SiteFilterDesc, CAST(CreatedBy AS CHAR(255)) AS CreatedBy,
           SiteFilterStartDate, SiteFilterEndDate, BeginSrcAddress, EndSrcAddress, BeginDestAddress, EndDestAddress,
           CAST(SourceCIDR AS CHAR(64)) AS SourceCIDR, CAST(TargetCIDR AS CHAR(64)) AS TargetCIDR,
           CAST(TagNameLike AS CHAR(255)) AS TagNameLike, CAST(TargetObjectNameLike AS CHAR(255)) AS TargetObjectNameLike,
           FusionIgnore, ObservanceTypeID
        FROM SiteFilter
        ORDER BY SiteFilterID;
END
GO
