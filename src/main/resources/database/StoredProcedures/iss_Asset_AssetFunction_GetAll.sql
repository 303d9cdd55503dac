-- Returns every asset function: AssetFunctionID, AssetFunctionName.
-- Callers: server.database.HostHandler.getAllFucntions (the asset function cache of GroupBroker.getAssetFunction)
CREATE PROCEDURE iss_Asset_AssetFunction_GetAll ()
BEGIN
    SELECT AssetFunctionID, AssetFunctionName FROM AssetFunction ORDER BY AssetFunctionName;
END
GO
