-- The binary data of an attribute of a raw event (for example the packet): the data, then its value as text when it
-- has no binary data; no row when the event has no such attribute.
-- Callers: server.database.DatabaseSensorDataReader.getBinaryData (AnalysisBroker, the event details)
CREATE PROCEDURE iss_GetSensorDataPacket (
    IN p_SensorDataID BIGINT,
    IN p_AttributeName VARCHAR(255))
BEGIN
    SELECT AttributeData, CAST(AttributeValue AS BINARY) AS AttributeValue
        FROM SensorDataAVP
        WHERE SensorDataID = p_SensorDataID AND AttributeName = p_AttributeName;
END
GO
