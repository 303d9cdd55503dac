-- Clears (p_Flag 1) or restores (p_Flag 0) one raw event (SensorData row); its observance counts its cleared raw
-- events in ClearedCount.
-- Callers: server.database.DatabaseEventClearer.clearEvent (AnalysisBroker, the event details' clear and restore)
CREATE PROCEDURE iss_ClearAlert (
    IN p_SensorDataID BIGINT,
    IN p_Flag INT)
BEGIN
    UPDATE SensorData SET ClearedFlag = IF(p_Flag = 1, 1, 0) WHERE SensorDataID = p_SensorDataID;
    UPDATE Observances o
        SET o.ClearedCount = LEAST(o.ObservanceCount, (SELECT COUNT(*) FROM SensorData s
                                                         WHERE s.ObservanceID = o.ObservanceID AND s.ClearedFlag = 1))
        WHERE o.ObservanceID = (SELECT ObservanceID FROM SensorData WHERE SensorDataID = p_SensorDataID);
END
GO
