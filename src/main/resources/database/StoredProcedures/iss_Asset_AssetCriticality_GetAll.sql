-- The asset criticalities (Asset.AssetCriticality): value and name.
-- Callers: db.TicketingHandler.getAllCriticalities (TicketingBroker.getAllCriticality: the host filters of a ticket)
CREATE PROCEDURE iss_Asset_AssetCriticality_GetAll ()
BEGIN
    SELECT 0 AS AssetCriticality, CAST('Unassigned' AS CHAR(32)) AS CriticalityName
    UNION ALL SELECT 1, 'Low'
    UNION ALL SELECT 2, 'Medium'
    UNION ALL SELECT 3, 'High'
    UNION ALL SELECT 4, 'Critical';
END
GO
