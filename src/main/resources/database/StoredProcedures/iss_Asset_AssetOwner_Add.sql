-- Adds an asset owner; returns its id.
-- Callers: server.database.HostHandler.createAddAssetOwnerCso (name, OUT owner id; GroupBroker.updateHost with an
-- owner that has no id yet)
CREATE PROCEDURE iss_Asset_AssetOwner_Add (
    IN p_AssetOwnerName VARCHAR(255),
    OUT p_AssetOwnerID INT)
BEGIN
    INSERT INTO AssetOwner (AssetOwnerName) VALUES (p_AssetOwnerName);
    SET p_AssetOwnerID = LAST_INSERT_ID();
END
GO
