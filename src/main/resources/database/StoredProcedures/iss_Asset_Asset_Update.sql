-- Changes the asset data of a host: its criticality, inventory tag and owner (the IPv6 address is the network
-- interface's, written by iss_UpdateHost).
-- Callers: server.database.HostHandler.createUpdateAssetCso (asset id, criticality, inventory tag, IPv6 address,
-- owner id, network interface id; GroupBroker.updateHost: the asset properties)
CREATE PROCEDURE iss_Asset_Asset_Update (
    IN p_AssetID INT,
    IN p_AssetCriticality INT,
    IN p_InventoryTag VARCHAR(255),
    IN p_IPv6 VARCHAR(47),
    IN p_AssetOwnerID INT,
    IN p_NetworkInterfaceID INT)
BEGIN
    UPDATE Asset SET AssetCriticality = p_AssetCriticality, InventoryTag = p_InventoryTag, AssetOwnerID = p_AssetOwnerID
        WHERE AssetID = p_AssetID;
END
GO
