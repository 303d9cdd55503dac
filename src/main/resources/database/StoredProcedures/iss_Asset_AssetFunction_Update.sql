-- Renames an asset function.
-- Callers: server.database.HostHandler.createUpdateAssetFunctionCso (function id, name)
CREATE PROCEDURE iss_Asset_AssetFunction_Update (
    IN p_AssetFunctionID INT,
    IN p_AssetFunctionName VARCHAR(255))
BEGIN
    UPDATE AssetFunction SET AssetFunctionName = p_AssetFunctionName WHERE AssetFunctionID = p_AssetFunctionID;
END
GO
