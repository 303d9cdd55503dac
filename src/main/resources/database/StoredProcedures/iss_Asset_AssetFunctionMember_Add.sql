-- Gives an asset a function; a function the asset has already stays as it is.
-- Callers: server.database.HostHandler.createAddAssetFunctionToAssetCso (asset id, function id)
CREATE PROCEDURE iss_Asset_AssetFunctionMember_Add (
    IN p_AssetID INT,
    IN p_AssetFunctionID INT)
BEGIN
    INSERT IGNORE INTO AssetFunctionMember (AssetID, AssetFunctionID) VALUES (p_AssetID, p_AssetFunctionID);
END
GO
