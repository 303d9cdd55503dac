-- The raw events (sensor data) of a list of row ids (separated by p_Delimiter) as a ticket shows them: row id,
-- SensorDataID (the row id is the SensorDataID), the name and type of the object of their event and its user name.
-- Callers: db.TicketingHandler.getTicketSensorDataByRowIdList (TicketingBroker.getTicketSensorDataByRowIdList)
CREATE PROCEDURE iss_SensorData_SensorData_GetByRowIDList (
    IN p_RowIDList TEXT,
    IN p_Delimiter VARCHAR(10))
BEGIN
    SELECT s.SensorDataID AS RowID, s.SensorDataID, ob.ObjectName, ob.ObjectType, u.UserName
        FROM SensorData s
        JOIN Observances o ON o.ObservanceID = s.ObservanceID
        LEFT JOIN Objects ob ON ob.ObjectID = o.ObjectID
        LEFT JOIN EventUser u ON u.EventUserID = o.EventUserID
        WHERE FIND_IN_SET(s.SensorDataID,
            REPLACE(REPLACE(p_RowIDList, COALESCE(NULLIF(p_Delimiter, ''), ','), ','), ' ', '')) > 0
        ORDER BY s.SensorDataID;
END
GO
