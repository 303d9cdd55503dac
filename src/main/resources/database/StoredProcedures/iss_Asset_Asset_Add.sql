-- Sets the asset data of a host added just before (iss_AddHost): its criticality, inventory tag and owner;
-- returns the asset id. A network interface without an asset gets a new one.
-- Callers: server.database.HostHandler.createAddAssetCso (OUT asset id, criticality, inventory tag, IPv6 address
-- (the network interface holds it already), owner id, network interface id)
CREATE PROCEDURE iss_Asset_Asset_Add (
    OUT p_AssetID INT,
    IN p_AssetCriticality INT,
    IN p_InventoryTag VARCHAR(255),
    IN p_IPv6 VARCHAR(47),
    IN p_AssetOwnerID INT,
    IN p_NetworkInterfaceID INT)
BEGIN
    SET p_AssetID = (SELECT AssetID FROM NetworkInterface WHERE NetworkInterfaceID = p_NetworkInterfaceID);
    IF p_AssetID IS NULL THEN
        INSERT INTO Asset (AssetCriticality) VALUES (p_AssetCriticality);
        SET p_AssetID = LAST_INSERT_ID();
        UPDATE NetworkInterface SET AssetID = p_AssetID WHERE NetworkInterfaceID = p_NetworkInterfaceID;
    END IF;
    UPDATE Asset SET AssetCriticality = p_AssetCriticality, InventoryTag = p_InventoryTag, AssetOwnerID = p_AssetOwnerID
        WHERE AssetID = p_AssetID;
END
GO
