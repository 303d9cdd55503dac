-- The choices of the auto-ticketing rule dialog, as (criterion, value) rows: Criteria_1 the vulnerability
-- criticalities, Criteria_2 the asset criticalities, Criteria_3 the asset functions, Criteria_4 the OS names of the
-- assets, Criteria_5 the active ticket priorities, Criteria_6 the user groups that may own tickets.
-- Callers: db.TicketingHandler.getDropDownValuesForAutoTicketPanel
CREATE PROCEDURE iss_AutoTicket_Criteria_GetAll ()
BEGIN
    SELECT c.Criteria, c.CriteriaValue
        FROM (SELECT 1 AS Part, 1 AS SortKey, 'Criteria_1' AS Criteria, CAST('High' AS CHAR(255)) AS CriteriaValue
              UNION ALL SELECT 1, 2, 'Criteria_1', 'Medium'
              UNION ALL SELECT 1, 3, 'Criteria_1', 'Low'
              UNION ALL SELECT 2, 1, 'Criteria_2', 'Critical'
              UNION ALL SELECT 2, 2, 'Criteria_2', 'High'
              UNION ALL SELECT 2, 3, 'Criteria_2', 'Medium'
              UNION ALL SELECT 2, 4, 'Criteria_2', 'Low'
              UNION ALL SELECT 3, AssetFunctionID, 'Criteria_3', AssetFunctionName FROM AssetFunction
                  WHERE AssetFunctionName IS NOT NULL
              UNION ALL SELECT DISTINCT 4, 0, 'Criteria_4', OSName FROM Asset WHERE OSName IS NOT NULL AND OSName <> ''
              UNION ALL SELECT 5, PriorityID, 'Criteria_5', Name FROM TicketingPriority WHERE Active = 1
              UNION ALL SELECT 6, PrincipalID, 'Criteria_6', SPUserGroupName FROM SPUserGroup
                  WHERE SPUserGroupName IS NOT NULL) c
        ORDER BY c.Part, c.SortKey, c.CriteriaValue;
END
GO
