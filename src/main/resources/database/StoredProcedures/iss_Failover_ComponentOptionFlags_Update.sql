-- Sets the "not managed" option flag (OptionFlag.FLAG_NOT_MANAGED, 1) of the components of the failover list to the
-- value given: 0 the site manages them, 1 it releases them.
-- Callers: failover.SensorJob.setOptionFlag (FO_ManageSensorJob 0, FO_ReleaseSensorJob 1)
CREATE PROCEDURE iss_Failover_ComponentOptionFlags_Update (
    IN p_Option INT)
BEGIN
    UPDATE Component SET OptionFlags = (OptionFlags & ~1) | (p_Option & 1), LastModifiedAt = UTC_TIMESTAMP(3)
        WHERE ComponentID IN (SELECT ComponentID FROM FailoverComponent);
END
GO
