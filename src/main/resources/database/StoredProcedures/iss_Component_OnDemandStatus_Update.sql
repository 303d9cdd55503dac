-- Sets the On Demand Services status of the agent of the GUID.
-- Callers: ods.OnDemandServicesConfigManager.updateComponentTable (GUID, status)
CREATE PROCEDURE iss_Component_OnDemandStatus_Update (
    IN p_GUID VARCHAR(255),
    IN p_OnDemandStatus INT)
BEGIN
    UPDATE Component SET onDemandStatus = p_OnDemandStatus, LastModifiedAt = UTC_TIMESTAMP(3) WHERE GUID = p_GUID;
END
GO
