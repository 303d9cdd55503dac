-- The operating systems of the assets, each with a number: id and name, by name.
-- Callers: db.TicketingHandler.getAllOSGroups (TicketingBroker.getAllOSGroups: the host filters of a ticket)
CREATE PROCEDURE iss_OSGroup_OSGroup_GetAll ()
BEGIN
    SELECT iss_fnc_ToInt(ROW_NUMBER() OVER (ORDER BY o.OSName)) AS OSGroupID, o.OSName AS OSGroupName
        FROM (SELECT DISTINCT OSName FROM Asset WHERE OSName IS NOT NULL AND OSName <> '') o
        ORDER BY o.OSName;
END
GO
