-- Whether an agent (component, not deleted) of the role has at least the version p_MinVersion, versions being
-- compared part by part as numbers (up to four dotted parts).
-- Callers: db.IssComponentDAO.foundAgentVersion (CommandBroker.foundAgentVersion: the console's commands that need
-- a minimum agent version, console.command.CommandAgentTypeResolver)
CREATE PROCEDURE iss_IsComponentLatestVerAvailable (
    IN p_RoleID INT,
    IN p_MinVersion VARCHAR(255),
    OUT p_Available BOOLEAN)
BEGIN
    SET p_Available = EXISTS (
        SELECT 1 FROM Component c
        WHERE c.RoleID = p_RoleID AND c.Deleted = 0 AND c.version IS NOT NULL
          AND CONCAT_WS('.',
                  LPAD(CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(CONCAT(c.version, '.0.0.0'), '.', 1), '.', -1) AS UNSIGNED), 10, '0'),
                  LPAD(CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(CONCAT(c.version, '.0.0.0'), '.', 2), '.', -1) AS UNSIGNED), 10, '0'),
                  LPAD(CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(CONCAT(c.version, '.0.0.0'), '.', 3), '.', -1) AS UNSIGNED), 10, '0'),
                  LPAD(CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(CONCAT(c.version, '.0.0.0'), '.', 4), '.', -1) AS UNSIGNED), 10, '0'))
              >= CONCAT_WS('.',
                  LPAD(CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(CONCAT(p_MinVersion, '.0.0.0'), '.', 1), '.', -1) AS UNSIGNED), 10, '0'),
                  LPAD(CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(CONCAT(p_MinVersion, '.0.0.0'), '.', 2), '.', -1) AS UNSIGNED), 10, '0'),
                  LPAD(CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(CONCAT(p_MinVersion, '.0.0.0'), '.', 3), '.', -1) AS UNSIGNED), 10, '0'),
                  LPAD(CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(CONCAT(p_MinVersion, '.0.0.0'), '.', 4), '.', -1) AS UNSIGNED), 10, '0')));
END
GO
