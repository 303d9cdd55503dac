-- The attribute/value pairs (the event details) of a raw event: name, value, and whether it holds binary data
-- (1 or 0; the data itself is read with iss_GetSensorDataPacket), by name; p_NumRows: the number of pairs.
-- Callers: server.database.DatabaseSensorDataReader.readSensorDataAVP (AnalysisBroker, the event details)
CREATE PROCEDURE iss_getSensorDataAVP (
    IN p_SensorDataID BIGINT,
    INOUT p_NumRows INT)
BEGIN
    SELECT AttributeName, AttributeValue, IF(AttributeData IS NULL, '0', '1') AS IsBinary
        FROM SensorDataAVP
        WHERE SensorDataID = p_SensorDataID
        ORDER BY AttributeName;
    SELECT COUNT(*) INTO p_NumRows FROM SensorDataAVP WHERE SensorDataID = p_SensorDataID;
END
GO
