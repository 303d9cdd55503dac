-- Lists the site's components whose servers the failover jobs set (Event Collector 8, Agent Manager 14, Fusion
-- Module 16: SensorJob.setConfigOnSensor), replacing the earlier list.
-- Callers: failover.FO_ExportJob (the managed sensors list of the export)
CREATE PROCEDURE iss_Failover_ComponentSiteList_Update ()
BEGIN
    DELETE FROM FailoverComponent;
    INSERT INTO FailoverComponent (ComponentID)
        SELECT ComponentID FROM Component WHERE RoleID IN (8, 14, 16) AND Deleted = 0;
END
GO
