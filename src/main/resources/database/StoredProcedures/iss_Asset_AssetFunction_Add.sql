-- Adds an asset function; returns its id.
-- Callers: server.database.HostHandler.createAddAssetFunctionCso (name, OUT function id; GroupBroker.addAssetFunction
-- and updateHost: the asset functions of the asset properties)
CREATE PROCEDURE iss_Asset_AssetFunction_Add (
    IN p_AssetFunctionName VARCHAR(255),
    OUT p_AssetFunctionID INT)
BEGIN
    INSERT INTO AssetFunction (AssetFunctionName) VALUES (p_AssetFunctionName);
    SET p_AssetFunctionID = LAST_INSERT_ID();
END
GO
