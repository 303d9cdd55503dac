-- The FROM clause of the analysis queries: the events (Observances) with every table and view that the expressions of
-- the ObservanceColumn rows name.
-- Callers: iss_fastobssqlbuilder, iss_obsdimlist
CREATE FUNCTION iss_fnc_AnalysisFrom ()
RETURNS TEXT DETERMINISTIC
BEGIN
    RETURN CONCAT(' FROM Observances',
        ' LEFT JOIN SensorHost ON SensorHost.SensorID = Observances.SensorID',
        ' LEFT JOIN SourceHost ON SourceHost.SourceID = Observances.SourceID',
        ' LEFT JOIN TargetHost ON TargetHost.TargetID = Observances.TargetID',
        ' LEFT JOIN SecurityChecks ON SecurityChecks.SecChkID = Observances.SecChkID',
        ' LEFT JOIN ObservanceType ON ObservanceType.ObservanceType = Observances.ObservanceType',
        ' LEFT JOIN VulnStatus ON VulnStatus.VulnStatus = Observances.VulnStatus',
        ' LEFT JOIN VulnStatus LastVulnStatus ON LastVulnStatus.VulnStatus = Observances.LastVulnStatus',
        ' LEFT JOIN ObjectView ON ObjectView.ObjectID = Observances.ObjectID',
        ' LEFT JOIN EventUser ON EventUser.EventUserID = Observances.EventUserID',
        ' LEFT JOIN VLAN ON VLAN.VLANID = Observances.VLANID',
        ' LEFT JOIN VirtualSensor ON VirtualSensor.VirtualSensorID = Observances.VirtualSensorID',
        ' LEFT JOIN SensorInterface ON SensorInterface.SensorInterfaceID = Observances.SensorInterfaceID',
        ' LEFT JOIN ObservanceCVSS ON ObservanceCVSS.ObservanceID = Observances.ObservanceID',
        ' LEFT JOIN ObservanceSiteFiltersView ON ObservanceSiteFiltersView.ObservanceID = Observances.ObservanceID');
END
GO
