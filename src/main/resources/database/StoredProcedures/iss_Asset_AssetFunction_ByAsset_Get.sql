-- The functions of an asset: AssetFunctionID, AssetFunctionName, by name.
-- Callers: server.database.HostHandler.readAllFunctions
CREATE PROCEDURE iss_Asset_AssetFunction_ByAsset_Get (
    IN p_AssetID INT)
BEGIN
    SELECT af.AssetFunctionID, af.AssetFunctionName
        FROM AssetFunctionMember afm
        JOIN AssetFunction af ON af.AssetFunctionID = afm.AssetFunctionID
        WHERE afm.AssetID = p_AssetID
        ORDER BY af.AssetFunctionName;
END
GO
