-- The automated maintenance of the database (job "Automated Maintenance", every 10 minutes): refreshes the index
-- statistics of the tables that grow with the site (hosts, assets, components, group links, audit trail) and
-- drops the job history and DBServerInfo snapshots older than 30 days.
-- Callers: iss_DBJob_Run
CREATE PROCEDURE iss_AutoMaint ()
BEGIN
    ANALYZE TABLE NetworkInterface, Asset, DNS, Component, GroupHostLinks, AuditTrail, AuditInfo;
    DELETE FROM DBJobHistory WHERE RunStart < UTC_TIMESTAMP(3) - INTERVAL 30 DAY;
    DELETE FROM DBSITableSize WHERE SnapshotTime < UTC_TIMESTAMP(3) - INTERVAL 30 DAY;
END
GO
