-- Site attributes read through iss_GetVersion and plain SQL on Version
INSERT INTO Version (AttributeName, AttributeValue) VALUES
    ('SiteName', 'localhost'),
    ('SiteIP', '127.0.0.1'),
    ('InstallDate', DATE_FORMAT(UTC_TIMESTAMP(), '%Y-%m-%d %H:%i:%s')),
    ('InstallMode', 'Recommended'),
    ('IsSecondarySite', 'false')
GO
-- MariaDB has no SQL Server Agent: the application server runs the agent's jobs itself (SQLServerAgentReplacement).
-- The sensor data load job starts stopped (0): this database holds no sensor data tables for it to load yet.
INSERT INTO DatabaseConfiguration (SQLAgentStatus, LoadJobStatus) VALUES ('Not Present', 0)
GO
-- The site itself (Sites: the sensor controller's deployment manager reads its address), named as above
INSERT INTO Site (SiteID, SiteName, IPLookup) VALUES (1, 'localhost', '127.0.0.1')
GO
