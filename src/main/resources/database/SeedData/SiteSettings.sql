-- Site attributes read through iss_GetVersion and plain SQL on Version
INSERT INTO Version (AttributeName, AttributeValue) VALUES
    ('SiteName', 'localhost'),
    ('SiteIP', '127.0.0.1'),
    ('InstallDate', DATE_FORMAT(UTC_TIMESTAMP(), '%Y-%m-%d %H:%i:%s')),
    ('InstallMode', 'Recommended'),
    ('IsSecondarySite', 'false')
GO
-- MariaDB has no SQL Server Agent: the application server runs the agent's jobs itself (SQLServerAgentReplacement)
INSERT INTO DatabaseConfiguration (SQLAgentStatus) VALUES ('Not Present')
GO
