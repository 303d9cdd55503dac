-- The number of components (not deleted) of each role: RoleID, count.
-- Callers: db.IssComponentDAO.getSensorCountByRole (CommandBroker.getSensorCountByRole: the agent types present in
-- the site that the console's commands offer, console.command.CommandAgentTypeResolver)
CREATE PROCEDURE iss_Component_Count_ByRole_Get ()
BEGIN
    SELECT RoleID, CAST(COUNT(*) AS SIGNED INTEGER) AS ComponentCount
    FROM Component
    WHERE Deleted = 0 AND RoleID IS NOT NULL
    GROUP BY RoleID;
END
GO
