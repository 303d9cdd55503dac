-- Writes the event-collector status of a component and its description.
-- Callers: db.IssComponentDAO.updateComponentECStatus (sensor controller: EventCollector status)
CREATE PROCEDURE iss_UpdateComponentECStatus (
    IN p_ComponentID INT,
    IN p_ECStatus INT,
    IN p_ECStateDescription VARCHAR(1024))
BEGIN
    UPDATE Component
        SET ECStatus = p_ECStatus, ECStateDescription = p_ECStateDescription
        WHERE ComponentID = p_ComponentID;
END
GO
