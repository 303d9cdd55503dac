-- Every asset owner: AssetOwnerID, AssetOwnerName, by name.
-- Callers: db.ReportHandler.getAllAssetOwners (reads the names, column 2: the owner choices of the report filters)
CREATE PROCEDURE iss_Asset_AssetOwner_GetAll ()
BEGIN
    SELECT AssetOwnerID, AssetOwnerName FROM AssetOwner ORDER BY AssetOwnerName;
END
GO
