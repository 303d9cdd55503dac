-- The analysis (event store): the event severities, the observance columns that the analysis views show and filter
-- on, and the system analysis views.
-- Severity: the codes that the analysis and the summary read (SeverityCellRenderer, AnalysisSummary: 1 high, 2 medium,
-- 3 low)
INSERT INTO Severity (SeverityID, SeverityDesc) VALUES (1, 'High'), (2, 'Medium'), (3, 'Low')
GO
-- ObservanceColumn: one row a column of the analysis (its DisplayName is the name that the views, the filters and
-- the procedures use), with the expression of its value (QualifiedColName) and the one its filters compare
-- (FilterColName: the id column, where the filter values carry ids), in the tables and views of the event store.
-- FilterCategory: entity.analysis.FilterCategory (1 date, 2 IP, 3 list, 4 number, 5 decimal, 6 severity, 7 status,
-- 8 text, 9 event details, 10 category type). The columns that are not Displayable are read with another
-- (PersistenceViewHandler.buildStringFromArray, IPFilterSQLVisitorImpl) or are the event details (AVPFilter).
INSERT INTO ObservanceColumn (DisplayName, QualifiedColName, FilterColName, Displayable, FilterCategory) VALUES
    ('Time', 'Observances.ObservanceTime', 'Observances.ObservanceTime', 1, 1),
    ('Severity', 'Observances.SeverityID', 'Observances.SeverityID', 1, 6),
    ('Tag Name', 'SecurityChecks.TagName', 'Observances.SecChkID', 1, 3),
    ('Tag Brief Description', 'SecurityChecks.ChkBriefDesc', 'Observances.SecChkID', 1, 8),
    ('Observance Type', 'ObservanceType.ObservanceTypeDesc', 'Observances.ObservanceType', 1, 3),
    ('Vulnerability Status', 'VulnStatus.VulnStatusDesc', 'Observances.VulnStatus', 1, 7),
    ('Last Vulnerability Status', 'LastVulnStatus.VulnStatusDesc', 'Observances.LastVulnStatus', 1, 7),
    ('VulnStatus Sort', 'Observances.VulnStatus', 'Observances.VulnStatus', 0, 0),
    ('Category Type', 'ObservanceSiteFiltersView.SiteFilterType', 'ObservanceSiteFiltersView.SiteFilterType', 1, 10),
    ('Category Name', 'ObservanceSiteFiltersView.SiteFilterName', 'ObservanceSiteFiltersView.SiteFilterID', 1, 3),
    ('Category Desc', 'ObservanceSiteFiltersView.SiteFilterDesc', 'ObservanceSiteFiltersView.SiteFilterDesc', 1, 8),
    ('Category CreatedBy', 'ObservanceSiteFiltersView.CreatedBy', 'ObservanceSiteFiltersView.CreatedBy', 0, 0),
    ('Count', 'SUM(Observances.ObservanceCount)', 'SUM(Observances.ObservanceCount)', 1, 4),
    ('Cleared Count', 'SUM(Observances.ClearedCount)', 'SUM(Observances.ClearedCount)', 1, 4),
    ('Attacking Hosts', 'COUNT(DISTINCT Observances.SourceID)', 'COUNT(DISTINCT Observances.SourceID)', 1, 4),
    ('Targeted Hosts', 'COUNT(DISTINCT Observances.TargetID)', 'COUNT(DISTINCT Observances.TargetID)', 1, 4),
    ('Object Count', 'COUNT(DISTINCT Observances.ObjectID)', 'COUNT(DISTINCT Observances.ObjectID)', 1, 4),
    ('Tag Count', 'COUNT(DISTINCT Observances.SecChkID)', 'COUNT(DISTINCT Observances.SecChkID)', 1, 4),
    ('User Count', 'COUNT(DISTINCT Observances.EventUserID)', 'COUNT(DISTINCT Observances.EventUserID)', 1, 4),
    ('High Count', 'SUM(Observances.ObservanceCount * (Observances.SeverityID = 1))', 'SUM(Observances.ObservanceCount * (Observances.SeverityID = 1))', 1, 4),
    ('Medium Count', 'SUM(Observances.ObservanceCount * (Observances.SeverityID = 2))', 'SUM(Observances.ObservanceCount * (Observances.SeverityID = 2))', 1, 4),
    ('Low Count', 'SUM(Observances.ObservanceCount * (Observances.SeverityID = 3))', 'SUM(Observances.ObservanceCount * (Observances.SeverityID = 3))', 1, 4),
    ('Min Observance Date', 'MIN(Observances.ObservanceTime)', 'MIN(Observances.ObservanceTime)', 1, 1),
    ('Max Observance Date', 'MAX(Observances.ObservanceTime)', 'MAX(Observances.ObservanceTime)', 1, 1),
    ('Port Number', 'Observances.TargetPortNbr', 'Observances.TargetPortNbr', 1, 4),
    ('Source IP', 'SourceHost.SourceIPAddress', 'SourceHost.SourceIPAddress', 1, 2),
    ('Source IPv6 High', 'SourceHost.IPv6High', 'SourceHost.IPv6High', 0, 0),
    ('Source IPv6 Low', 'SourceHost.IPv6Low', 'SourceHost.IPv6Low', 0, 0),
    ('Source DNS Name', 'SourceHost.SourceDNSName', 'SourceHost.SourceDNSName', 1, 3),
    ('Source NB Name', 'SourceHost.SourceNBName', 'SourceHost.SourceNBName', 1, 3),
    ('Source OS', 'SourceHost.SourceOSName', 'SourceHost.SourceOSName', 1, 3),
    ('Target IP', 'TargetHost.TargetIPAddress', 'TargetHost.TargetIPAddress', 1, 2),
    ('Target IPv6 High', 'TargetHost.IPv6High', 'TargetHost.IPv6High', 0, 0),
    ('Target IPv6 Low', 'TargetHost.IPv6Low', 'TargetHost.IPv6Low', 0, 0),
    ('Target DNS Name', 'TargetHost.TargetDNSName', 'TargetHost.TargetDNSName', 1, 3),
    ('Target NB Name', 'TargetHost.TargetNBName', 'TargetHost.TargetNBName', 1, 3),
    ('Target OS', 'TargetHost.TargetOSName', 'TargetHost.TargetOSName', 1, 3),
    ('Sensor Name', 'SensorHost.SensorName', 'Observances.SensorID', 1, 3),
    ('Sensor IP', 'SensorHost.SensorIPAddress', 'SensorHost.SensorIPAddress', 1, 2),
    ('Sensor IPv6 High', 'SensorHost.IPv6High', 'SensorHost.IPv6High', 0, 0),
    ('Sensor IPv6 Low', 'SensorHost.IPv6Low', 'SensorHost.IPv6Low', 0, 0),
    ('Sensor DNS Name', 'SensorHost.SensorDNSName', 'SensorHost.SensorDNSName', 1, 3),
    ('Sensor NB Name', 'SensorHost.SensorNBName', 'SensorHost.SensorNBName', 1, 3),
    ('Sensor OS', 'SensorHost.SensorOSName', 'SensorHost.SensorOSName', 1, 3),
    ('Sensor Adapter', 'SensorInterface.SensorInterfaceName', 'Observances.SensorInterfaceID', 1, 3),
    ('Protection Domain', 'VirtualSensor.VirtualSensorName', 'Observances.VirtualSensorID', 1, 3),
    ('VLAN', 'VLAN.VLAN', 'Observances.VLANID', 1, 3),
    ('Object Name', 'ObjectView.ObjectName', 'Observances.ObjectID', 1, 3),
    ('Object Type', 'ObjectView.ObjectType', 'ObjectView.ObjectType', 1, 3),
    ('User Name', 'EventUser.UserName', 'Observances.EventUserID', 1, 3),
    ('CVSS Base', 'MAX(ObservanceCVSS.CVSSBase)', 'MAX(ObservanceCVSS.CVSSBase)', 1, 5),
    ('CVSS Temporal', 'MAX(ObservanceCVSS.CVSSTemporal)', 'MAX(ObservanceCVSS.CVSSTemporal)', 1, 5),
    ('CVSS Score', 'MAX(ObservanceCVSS.CVSSScore)', 'MAX(ObservanceCVSS.CVSSScore)', 1, 5),
    ('AVPFilter', 'SensorDataAVP.AttributeValue', 'SensorDataAVP.AttributeName', 0, 9)
GO
-- The system analysis views: each has its view file (FileName) in the server's analysis folder
-- (iss.sync.root.analysis, src/main/webapps/siteprotector/analysis), the name of its text in the console's bundle
-- (ViewName), and an ACL of its own owned by the internal system user. The console opens
-- iss.analysis.view.eventAnalysisEventName first (DefaultViewFactory); the web console opens the files by name
-- (web.analysis.AnalysisActionHelper).
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.eventAnalysisEventName', 1, 1, 'Event Analysis - Event Name.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.eventAnalysisDetails', 1, 1, 'Event Analysis - Details.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.eventAnalysisDetailTime', 1, 1, 'Event Analysis - Detail Time.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.eventAnalysisAttacker', 1, 1, 'Event Analysis - Attacker.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.eventAnalysisIncidents', 1, 1, 'Event Analysis - Incidents.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.eventAnalysisOS', 1, 1, 'Event Analysis - OS Analysis.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.eventAnalysisAgent', 1, 1, 'Event Analysis - Agent.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.eventAnalysisTargetObject', 1, 1, 'Event Analysis - Target Object.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.eventAnalysisTarget', 1, 1, 'Event Analysis - Target.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.vulnAnalysisVulnerability', 1, 1, 'Vuln Analysis - Detail.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.vulnAnalysisAsset', 1, 1, 'Vuln Analysis - Asset.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.vulnAnalysisVulnName', 1, 1, 'Vuln Analysis - Vuln Name.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.vulnAnalysisObject', 1, 1, 'Vuln Analysis - Object.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.vulnAnalysisTargetOS', 1, 1, 'Vuln Analysis - Target OS.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.appMonitoringApplicationDetail', 1, 1, 'Application Monitoring - Application Detail.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.appMonitoringSummary', 1, 1, 'Application Monitoring - Summary.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.appMonitoringTarget', 1, 1, 'Application Monitoring - Target.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.appMonitoringUser', 1, 1, 'Application Monitoring - User.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.fileIntegritySummary', 1, 1, 'File Integrity - Summary.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.fileIntegrityTarget', 1, 1, 'File Integrity - Target.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.fileIntegrityDetail', 1, 1, 'File Integrity - Detail.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.appScanSecurityIssueSummary', 1, 1, 'AppScan - Security Issue Summary.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.appScanSecurityIssueDetail', 1, 1, 'AppScan - Security Issue Detail.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.virtualInfrastructureSummary', 1, 1, 'Virtual Infrastructure - Summary.analysis', LAST_INSERT_ID())
GO
INSERT INTO ACL (OwnerID) VALUES (1)
GO
INSERT INTO AnalysisView (ViewName, IsSystem, UserID, FileName, ACLID)
    VALUES ('iss.analysis.view.virtualInfrastructureDetails', 1, 1, 'Virtual Infrastructure - Details.analysis', LAST_INSERT_ID())
GO
-- The object types of the events (the codes of ObjectTypeCellRenderer) as the central responses name them
INSERT INTO ObjectType (ObjectType, ObjectTypeDesc) VALUES
    (0, 'No Object Type'), (1, 'Share Name Type'), (2, 'User Type'), (3, 'File Type'), (4, 'Registry Key Type'),
    (5, 'Target Port Type'), (6, 'User Group Type'), (7, 'Metabase Type'), (8, 'Process Type'), (9, 'Service Type'),
    (10, 'Computer Type'), (11, 'Web Filter Category Type'), (12, 'Audit Type'), (13, 'Access Zone Type')
GO
-- The report category of the analysis views' reports (ReportBrokerImpl.getReportTemplate finds it by this name)
INSERT INTO ReportCategory (ReportCategoryI18nKey, IsSystem) VALUES ('net.talvomex.rssp.entity.report.ReportCategory.analysisNameKey', 1)
GO
