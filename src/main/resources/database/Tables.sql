-- The tables of RealSecureDB (MariaDB), run by DBInstaller as its installScript.
-- One statement a batch; a line holding only GO ends a batch.
-- The entity tables follow the mappings of the OpenJPA unit "siteprotector" (META-INF/persistence.xml);
-- the others are those that the DAOs, handlers and stored procedures read with plain SQL.

-- Principals: users, user groups and Windows groups (DbPrincipal, JOINED inheritance, discriminator "type")
CREATE TABLE Principal (
    PrincipalID INT NOT NULL AUTO_INCREMENT,
    type VARCHAR(255),
    PRIMARY KEY (PrincipalID)
) ENGINE=InnoDB
GO
CREATE TABLE SPUser (
    PrincipalID INT NOT NULL,
    Login VARCHAR(255),
    Domain VARCHAR(255),
    SID VARCHAR(255),
    Email VARCHAR(255),
    Deleted BIT(1) NOT NULL DEFAULT 0,
    UserPreferences LONGTEXT,
    PRIMARY KEY (PrincipalID),
    KEY IX_SPUser_SID (SID),
    CONSTRAINT FK_SPUser_Principal FOREIGN KEY (PrincipalID) REFERENCES Principal (PrincipalID)
) ENGINE=InnoDB
GO
CREATE TABLE SPUserGroup (
    PrincipalID INT NOT NULL,
    SPUserGroupName VARCHAR(255),
    SPUserGroupDesc VARCHAR(1024),
    PRIMARY KEY (PrincipalID),
    CONSTRAINT FK_SPUserGroup_Principal FOREIGN KEY (PrincipalID) REFERENCES Principal (PrincipalID)
) ENGINE=InnoDB
GO
CREATE TABLE SPUserGroupMember (
    SPUserGroupPrincipalID INT NOT NULL,
    PrincipalID INT NOT NULL,
    PRIMARY KEY (SPUserGroupPrincipalID, PrincipalID),
    KEY IX_SPUserGroupMember_Principal (PrincipalID)
) ENGINE=InnoDB
GO
CREATE TABLE NTGroup (
    PrincipalID INT NOT NULL,
    NTGroupName VARCHAR(255),
    sID VARCHAR(255),
    PRIMARY KEY (PrincipalID),
    KEY IX_NTGroup_SID (sID),
    CONSTRAINT FK_NTGroup_Principal FOREIGN KEY (PrincipalID) REFERENCES Principal (PrincipalID)
) ENGINE=InnoDB
GO
-- The users (not deleted) and the user groups they are members of, under the names that the sensor controller's
-- schedule tool reads (ccengine ScheduleFactory.getAllUsers, getAllUsersGroups)
CREATE VIEW Users AS
    SELECT PrincipalID AS UsersID, Login FROM SPUser WHERE Deleted = 0
GO
CREATE VIEW UsersGroups AS
    SELECT PrincipalID AS UsersID, SPUserGroupPrincipalID AS GroupID FROM SPUserGroupMember
GO

-- Access control lists: ACL, its grants (principal, target, action) and the named ACLs (Global)
CREATE TABLE ACL (
    ACLID INT NOT NULL AUTO_INCREMENT,
    OwnerID INT,
    PRIMARY KEY (ACLID),
    KEY IX_ACL_Owner (OwnerID)
) ENGINE=InnoDB
GO
CREATE TABLE PermissionTarget (
    PermissionTargetID INT NOT NULL AUTO_INCREMENT,
    PermissionTargetName VARCHAR(255) NOT NULL,
    TargetDisplayName VARCHAR(255),
    PRIMARY KEY (PermissionTargetID),
    UNIQUE KEY UQ_PermissionTarget_Name (PermissionTargetName)
) ENGINE=InnoDB
GO
CREATE TABLE PermissionAction (
    PermissionActionID INT NOT NULL AUTO_INCREMENT,
    PermissionActionName VARCHAR(255) NOT NULL,
    PRIMARY KEY (PermissionActionID),
    UNIQUE KEY UQ_PermissionAction_Name (PermissionActionName)
) ENGINE=InnoDB
GO
CREATE TABLE GrantList (
    GrantListID INT NOT NULL AUTO_INCREMENT,
    ACLID INT,
    PermissionActionID INT,
    PermissionTargetID INT,
    PrincipalID INT,
    PRIMARY KEY (GrantListID),
    KEY IX_GrantList_ACL (ACLID),
    KEY IX_GrantList_Principal (PrincipalID),
    CONSTRAINT FK_GrantList_ACL FOREIGN KEY (ACLID) REFERENCES ACL (ACLID) ON DELETE CASCADE,
    CONSTRAINT FK_GrantList_Action FOREIGN KEY (PermissionActionID) REFERENCES PermissionAction (PermissionActionID),
    CONSTRAINT FK_GrantList_Target FOREIGN KEY (PermissionTargetID) REFERENCES PermissionTarget (PermissionTargetID)
) ENGINE=InnoDB
GO
CREATE TABLE ObjectAcl (
    ObjectType VARCHAR(255) NOT NULL,
    ObjectName VARCHAR(255) NOT NULL,
    ACLID INT,
    PRIMARY KEY (ObjectType, ObjectName),
    KEY IX_ObjectAcl_ACL (ACLID)
) ENGINE=InnoDB
GO

-- Groups (the group tree), their auto-grouping rules, and the host links of their network interfaces.
-- GroupView: the group trees (views) of the site; the groups are in view 1.
CREATE TABLE GroupView (
    GroupViewID INT NOT NULL AUTO_INCREMENT,
    GroupViewName VARCHAR(255),
    PRIMARY KEY (GroupViewID)
) ENGINE=InnoDB
GO
CREATE TABLE Groups (
    GroupID INT NOT NULL AUTO_INCREMENT,
    ParentGroupID INT,
    GroupViewID INT NOT NULL DEFAULT 1,
    GroupName VARCHAR(255) NOT NULL DEFAULT '',
    GroupDesc VARCHAR(1024),
    GroupTypeID INT NOT NULL DEFAULT 0,
    InheritedACL BIT(1),
    ACLID INT,
    Deleted BIT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (GroupID),
    KEY IX_Groups_Parent (ParentGroupID),
    KEY IX_Groups_View (GroupViewID)
) ENGINE=InnoDB
GO
CREATE TABLE GroupRules (
    GroupRuleID INT NOT NULL AUTO_INCREMENT,
    GroupID INT NOT NULL,
    RuleType INT,
    RuleDesc VARCHAR(1024),
    RuleValue LONGTEXT,
    PRIMARY KEY (GroupRuleID),
    KEY IX_GroupRules_Group (GroupID)
) ENGINE=InnoDB
GO
-- The legacy policy (Policy) that a group sets for the agents of a role in it (GroupHandler.updateGroupPolicy)
CREATE TABLE GroupPolicy (
    GroupID INT NOT NULL,
    RoleID INT NOT NULL,
    PolicyID INT NOT NULL,
    PRIMARY KEY (GroupID, RoleID)
) ENGINE=InnoDB
GO
-- The settings document of a group (a BinaryData row) with its namespace and schema version
CREATE TABLE GroupSettings (
    GroupID INT NOT NULL,
    BinaryDataID INT NOT NULL,
    Namespace VARCHAR(255),
    SchemaVersion VARCHAR(255),
    PRIMARY KEY (GroupID)
) ENGINE=InnoDB
GO
CREATE TABLE GroupHostLinks (
    GroupID INT NOT NULL,
    NetworkInterfaceID INT NOT NULL,
    PRIMARY KEY (GroupID, NetworkInterfaceID),
    KEY IX_GroupHostLinks_NIC (NetworkInterfaceID)
) ENGINE=InnoDB
GO

-- Assets, their network interfaces, DNS names, owners and functions
CREATE TABLE AssetOwner (
    AssetOwnerID INT NOT NULL AUTO_INCREMENT,
    AssetOwnerName VARCHAR(255),
    PRIMARY KEY (AssetOwnerID)
) ENGINE=InnoDB
GO
CREATE TABLE AssetFunction (
    AssetFunctionID INT NOT NULL AUTO_INCREMENT,
    AssetFunctionName VARCHAR(255),
    PRIMARY KEY (AssetFunctionID)
) ENGINE=InnoDB
GO
CREATE TABLE Asset (
    AssetID INT NOT NULL AUTO_INCREMENT,
    OSName VARCHAR(255),
    OSVersion VARCHAR(255),
    Hostname VARCHAR(255),
    Domain VARCHAR(255),
    AssetCriticality INT,
    AssetOwnerID INT,
    InventoryTag VARCHAR(255),
    ISScanDate DATETIME(3),
    VMHostAddress VARCHAR(255),
    PRIMARY KEY (AssetID),
    KEY IX_Asset_Owner (AssetOwnerID)
) ENGINE=InnoDB
GO
CREATE TABLE AssetFunctionMember (
    AssetID INT NOT NULL,
    AssetFunctionID INT NOT NULL,
    PRIMARY KEY (AssetID, AssetFunctionID)
) ENGINE=InnoDB
GO
CREATE TABLE DNS (
    DNSID INT NOT NULL AUTO_INCREMENT,
    DNSName VARCHAR(255),
    PRIMARY KEY (DNSID)
) ENGINE=InnoDB
GO
CREATE TABLE NetworkInterface (
    NetworkInterfaceID INT NOT NULL AUTO_INCREMENT,
    IPV4Address VARCHAR(47),
    IPV4Nbr BIGINT NOT NULL DEFAULT 0,
    IPv6High BIGINT,
    IPv6Low BIGINT,
    MACAddress VARCHAR(17),
    HostNameResolved TINYINT,
    AssetID INT,
    DNSID INT,
    DateAdded DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
    LastModifiedAt DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
    PRIMARY KEY (NetworkInterfaceID),
    KEY IX_NetworkInterface_Asset (AssetID),
    KEY IX_NetworkInterface_IPV4 (IPV4Nbr)
) ENGINE=InnoDB
GO

-- Components: agents, sensors and the SiteProtector components (entity SensorInfo)
CREATE TABLE Component (
    ComponentID INT NOT NULL AUTO_INCREMENT,
    GUID VARCHAR(255),
    RoleID INT,
    sensorName VARCHAR(255),
    version VARCHAR(255),
    status INT,
    stateDescription VARCHAR(1024),
    ModelDesc VARCHAR(1024),
    OptionFlags INT NOT NULL DEFAULT 0,
    NetworkInterfaceID INT,
    EventCollectorID INT,
    ECStatus INT,
    PropertyFileID INT,
    lastPushedPolicyId INT,
    lastPushedResponseID INT,
    policy VARCHAR(1024),
    response VARCHAR(1024),
    policyGroupId INT,
    LastInstalledXPU VARCHAR(1024),
    LastInstalledXPUDate DATETIME(3),
    availableXpu VARCHAR(1024),
    XPUState INT,
    xpuStateDescription VARCHAR(1024),
    lastHeartbeat DATETIME(3),
    loggingLevel INT,
    priority INT,
    onDemandStatus INT NOT NULL DEFAULT 0,
    Deleted BIT(1) NOT NULL DEFAULT 0,
    Sandbox BIT(1) NOT NULL DEFAULT 0,
    LastModifiedAt DATETIME(3),
    PRIMARY KEY (ComponentID),
    KEY IX_Component_GUID (GUID),
    KEY IX_Component_NIC (NetworkInterfaceID)
) ENGINE=InnoDB
GO

-- Binary data (policy documents, reports, files) and namespaces. The first columns keep the order that readers of
-- "select * from BinaryData" take by position (BinaryDataDAO.populateDAOFromResultSet): id, type, value, checksum,
-- file name, last modified at.
CREATE TABLE BinaryData (
    binaryDataId INT NOT NULL AUTO_INCREMENT,
    binaryDataType INT NOT NULL DEFAULT 0,
    value LONGBLOB NOT NULL,
    checksum INT,
    fileName VARCHAR(255),
    lastModifiedAt DATETIME(3),
    LastModifiedByPrincipalID INT,
    MIMEType VARCHAR(255),
    DeleteRefCount INT NOT NULL DEFAULT 0,
    secured BIT(1),
    PRIMARY KEY (binaryDataId)
) ENGINE=InnoDB
GO
CREATE TABLE Namespace (
    NamespaceID INT NOT NULL AUTO_INCREMENT,
    Namespace VARCHAR(255) NOT NULL,
    PRIMARY KEY (NamespaceID),
    UNIQUE KEY UQ_Namespace (Namespace)
) ENGINE=InnoDB
GO
CREATE TABLE GlobalObjectNamespace (
    id INT NOT NULL AUTO_INCREMENT,
    namespace VARCHAR(255) NOT NULL,
    PRIMARY KEY (id)
) ENGINE=InnoDB
GO

-- Policy repositories of groups and agents, their policies, versions and deployments
CREATE TABLE Repository (
    RepositoryID INT NOT NULL AUTO_INCREMENT,
    AgentID INT,
    GroupID INT,
    PRIMARY KEY (RepositoryID),
    KEY IX_Repository_Agent (AgentID),
    KEY IX_Repository_Group (GroupID)
) ENGINE=InnoDB
GO
CREATE TABLE PolicyRepository (
    PolicyRepositoryID INT NOT NULL AUTO_INCREMENT,
    name VARCHAR(255),
    NamespaceID INT NOT NULL,
    schemaVersion VARCHAR(255),
    RepositoryID INT NOT NULL,
    PRIMARY KEY (PolicyRepositoryID),
    KEY IX_PolicyRepository_Repository (RepositoryID)
) ENGINE=InnoDB
GO
CREATE TABLE PolicyRepositoryVersion (
    PolicyRepositoryVersionID INT NOT NULL AUTO_INCREMENT,
    PolicyRepositoryID INT NOT NULL,
    BinaryDataID INT NOT NULL,
    LastModifiedByPrincipalID INT,
    lastModifiedAt DATETIME(3),
    version INT,
    userComment VARCHAR(1024),
    deploymentCount INT,
    scheduledCount INT,
    PRIMARY KEY (PolicyRepositoryVersionID),
    KEY IX_PolicyRepositoryVersion_Policy (PolicyRepositoryID)
) ENGINE=InnoDB
GO
CREATE TABLE PolicyDocumentCollection (
    PolicyDocumentCollectionID INT NOT NULL AUTO_INCREMENT,
    guid VARCHAR(255),
    BinaryDataID INT,
    NamespaceID INT NOT NULL,
    schemaVersion VARCHAR(255),
    PRIMARY KEY (PolicyDocumentCollectionID),
    KEY IX_PolicyDocumentCollection_GUID (guid)
) ENGINE=InnoDB
GO
CREATE TABLE DeployedPolicy (
    DeployedPolicyID INT NOT NULL AUTO_INCREMENT,
    DeployedByPrincipalID INT,
    deployTime DATETIME(3),
    PolicyRepositoryVersionID INT,
    ComponentID INT,
    GroupID INT,
    NamespaceID INT NOT NULL,
    schemaVersion VARCHAR(255),
    PRIMARY KEY (DeployedPolicyID),
    KEY IX_DeployedPolicy_Component (ComponentID),
    KEY IX_DeployedPolicy_Group (GroupID)
) ENGINE=InnoDB
GO

-- The legacy policies and the responses of each role (db.RepositoryItemDAO: LegacyPolicyDAO, ResponseDAO)
CREATE TABLE Policy (
    PolicyID INT NOT NULL AUTO_INCREMENT,
    Name VARCHAR(255),
    Description VARCHAR(1024),
    FileName VARCHAR(255),
    FormatVersion VARCHAR(255),
    RoleID INT NOT NULL,
    Deleted INT NOT NULL DEFAULT 0,
    LastModifiedAt DATETIME(3),
    LastModifiedBy VARCHAR(255),
    BinaryDataID INT,
    Canned INT NOT NULL DEFAULT 0,
    EditorKey VARCHAR(255),
    Valid INT NOT NULL DEFAULT 1,
    SensorVersions VARCHAR(1024),
    ACLID INT,
    PRIMARY KEY (PolicyID),
    KEY IX_Policy_Role (RoleID)
) ENGINE=InnoDB
GO
CREATE TABLE Response (
    ResponseID INT NOT NULL AUTO_INCREMENT,
    Name VARCHAR(255),
    Description VARCHAR(1024),
    FileName VARCHAR(255),
    FormatVersion VARCHAR(255),
    RoleID INT NOT NULL,
    Deleted INT NOT NULL DEFAULT 0,
    LastModifiedAt DATETIME(3),
    LastModifiedBy VARCHAR(255),
    BinaryDataID INT,
    Canned INT NOT NULL DEFAULT 0,
    EditorKey VARCHAR(255),
    Valid INT NOT NULL DEFAULT 1,
    SensorVersions VARCHAR(1024),
    ACLID INT,
    PRIMARY KEY (ResponseID),
    KEY IX_Response_Role (RoleID)
) ENGINE=InnoDB
GO

-- Scheduled jobs (Quartz jobs, triggers, runs and targets) and the policy deployment jobs
CREATE TABLE ScheduledJobTrigger (
    ScheduledJobTriggerID INT NOT NULL AUTO_INCREMENT,
    name VARCHAR(255),
    description VARCHAR(1024),
    priority INT,
    triggerState VARCHAR(255),
    startTime DATETIME(3),
    endTime DATETIME(3),
    cronExpression VARCHAR(255),
    TimeZone VARCHAR(255),
    NextScheduledJobRunID INT,
    LastScheduledJobRunID INT,
    PRIMARY KEY (ScheduledJobTriggerID)
) ENGINE=InnoDB
GO
CREATE TABLE ScheduledJob (
    ScheduledJobID INT NOT NULL AUTO_INCREMENT,
    name VARCHAR(255),
    description VARCHAR(1024),
    commandClassname VARCHAR(255),
    commandId INT,
    category VARCHAR(255),
    ScheduledJobTriggerID INT NOT NULL,
    ScheduledByPrincipalID INT NOT NULL,
    PRIMARY KEY (ScheduledJobID),
    KEY IX_ScheduledJob_Trigger (ScheduledJobTriggerID)
) ENGINE=InnoDB
GO
CREATE TABLE ScheduledJobRun (
    ScheduledJobRunID INT NOT NULL AUTO_INCREMENT,
    ScheduledJobID INT,
    ScheduledJobTriggerID INT,
    FireTime DATETIME(3),
    Status VARCHAR(255),
    Comments LONGTEXT,
    PRIMARY KEY (ScheduledJobRunID),
    KEY IX_ScheduledJobRun_Job (ScheduledJobID)
) ENGINE=InnoDB
GO
CREATE TABLE ScheduledJobTarget (
    ScheduledJobTargetID INT NOT NULL AUTO_INCREMENT,
    ScheduledJobID INT,
    targetId INT,
    type VARCHAR(255),
    PRIMARY KEY (ScheduledJobTargetID),
    KEY IX_ScheduledJobTarget_Job (ScheduledJobID)
) ENGINE=InnoDB
GO
CREATE TABLE DeploymentJob (
    DeploymentJobID INT NOT NULL AUTO_INCREMENT,
    SchedulerPrincipalID INT,
    action INT,
    agentNamespace VARCHAR(255),
    agentVersion VARCHAR(255),
    agentModeKey VARCHAR(255),
    forceHeartbeat BIT(1),
    responseName VARCHAR(255),
    ScheduledJobID INT,
    PRIMARY KEY (DeploymentJobID)
) ENGINE=InnoDB
GO
CREATE TABLE DeploymentJobPolicyVersions (
    DeploymentJobID INT NOT NULL,
    PolicyRepositoryVersionID INT NOT NULL,
    PRIMARY KEY (DeploymentJobID, PolicyRepositoryVersionID)
) ENGINE=InnoDB
GO
CREATE TABLE DeploymentJobGroups (
    DeploymentJobID INT NOT NULL,
    GroupID INT NOT NULL,
    PRIMARY KEY (DeploymentJobID, GroupID)
) ENGINE=InnoDB
GO
CREATE TABLE DeploymentJobComponents (
    DeploymentJobID INT NOT NULL,
    ComponentID INT NOT NULL,
    PRIMARY KEY (DeploymentJobID, ComponentID)
) ENGINE=InnoDB
GO

-- Reports: categories, templates, settings, parameters, charts, schedules and the reports made
CREATE TABLE ReportCategory (
    ReportCategoryID INT NOT NULL AUTO_INCREMENT,
    ReportCategoryI18nKey VARCHAR(255),
    IsSystem BIT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (ReportCategoryID)
) ENGINE=InnoDB
GO
CREATE TABLE ReportSettings (
    ReportSettingsID INT NOT NULL AUTO_INCREMENT,
    ReportName VARCHAR(255),
    ReportDescription VARCHAR(1024),
    EmailAddresses VARCHAR(2048),
    EmailAsAttachment BIT(1) NOT NULL DEFAULT 0,
    SendNotification BIT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (ReportSettingsID)
) ENGINE=InnoDB
GO
CREATE TABLE ReportParameter (
    ReportParameterID INT NOT NULL AUTO_INCREMENT,
    ReportSettingsID INT NOT NULL,
    ParameterName VARCHAR(255),
    Value LONGTEXT,
    CustomXML LONGTEXT,
    PRIMARY KEY (ReportParameterID),
    KEY IX_ReportParameter_Settings (ReportSettingsID)
) ENGINE=InnoDB
GO
CREATE TABLE ChartSettings (
    ChartSettingsID INT NOT NULL AUTO_INCREMENT,
    ReportSettingsID INT NOT NULL,
    ChartXML LONGTEXT,
    SuppressTableData BIT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (ChartSettingsID)
) ENGINE=InnoDB
GO
CREATE TABLE ReportSettingsEmailUser (
    ReportSettingsEmailUserID INT NOT NULL AUTO_INCREMENT,
    ReportSettingsID INT NOT NULL,
    PrincipalID INT NOT NULL,
    PRIMARY KEY (ReportSettingsEmailUserID)
) ENGINE=InnoDB
GO
CREATE TABLE ReportTemplate (
    ReportTemplateID INT NOT NULL AUTO_INCREMENT,
    ReportCategoryID INT,
    ReportTemplateNameKey VARCHAR(255),
    ReportTemplateDescKey VARCHAR(255),
    ReportTemplateFilePath VARCHAR(1024),
    LastModifiedBy INT,
    LastModifiedAt DATETIME(3),
    IsSystem BIT(1) NOT NULL DEFAULT 0,
    ACLID INT,
    DefaultReportSettingsID INT,
    AnalysisViewID INT,
    ResourceBundle VARCHAR(255),
    AvgRunTime BIGINT,
    TimesRun BIGINT,
    AvgRenderTime BIGINT,
    TimesRendered BIGINT,
    PRIMARY KEY (ReportTemplateID)
) ENGINE=InnoDB
GO
CREATE TABLE ReportRole (
    RoleID INT NOT NULL,
    ReportTemplateID INT NOT NULL,
    PRIMARY KEY (RoleID, ReportTemplateID)
) ENGINE=InnoDB
GO
CREATE TABLE ReportSchedule (
    ReportScheduleID INT NOT NULL AUTO_INCREMENT,
    ReportTemplateID INT NOT NULL,
    ReportSettingsID INT NOT NULL,
    SchedulerPrincipalID INT,
    ScheduledJobID INT,
    PRIMARY KEY (ReportScheduleID)
) ENGINE=InnoDB
GO
CREATE TABLE Report (
    ReportID INT NOT NULL AUTO_INCREMENT,
    ReportTemplateID INT NOT NULL,
    ReportSettingsID INT NOT NULL,
    ReportContent LONGBLOB,
    CreatedByPrincipalID INT,
    DateCreated DATETIME(3),
    Shared BIT(1) NOT NULL DEFAULT 0,
    ScheduledJobRunId INT,
    PRIMARY KEY (ReportID)
) ENGINE=InnoDB
GO

-- Analysis views, their roles, data export schedules and the observance columns
CREATE TABLE AnalysisView (
    AnalysisViewID INT NOT NULL AUTO_INCREMENT,
    ViewName VARCHAR(255) NOT NULL,
    IsSystem BIT(1) NOT NULL DEFAULT 0,
    UserID INT NOT NULL,
    FileName VARCHAR(1024) NOT NULL,
    ACLID INT,
    PRIMARY KEY (AnalysisViewID)
) ENGINE=InnoDB
GO
CREATE TABLE AnalysisRole (
    RoleID INT NOT NULL,
    AnalysisViewID INT NOT NULL,
    PRIMARY KEY (RoleID, AnalysisViewID)
) ENGINE=InnoDB
GO
CREATE TABLE AnalysisDataExportSchedule (
    AnalysisDataExportScheduleID INT NOT NULL AUTO_INCREMENT,
    ExportParameterXML LONGTEXT,
    SchedulerPrincipalID INT,
    ScheduledJobID INT,
    PRIMARY KEY (AnalysisDataExportScheduleID)
) ENGINE=InnoDB
GO
CREATE TABLE ObservanceColumn (
    DisplayName VARCHAR(255) NOT NULL,
    QualifiedColName VARCHAR(255) NOT NULL,
    FilterColName VARCHAR(255) NOT NULL,
    Displayable BIT(1) NOT NULL,
    FilterCategory SMALLINT NOT NULL,
    PRIMARY KEY (DisplayName)
) ENGINE=InnoDB
GO

-- Site attributes (name/value): versions, site settings
CREATE TABLE Version (
    AttributeName VARCHAR(255) NOT NULL,
    AttributeValue VARCHAR(1024),
    PRIMARY KEY (AttributeName)
) ENGINE=InnoDB
GO

-- Database and server configuration read at the application server's start
-- LoadJobStatus: the state of the job that loads the sensor data (server.LoadSensorDataJob): -1 start requested,
-- NULL stop requested, 0 stopped, 1 started. The other columns are what the "Database Configuration Manager" job
-- stores about the database and its server.
CREATE TABLE DatabaseConfiguration (
    DatabaseConfigurationID INT NOT NULL AUTO_INCREMENT,
    SQLAgentStatus VARCHAR(255) NOT NULL,
    LoadJobStatus INT,
    ServerVersion VARCHAR(255),
    ServerName VARCHAR(255),
    DatabaseSizeKB BIGINT,
    LastUpdated DATETIME(3),
    PRIMARY KEY (DatabaseConfigurationID)
) ENGINE=InnoDB
GO

-- Site notification settings (name/value)
CREATE TABLE NotificationConfig (
    ParamName VARCHAR(255) NOT NULL,
    ParamValue VARCHAR(4000),
    PRIMARY KEY (ParamName)
) ENGINE=InnoDB
GO

-- Audit trail: one row an audited action, with its name/value details
CREATE TABLE AuditTrail (
    AuditTrailID INT NOT NULL AUTO_INCREMENT,
    UserName VARCHAR(255),
    AuditTime DATETIME(3) NOT NULL,
    AuditEventCMDID INT NOT NULL,
    PRIMARY KEY (AuditTrailID),
    KEY IX_AuditTrail_Time (AuditTime)
) ENGINE=InnoDB
GO
CREATE TABLE AuditInfo (
    AuditInfoID INT NOT NULL AUTO_INCREMENT,
    AuditTrailID INT NOT NULL,
    ParamName VARCHAR(255),
    ParamValue VARCHAR(4000),
    ParamDataType VARCHAR(50),
    ParamDesignator VARCHAR(255),
    PRIMARY KEY (AuditInfoID),
    KEY IX_AuditInfo_Trail (AuditTrailID),
    CONSTRAINT FK_AuditInfo_AuditTrail FOREIGN KEY (AuditTrailID) REFERENCES AuditTrail (AuditTrailID) ON DELETE CASCADE
) ENGINE=InnoDB
GO

-- Site ranges: the IP ranges (IPv4 numbers, or IPv6 addresses) that make up the site
CREATE TABLE SiteRange (
    SiteRangeID INT NOT NULL AUTO_INCREMENT,
    StartIPNbr DECIMAL(20,0),
    EndIPNbr DECIMAL(20,0),
    SiteRangeDesc VARCHAR(1024),
    StartIPv6 VARCHAR(47),
    EndIPv6 VARCHAR(47),
    IPv6CIDR VARCHAR(64),
    PRIMARY KEY (SiteRangeID)
) ENGINE=InnoDB
GO

-- Sensor controller (ccengine). The component columns its DAO (db.IssComponentDAO) reads and
-- writes; HostID of the DAO is NetworkInterfaceID. SCChanged marks a component that was added or
-- changed by someone other than the sensor controller, until iss_GetChangedComponent hands it on.
ALTER TABLE Component
    ADD COLUMN IF NOT EXISTS LastModifiedBy VARCHAR(255),
    ADD COLUMN IF NOT EXISTS EventSourcePort INT,
    ADD COLUMN IF NOT EXISTS EventPort INT,
    ADD COLUMN IF NOT EXISTS SensorType INT,
    ADD COLUMN IF NOT EXISTS MasterConsole VARCHAR(255),
    ADD COLUMN IF NOT EXISTS LicenseState INT,
    ADD COLUMN IF NOT EXISTS UnexpectedConfigChange INT,
    ADD COLUMN IF NOT EXISTS DaemonPort INT NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS EventLogOption INT NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS ECStateDescription VARCHAR(1024),
    ADD COLUMN IF NOT EXISTS LicensingModel INT,
    ADD COLUMN IF NOT EXISTS SCChanged BIT(1) NOT NULL DEFAULT 1
GO

-- Command schedules (db.ScheduleDAO) and the actions the sensor controller dispatches on them
-- (db.ActionDetailsDAO), with the jobs each dispatch creates (db.ActionJobDAO). HostID is a
-- NetworkInterfaceID, ControllerID the component of the sensor controller that runs the action.
CREATE TABLE Schedule (
    ScheduleID INT NOT NULL AUTO_INCREMENT,
    Description VARCHAR(1024),
    Enabled INT NOT NULL DEFAULT 1,
    FreqType INT,
    FreqInterval INT,
    FreqSubType INT,
    FreqSubInterval INT,
    FreqRelativeInterval INT,
    FreqRecurrenceFactor INT,
    ActiveStartDate BIGINT,
    ActiveEndDate BIGINT,
    ActiveStartTOD INT,
    ActiveEndTOD INT,
    NumSchedScans INT,
    Deleted INT NOT NULL DEFAULT 0,
    TimeZone VARCHAR(255),
    PRIMARY KEY (ScheduleID)
) ENGINE=InnoDB
GO
CREATE TABLE ActionDetails (
    ActionDetailsID INT NOT NULL AUTO_INCREMENT,
    ItemID INT,
    HostID INT,
    ComponentID INT,
    HostGroupID INT,
    ScheduleID INT,
    ActionType INT NOT NULL,
    RoleID INT,
    ProductID INT,
    ScheduledBy VARCHAR(255),
    PrincipalIDList VARCHAR(4000),
    LastModifiedBy VARCHAR(255),
    LastModifiedAt DATETIME(3),
    NextRunDate DATETIME(3),
    Suspended INT NOT NULL DEFAULT 0,
    Deleted INT NOT NULL DEFAULT 0,
    ComponentGroupID INT,
    Arguments LONGTEXT,
    ControllerID INT,
    PRIMARY KEY (ActionDetailsID),
    KEY IX_ActionDetails_NextRunDate (NextRunDate),
    KEY IX_ActionDetails_Component (ComponentID)
) ENGINE=InnoDB
GO
CREATE TABLE ActionJob (
    ActionJobID INT NOT NULL AUTO_INCREMENT,
    ActionDetailsID INT NOT NULL,
    ComponentID INT,
    JobStartDateTime DATETIME(3),
    JobState INT NOT NULL DEFAULT 0,
    Result LONGTEXT,
    Information LONGTEXT,
    LastModifiedAt DATETIME(3),
    PRIMARY KEY (ActionJobID),
    KEY IX_ActionJob_ActionDetails (ActionDetailsID),
    KEY IX_ActionJob_State (JobState)
) ENGINE=InnoDB
GO
-- Failover: the export scripts (FO_ExportJob: the procedure giving a table's rows, its parameters, ExportType
-- 0 both / 1 configuration / 2 events, SiteMode 0 both / 1 primary / 2 secondary) and the components whose
-- servers the failover jobs set, as the last export listed them (iss_Failover_ComponentSiteList_Update)
CREATE TABLE FailoverExportConfig (
    ExportType INT NOT NULL,
    TableName VARCHAR(255) NOT NULL,
    ProcedureName VARCHAR(255) NOT NULL,
    Parameters VARCHAR(1024),
    SiteMode INT NOT NULL,
    PRIMARY KEY (TableName)
) ENGINE=InnoDB
GO
CREATE TABLE FailoverComponent (
    ComponentID INT NOT NULL,
    PRIMARY KEY (ComponentID)
) ENGINE=InnoDB
GO
-- The score categories of the IP reputation metadata (DCAMetadataUpdater)
CREATE TABLE IPRCategory (
    CategoryID INT NOT NULL,
    PRIMARY KEY (CategoryID)
) ENGINE=InnoDB
GO

-- Licences (db.LicenseDAO): the licence keys, their contacts, and the licence statistics of each
-- product (StatNameID, LMName as LicenseStats.getStatNameIDByLMName names them) that the
-- sensor controller loads at start. SiteID 0 is this site.
CREATE TABLE License (
    LicenseID INT NOT NULL AUTO_INCREMENT,
    Name VARCHAR(255),
    BinaryDataID INT,
    Features LONGTEXT,
    FeatureDesc VARCHAR(1024),
    DeviceCount INT,
    MaintDate VARCHAR(64),
    ExpDate VARCHAR(64),
    State INT,
    StateDesc VARCHAR(1024),
    LicType INT NOT NULL DEFAULT 0,
    KeyString LONGTEXT,
    StatNameID INT,
    LicContactInfoGUID VARCHAR(64),
    NewLicID INT,
    LicenseGUID VARCHAR(64),
    PRIMARY KEY (LicenseID),
    KEY IX_License_StatName (StatNameID)
) ENGINE=InnoDB
GO
CREATE TABLE LicContactInfo (
    LicContactInfoGUID VARCHAR(64) NOT NULL,
    Name VARCHAR(255),
    Title VARCHAR(255),
    CompanyName VARCHAR(255),
    Address1 VARCHAR(255),
    Address2 VARCHAR(255),
    City VARCHAR(255),
    State VARCHAR(255),
    PostCode VARCHAR(64),
    Country VARCHAR(255),
    Email VARCHAR(255),
    LastModifiedAt DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
    PRIMARY KEY (LicContactInfoGUID)
) ENGINE=InnoDB
GO
CREATE TABLE Statistic (
    StatNameID INT NOT NULL,
    SiteID INT NOT NULL DEFAULT 0,
    LMDisplayName VARCHAR(255),
    LimitUpdated VARCHAR(64),
    CountUpdated VARCHAR(64),
    LicenseLimit VARCHAR(255),
    InLicCompliance CHAR(5),
    ProvisionedCount VARCHAR(255),
    MaintLimit VARCHAR(255),
    MaintCount VARCHAR(255),
    InMaintCompliance CHAR(5),
    LicStartDate VARCHAR(64),
    MaintStartDate VARCHAR(64),
    Expired30Day VARCHAR(255),
    MaintExpired30Day VARCHAR(255),
    Expired60Day VARCHAR(255),
    MaintExpired60Day VARCHAR(255),
    Expired90Day VARCHAR(255),
    MaintExpired90Day VARCHAR(255),
    StateDesc VARCHAR(1024),
    Mode VARCHAR(64),
    Phase VARCHAR(64),
    LMName VARCHAR(255),
    PRIMARY KEY (StatNameID, SiteID)
) ENGINE=InnoDB
GO

-- The runs of the database jobs that the application server starts in place of SQL Server Agent
-- (SQLServerAgentReplacement -> iss_DBJob_Run): one row a run, with its outcome
CREATE TABLE DBJobHistory (
    DBJobHistoryID INT NOT NULL AUTO_INCREMENT,
    JobName VARCHAR(255) NOT NULL,
    RunStart DATETIME(3) NOT NULL,
    RunEnd DATETIME(3),
    Outcome VARCHAR(32),
    Message VARCHAR(4000),
    PRIMARY KEY (DBJobHistoryID),
    KEY IX_DBJobHistory_Job (JobName, RunStart)
) ENGINE=InnoDB
GO
-- The size of each table of the database, taken by the hourly and nightly DBServerInfo jobs
CREATE TABLE DBSITableSize (
    SnapshotTime DATETIME(3) NOT NULL,
    TableName VARCHAR(255) NOT NULL,
    TableRows BIGINT,
    DataKB BIGINT,
    IndexKB BIGINT,
    Nightly BIT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (SnapshotTime, TableName)
) ENGINE=InnoDB
GO
-- The health values of the components that the database itself measures (iss_Health_Update_DB), read by the
-- system health checks (iss_Health_Get): a check key with two numbers, a time and a text
CREATE TABLE ComponentHealth (
    ComponentID INT NOT NULL,
    CheckKey VARCHAR(255) NOT NULL,
    Value1 INT,
    Value2 INT,
    CheckTime DATETIME(3),
    StringValue VARCHAR(4000),
    PRIMARY KEY (ComponentID, CheckKey)
) ENGINE=InnoDB
GO

-- Ticketing: the options, the ticketing providers, the tickets, the responses (e-mails) sent on them and the
-- auto-ticketing rules of the groups (db.TicketingHandler)
CREATE TABLE TicketingConfig (
    OptionName VARCHAR(255) NOT NULL,
    ParamDesc VARCHAR(1024),
    ParamValue VARCHAR(4000),
    DefaultValue VARCHAR(4000),
    IsEmailResponse BIT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (OptionName)
) ENGINE=InnoDB
GO
CREATE TABLE TicketingProvider (
    ProviderID INT NOT NULL AUTO_INCREMENT,
    Name VARCHAR(255) NOT NULL,
    Description VARCHAR(1024),
    ClassName VARCHAR(1024),
    Active BIT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (ProviderID)
) ENGINE=InnoDB
GO
CREATE TABLE TicketingPriority (
    PriorityID INT NOT NULL AUTO_INCREMENT,
    Name VARCHAR(255) NOT NULL,
    Description VARCHAR(1024),
    Stock BIT(1) NOT NULL DEFAULT 0,
    MaxLatency INT,
    Active BIT(1) NOT NULL DEFAULT 1,
    PRIMARY KEY (PriorityID)
) ENGINE=InnoDB
GO
CREATE TABLE TicketingStatus (
    StatusID INT NOT NULL AUTO_INCREMENT,
    Name VARCHAR(255) NOT NULL,
    Description VARCHAR(1024),
    Stock BIT(1) NOT NULL DEFAULT 0,
    Resolved BIT(1) NOT NULL DEFAULT 0,
    Purgeable BIT(1) NOT NULL DEFAULT 0,
    Active BIT(1) NOT NULL DEFAULT 1,
    Working BIT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (StatusID)
) ENGINE=InnoDB
GO
CREATE TABLE Ticket (
    TicketID INT NOT NULL AUTO_INCREMENT,
    RevisionID INT NOT NULL DEFAULT 1,
    CreatorID INT,
    CreationTime DATETIME(3),
    RevisionAuthorID INT,
    RevisionTime DATETIME(3),
    AssignedUserID INT,
    PriorityID INT,
    StatusID INT,
    DueDate DATETIME(3),
    Synopsis VARCHAR(1024),
    Actions LONGTEXT,
    CustomCategoryID INT,
    GroupID INT,
    ProviderID INT NOT NULL DEFAULT 1,
    ForeignID VARCHAR(255),
    AutoTicketRuleName VARCHAR(255),
    HandedOn BIT(1) NOT NULL DEFAULT 1,
    Deleted BIT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (TicketID),
    KEY IX_Ticket_Group (GroupID)
) ENGINE=InnoDB
GO
CREATE TABLE TicketingResponse (
    TicketID INT NOT NULL,
    OptionName VARCHAR(255) NOT NULL,
    DueDate DATETIME(3),
    ActionDate DATETIME(3),
    Details LONGTEXT,
    Results LONGTEXT,
    Status INT NOT NULL DEFAULT 0,
    FailureCount INT NOT NULL DEFAULT 0,
    VerifiedSuccessCount INT NOT NULL DEFAULT 0,
    VerifiedFailureCount INT NOT NULL DEFAULT 0,
    PRIMARY KEY (TicketID, OptionName)
) ENGINE=InnoDB
GO
CREATE TABLE AutoTicketRule (
    GroupID INT NOT NULL,
    RuleName VARCHAR(255) NOT NULL,
    Enabled INT NOT NULL DEFAULT 1,
    RuleOrder INT NOT NULL DEFAULT 0,
    VulnCriticality VARCHAR(1024),
    AssetSeverity VARCHAR(1024),
    AssetFunctionality VARCHAR(1024),
    OSDesc VARCHAR(1024),
    CvssScore INT,
    CvssScoreCo VARCHAR(32),
    TicketPriorityDesc VARCHAR(255),
    UseAssetOwner INT NOT NULL DEFAULT 0,
    TicketOwner VARCHAR(255),
    GroupByAsset INT NOT NULL DEFAULT 0,
    PRIMARY KEY (GroupID, RuleName)
) ENGINE=InnoDB
GO
-- The ticket categories that the administrator defines and their custom fields (at most five a category: the
-- custom fields a ticket carries)
CREATE TABLE TicketingCustomCategory (
    CustomCategoryID INT NOT NULL AUTO_INCREMENT,
    Name VARCHAR(255) NOT NULL,
    Description VARCHAR(1024),
    Active BIT(1) NOT NULL DEFAULT 1,
    Stock BIT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (CustomCategoryID)
) ENGINE=InnoDB
GO
CREATE TABLE TicketingCustomField (
    CustomFieldID INT NOT NULL AUTO_INCREMENT,
    CustomCategoryID INT NOT NULL,
    Name VARCHAR(255) NOT NULL,
    Description VARCHAR(1024),
    Active BIT(1) NOT NULL DEFAULT 1,
    TabOrder INT NOT NULL DEFAULT 0,
    IsLarge BIT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (CustomFieldID),
    KEY IX_TicketingCustomField_Category (CustomCategoryID)
) ENGINE=InnoDB
GO
-- The revisions of a ticket (Ticket holds its header and its latest revision), the values of its custom fields
-- in each revision, and the hosts (with the protections chosen for them) and agents it was created for
CREATE TABLE TicketRevision (
    TicketID INT NOT NULL,
    RevisionID INT NOT NULL,
    RevisionAuthorID INT,
    RevisionTime DATETIME(3),
    AssignedUserID INT,
    PriorityID INT,
    StatusID INT,
    DueDate DATETIME(3),
    Synopsis VARCHAR(1024),
    Actions LONGTEXT,
    CustomCategoryID INT,
    PRIMARY KEY (TicketID, RevisionID)
) ENGINE=InnoDB
GO
CREATE TABLE TicketCustomFieldData (
    TicketID INT NOT NULL,
    RevisionID INT NOT NULL,
    CustomFieldID INT NOT NULL,
    FieldData LONGTEXT,
    PRIMARY KEY (TicketID, RevisionID, CustomFieldID)
) ENGINE=InnoDB
GO
CREATE TABLE TicketHost (
    TicketID INT NOT NULL,
    NetworkInterfaceID INT NOT NULL,
    Protections VARCHAR(1024),
    PRIMARY KEY (TicketID, NetworkInterfaceID),
    KEY IX_TicketHost_NIC (NetworkInterfaceID)
) ENGINE=InnoDB
GO
CREATE TABLE TicketComponent (
    TicketID INT NOT NULL,
    ComponentID INT NOT NULL,
    PRIMARY KEY (TicketID, ComponentID),
    KEY IX_TicketComponent_Component (ComponentID)
) ENGINE=InnoDB
GO

-- Event store: the events (observances) that the sensors and agents write, their lookup tables and the views over
-- them that the analysis reads (server.database.ObservanceEventDataRetriever through iss_fastobssqlbuilder, the
-- names of the ObservanceColumn rows). The events are the devices' data: the tables stay empty but for the lookup
-- rows of SeedData/Analysis.sql. ObservanceTime is GMT. SourceID and TargetID are NetworkInterfaceIDs (the hosts
-- that GroupHostLinks puts in groups), SensorID the ComponentID of the agent that saw the event.
CREATE TABLE Severity (
    SeverityID INT NOT NULL,
    SeverityDesc VARCHAR(64) NOT NULL,
    PRIMARY KEY (SeverityID)
) ENGINE=InnoDB
GO
CREATE TABLE ObservanceType (
    ObservanceType INT NOT NULL,
    ObservanceTypeDesc VARCHAR(255),
    PRIMARY KEY (ObservanceType)
) ENGINE=InnoDB
GO
-- The vulnerability statuses of the events (VulnStatus codes), read by the summary (the successful attacks 4, 8, 15),
-- the central responses (cas.server.ResponseUtil) and the analysis column "Vulnerability Status"
CREATE TABLE VulnStatus (
    VulnStatus INT NOT NULL,
    VulnStatusDesc VARCHAR(255),
    PRIMARY KEY (VulnStatus)
) ENGINE=InnoDB
GO
-- The security checks (signatures) that the events name: tag name and brief description
CREATE TABLE SecurityChecks (
    SecChkID INT NOT NULL AUTO_INCREMENT,
    TagName VARCHAR(255) NOT NULL,
    ChkBriefDesc VARCHAR(1024),
    PRIMARY KEY (SecChkID),
    KEY IX_SecurityChecks_TagName (TagName)
) ENGINE=InnoDB
GO
-- The objects (file, port, user, ...) that the events target; ObjectType is the code of ObjectTypeCellRenderer
CREATE TABLE Objects (
    ObjectID INT NOT NULL AUTO_INCREMENT,
    ObjectName VARCHAR(1024),
    ObjectType INT,
    PRIMARY KEY (ObjectID)
) ENGINE=InnoDB
GO
-- The names of the codes that the central responses (cas.CASProcessor, cas.server.ResponseUtil) put in the text of a
-- response for the event's ObjectType, AlertType and ProductID; a code without a row is shown as the number
CREATE TABLE ObjectType (
    ObjectType INT NOT NULL,
    ObjectTypeDesc VARCHAR(255),
    PRIMARY KEY (ObjectType)
) ENGINE=InnoDB
GO
CREATE TABLE AlertType (
    AlertTypeId INT NOT NULL,
    AlertTypeName VARCHAR(255),
    Description VARCHAR(1024),
    PRIMARY KEY (AlertTypeId)
) ENGINE=InnoDB
GO
CREATE TABLE Products (
    ProductId INT NOT NULL,
    ProdName VARCHAR(255),
    PRIMARY KEY (ProductId)
) ENGINE=InnoDB
GO
CREATE TABLE EventUser (
    EventUserID INT NOT NULL AUTO_INCREMENT,
    UserName VARCHAR(255),
    PRIMARY KEY (EventUserID)
) ENGINE=InnoDB
GO
CREATE TABLE VLAN (
    VLANID INT NOT NULL AUTO_INCREMENT,
    VLAN VARCHAR(255),
    PRIMARY KEY (VLANID)
) ENGINE=InnoDB
GO
CREATE TABLE VirtualSensor (
    VirtualSensorID INT NOT NULL AUTO_INCREMENT,
    VirtualSensorName VARCHAR(255),
    PRIMARY KEY (VirtualSensorID)
) ENGINE=InnoDB
GO
CREATE TABLE SensorInterface (
    SensorInterfaceID INT NOT NULL AUTO_INCREMENT,
    SensorInterfaceName VARCHAR(255),
    PRIMARY KEY (SensorInterfaceID)
) ENGINE=InnoDB
GO
CREATE TABLE Observances (
    ObservanceID BIGINT NOT NULL AUTO_INCREMENT,
    ObservanceType INT NOT NULL,
    ObservanceTime DATETIME(3) NOT NULL,
    SensorID INT,
    SensorInterfaceID INT,
    SourceID INT,
    TargetID INT,
    TargetPortNbr INT,
    ObjectID INT,
    SecChkID INT,
    SeverityID INT NOT NULL,
    VulnStatus INT,
    LastVulnStatus INT,
    EventUserID INT,
    VLANID INT,
    VirtualSensorID INT,
    ObservanceCount INT NOT NULL DEFAULT 1,
    ClearedCount INT NOT NULL DEFAULT 0,
    PRIMARY KEY (ObservanceID),
    KEY IX_Observances_Time (ObservanceTime),
    KEY IX_Observances_Source (SourceID),
    KEY IX_Observances_Target (TargetID),
    KEY IX_Observances_Sensor (SensorID),
    KEY IX_Observances_SecChk (SecChkID)
) ENGINE=InnoDB
GO
-- The CVSS scores of the vulnerability events, in tenths (75 is 7.5), as the analysis shows them and its filters give them
CREATE TABLE ObservanceCVSS (
    ObservanceID BIGINT NOT NULL,
    CVSSBase INT,
    CVSSTemporal INT,
    CVSSScore INT,
    PRIMARY KEY (ObservanceID)
) ENGINE=InnoDB
GO
-- The raw events (sensor data) behind an observance, with their attribute/value pairs (the event details)
CREATE TABLE SensorData (
    SensorDataID BIGINT NOT NULL AUTO_INCREMENT,
    ObservanceID BIGINT NOT NULL,
    SensorDataTime DATETIME(3) NOT NULL,
    SourcePort INT,
    ClearedFlag TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (SensorDataID),
    KEY IX_SensorData_Observance (ObservanceID),
    KEY IX_SensorData_Time (SensorDataTime)
) ENGINE=InnoDB
GO
CREATE TABLE SensorDataAVP (
    SensorDataID BIGINT NOT NULL,
    AttributeName VARCHAR(255) NOT NULL,
    AttributeValue VARCHAR(4000),
    AttributeData LONGBLOB,
    PRIMARY KEY (SensorDataID, AttributeName)
) ENGINE=InnoDB
GO
-- The site filters (server.database.SiteFilterHandler): exceptions (SiteFilterType 1), incidents (2) and attack
-- patterns (3), each matching the events of its time range, source and target address ranges (IPv4 numbers, or
-- IPv6 texts), tag name and target object name patterns (LIKE) and observance type
CREATE TABLE SiteFilter (
    SiteFilterID INT NOT NULL AUTO_INCREMENT,
    SiteFilterType INT NOT NULL,
    SiteFilterStartDate DATETIME(3),
    SiteFilterEndDate DATETIME(3),
    SiteFilterName VARCHAR(255) NOT NULL,
    SiteFilterDesc VARCHAR(1024),
    CreatedBy VARCHAR(255),
    BeginSrcAddress DECIMAL(39,0),
    EndSrcAddress DECIMAL(39,0),
    BeginDestAddress DECIMAL(39,0),
    EndDestAddress DECIMAL(39,0),
    TagNameLike VARCHAR(255),
    TargetObjectNameLike VARCHAR(1024),
    FusionIgnore TINYINT NOT NULL DEFAULT 0,
    ObservanceTypeID INT,
    BeginSrcIPv6 VARCHAR(47),
    EndSrcIPv6 VARCHAR(47),
    BeginDestIPv6 VARCHAR(47),
    EndDestIPv6 VARCHAR(47),
    SourceCIDR VARCHAR(64),
    TargetCIDR VARCHAR(64),
    PRIMARY KEY (SiteFilterID)
) ENGINE=InnoDB
GO
-- The hosts of the events as the analysis names their columns: the source and target network interfaces, and the
-- agent (sensor) with the network interface it runs on. IPAddress is the IPv4 number; IPv6High/IPv6Low the halves
-- of an IPv6 address.
CREATE VIEW SourceHost AS
    SELECT n.NetworkInterfaceID AS SourceID, n.IPV4Nbr AS SourceIPAddress, n.IPv6High, n.IPv6Low,
           d.DNSName AS SourceDNSName, a.Hostname AS SourceNBName, a.OSName AS SourceOSName
        FROM NetworkInterface n
        LEFT JOIN DNS d ON d.DNSID = n.DNSID
        LEFT JOIN Asset a ON a.AssetID = n.AssetID
GO
CREATE VIEW TargetHost AS
    SELECT n.NetworkInterfaceID AS TargetID, n.IPV4Nbr AS TargetIPAddress, n.IPv6High, n.IPv6Low,
           d.DNSName AS TargetDNSName, a.Hostname AS TargetNBName, a.OSName AS TargetOSName
        FROM NetworkInterface n
        LEFT JOIN DNS d ON d.DNSID = n.DNSID
        LEFT JOIN Asset a ON a.AssetID = n.AssetID
GO
CREATE VIEW SensorHost AS
    SELECT c.ComponentID AS SensorID, c.sensorName AS SensorName, c.NetworkInterfaceID,
           n.IPV4Nbr AS SensorIPAddress, n.IPv6High, n.IPv6Low,
           d.DNSName AS SensorDNSName, a.Hostname AS SensorNBName, a.OSName AS SensorOSName
        FROM Component c
        LEFT JOIN NetworkInterface n ON n.NetworkInterfaceID = c.NetworkInterfaceID
        LEFT JOIN DNS d ON d.DNSID = n.DNSID
        LEFT JOIN Asset a ON a.AssetID = n.AssetID
GO
CREATE VIEW ObjectView AS
    SELECT ObjectID, ObjectName, ObjectType FROM Objects
GO
-- Each event with the site filter that matches it (SiteFilterType E exception, I incident, A attack pattern), or
-- with an empty SiteFilterType when none does (uncategorized)
CREATE VIEW ObservanceSiteFiltersView AS
    SELECT o.ObservanceID,
           CASE sf.SiteFilterType WHEN 1 THEN 'E' WHEN 2 THEN 'I' WHEN 3 THEN 'A' ELSE '' END AS SiteFilterType,
           sf.SiteFilterID, sf.SiteFilterName, sf.SiteFilterDesc, sf.CreatedBy
        FROM Observances o
        LEFT JOIN SecurityChecks sc ON sc.SecChkID = o.SecChkID
        LEFT JOIN Objects ob ON ob.ObjectID = o.ObjectID
        LEFT JOIN NetworkInterface src ON src.NetworkInterfaceID = o.SourceID
        LEFT JOIN NetworkInterface dst ON dst.NetworkInterfaceID = o.TargetID
        LEFT JOIN SiteFilter sf
            ON (sf.SiteFilterStartDate IS NULL OR o.ObservanceTime >= sf.SiteFilterStartDate)
           AND (sf.SiteFilterEndDate IS NULL OR o.ObservanceTime <= sf.SiteFilterEndDate)
           AND (sf.BeginSrcAddress IS NULL OR src.IPV4Nbr BETWEEN sf.BeginSrcAddress AND COALESCE(sf.EndSrcAddress, sf.BeginSrcAddress))
           AND (sf.BeginDestAddress IS NULL OR dst.IPV4Nbr BETWEEN sf.BeginDestAddress AND COALESCE(sf.EndDestAddress, sf.BeginDestAddress))
           AND (sf.TagNameLike IS NULL OR sc.TagName LIKE sf.TagNameLike)
           AND (sf.TargetObjectNameLike IS NULL OR ob.ObjectName LIKE sf.TargetObjectNameLike)
           AND (sf.ObservanceTypeID IS NULL OR o.ObservanceType = sf.ObservanceTypeID)
GO

-- Agent licensing: the desktop agent licence keys (db.LicenseDAO.addDesktopAgentLicense,
-- getAllDesktopLicenses), with the replacement licence and description the console sets and the agents counted on them
CREATE TABLE DesktopLicense (
    DesktopLicenseID INT NOT NULL AUTO_INCREMENT,
    Name VARCHAR(255),
    Features VARCHAR(1024),
    DeviceCount INT,
    MaintDate VARCHAR(64),
    ExpDate VARCHAR(64),
    FeatureDesc VARCHAR(1024),
    State INT,
    StateDesc VARCHAR(1024),
    LicType INT NOT NULL DEFAULT 1,
    KeyString LONGTEXT,
    ReplacementID INT,
    Description VARCHAR(1024),
    AgentCount INT NOT NULL DEFAULT 0,
    PRIMARY KEY (DesktopLicenseID)
) ENGINE=InnoDB
GO
-- Assets: the auto-grouping state of a host (db.UngroupedHostsDAO.UpdateUngrouped: status code,
-- details and time of the last auto-grouping run that looked at it, read back by iss_GetHostList), the time a
-- group's auto-grouping rule last changed (db.GroupRuleDAO), the named software instances of a role on a host
-- (db.SoftwareInstanceDAO; HostID is a NetworkInterfaceID) and the sites whose settings Iss_UpdateSiteBySiteID
-- changes (SiteRangeHandler.UpdateManageHeartBeatPolicy: the Active Directory heartbeat policy of a site).
ALTER TABLE NetworkInterface
    ADD COLUMN IF NOT EXISTS AutoGroupStatus INT,
    ADD COLUMN IF NOT EXISTS AutoGroupDetails VARCHAR(1024),
    ADD COLUMN IF NOT EXISTS AutoGroupTime DATETIME(3)
GO
ALTER TABLE GroupRules
    ADD COLUMN IF NOT EXISTS DateLastMod DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
GO
CREATE TABLE SoftwareInstance (
    HostID INT NOT NULL,
    RoleID INT NOT NULL,
    Name VARCHAR(255) NOT NULL,
    PRIMARY KEY (HostID, RoleID, Name)
) ENGINE=InnoDB
GO
CREATE TABLE Site (
    SiteID INT NOT NULL,
    SiteName VARCHAR(255),
    SiteDesc VARCHAR(1024),
    IPLookup VARCHAR(255),
    DNSLookup VARCHAR(255),
    IPOrDNS VARCHAR(255),
    Port INT,
    LastLoadTime VARCHAR(255),
    GUID VARCHAR(255),
    WithADGroup INT NOT NULL DEFAULT 0,
    PRIMARY KEY (SiteID)
) ENGINE=InnoDB
GO
-- The site under the names that the sensor controller (DeploymentManager.loadSiteInfo: IpAddress) and the failover
-- export (FO_ExportJob.createSiteInfo: name) read
CREATE VIEW Sites AS
    SELECT SiteID, SiteName AS name, IPLookup AS IpAddress FROM Site
GO
-- Event details and database maintenance: the purge settings of the server properties (the values
-- set; RSDBOptions gives each setting with its default where none is set: the days the events and the raw events
-- behind them are kept) and the purges of events (PurgeType O) and raw events (S) scheduled from the console, each
-- of the events before BeforeTime, due at ScheduleTime (GMT), run by iss_AutoPurge
CREATE TABLE RSDBOption (
    OptionName VARCHAR(64) NOT NULL,
    OptionValue VARCHAR(255),
    ModifiedBy VARCHAR(255),
    ModifiedTime DATETIME(3),
    PRIMARY KEY (OptionName)
) ENGINE=InnoDB
GO
CREATE VIEW RSDBOptions AS
    SELECT d.OptionName, COALESCE(o.OptionValue, d.DefaultValue) AS OptionValue
        FROM (SELECT 'EventRetentionDays' AS OptionName, '90' AS DefaultValue
              UNION ALL SELECT 'EventDetailRetentionDays', '30') d
        LEFT JOIN RSDBOption o ON o.OptionName = d.OptionName
GO
CREATE TABLE PurgeSchedule (
    PurgeScheduleID INT NOT NULL AUTO_INCREMENT,
    PurgeType CHAR(1) NOT NULL,
    ScheduleTime DATETIME(3) NOT NULL,
    BeforeTime DATETIME(3) NOT NULL,
    PRIMARY KEY (PurgeScheduleID)
) ENGINE=InnoDB
GO
-- The raw events (sensor data) that a ticket was created for, from the Analysis view
CREATE TABLE TicketSensorData (
    TicketID INT NOT NULL,
    SensorDataID BIGINT NOT NULL,
    PRIMARY KEY (TicketID, SensorDataID),
    KEY IX_TicketSensorData_SensorData (SensorDataID)
) ENGINE=InnoDB
GO
-- Command jobs and components (the console's Agents view, the command-job list, legacy policies and responses):
-- the updates that this site knows of (server.database.UpdatesHandler, VersionBroker): an update's tag and type,
-- the version it brings (major, minor, year/point release, build) and how it is run (command line, file).
CREATE TABLE Updates (
    UpdateTag VARCHAR(255) NOT NULL,
    UpdateType INT,
    MajorVersion INT,
    MinorVersion INT,
    YearPointRelease INT,
    BuildNumber INT,
    UpdateCmdLine VARCHAR(1024),
    UpdateFile VARCHAR(1024),
    PRIMARY KEY (UpdateTag)
) ENGINE=InnoDB
GO
-- Protection checks (risk index), application scan parameters and desktop version files: the security check tag
-- names that count for the risk index, by type ('S' from the risk index file or download, others set by the console
-- for the groups' protection checks); the parameters that an application scan found not vulnerable, by policy list
-- category; the desktop agent versions of a sensor type (role) with their readme.
CREATE TABLE ProtectionChecks (
    TagName VARCHAR(255) NOT NULL,
    CheckType CHAR(1) NOT NULL,
    PRIMARY KEY (CheckType, TagName)
) ENGINE=InnoDB
GO
CREATE TABLE AppScanParameter (
    CategoryName VARCHAR(255) NOT NULL,
    ParameterName VARCHAR(1024) NOT NULL,
    KEY IX_AppScanParameter_Category (CategoryName)
) ENGINE=InnoDB
GO
CREATE TABLE DesktopVersionFile (
    RoleID INT NOT NULL,
    Version VARCHAR(255) NOT NULL,
    Readme LONGBLOB,
    PRIMARY KEY (RoleID, Version)
) ENGINE=InnoDB
GO
-- The Summary view's system health, agent health events and the reports' data: the audited actions (the ids of
-- audit.AuditConstant, stored as AuditTrail.AuditEventCMDID) with their names and the group each is set in, and the
-- categories of the vulnerability statuses.
CREATE TABLE AuditEvent (
    AuditEventCMDID INT NOT NULL,
    AuditEventName VARCHAR(255) NOT NULL,
    AuditEventGroup VARCHAR(255) NOT NULL,
    PRIMARY KEY (AuditEventCMDID)
) ENGINE=InnoDB
GO
INSERT INTO AuditEvent (AuditEventCMDID, AuditEventName, AuditEventGroup) VALUES
    (3, 'App Server Start', 'General'),
    (4, 'App Server Stop', 'General'),
    (101, 'Login', 'General'),
    (102, 'Logout', 'General'),
    (103, 'Web Login', 'General'),
    (104, 'Web Logout', 'General'),
    (105, 'Auditsettingsupdate', 'General'),
    (106, 'Update Global Permissions', 'General'),
    (108, 'Manage Ungrouped', 'General'),
    (109, 'Manage Failover', 'General'),
    (110, 'Delete User', 'General'),
    (111, 'Denied Permissions', 'General'),
    (401, 'Add Agent', 'Agent'),
    (402, 'Delete Agent', 'Agent'),
    (430, 'Force Refresh', 'Agent'),
    (403, 'Start Agent', 'Agent'),
    (404, 'Stop Agent', 'Agent'),
    (708, 'Pause', 'Agent'),
    (709, 'Resume', 'Agent'),
    (407, 'Property Update', 'Agent'),
    (408, 'Response Update', 'Agent'),
    (409, 'Policy Update', 'Agent'),
    (410, 'Policy Apply', 'Agent'),
    (423, 'Policy Remove Deploy', 'Agent'),
    (421, 'XPU Add', 'Agent'),
    (422, 'XPU Remove', 'Agent'),
    (424, 'Agent Patch Upload', 'Agent'),
    (707, 'Scan', 'Agent'),
    (520, 'Cancel Scan', 'Agent'),
    (501, 'Database Maintenance Update', 'Agent'),
    (510, 'Enable Soc', 'Agent'),
    (515, 'Disable Soc', 'Agent'),
    (301, 'Add Group', 'Group'),
    (302, 'Delete Group', 'Group'),
    (303, 'Modify Group', 'Group'),
    (312, 'Modify Policy', 'Group'),
    (314, 'Apply Policy', 'Group'),
    (315, 'Policy Remove Deploy', 'Group'),
    (313, 'Update Permissions', 'Group'),
    (107, 'Load Active Directory', 'Group'),
    (306, 'Delete Active Directory', 'Group'),
    (331, 'Add Asset', 'Asset'),
    (332, 'Delete Asset', 'Asset'),
    (333, 'Modify Asset', 'Asset'),
    (411, 'Add Policy', 'Policy'),
    (412, 'Modify Policy', 'Policy'),
    (413, 'Delete Policy', 'Policy'),
    (414, 'Add Response', 'Policy'),
    (415, 'Modify Response', 'Policy'),
    (416, 'Delete Response', 'Policy'),
    (417, 'Manage Session Properties', 'Policy'),
    (418, 'Repository Manage Global App List', 'Policy'),
    (419, 'Repository Manage Am Global Actions', 'Policy'),
    (420, 'Manage Global Response', 'Policy'),
    (440, 'Update Shared Object Policy', 'Policy'),
    (450, 'Add Repository', 'Policy'),
    (451, 'Policy Repository Update', 'Policy'),
    (452, 'Delete Repository', 'Policy'),
    (453, 'Policy Repository Deploy', 'Policy'),
    (454, 'Policy Repository Import', 'Policy'),
    (455, 'Merge Repository', 'Policy'),
    (456, 'Add Policy Version', 'Policy'),
    (457, 'Delete Policy Version', 'Policy'),
    (458, 'Policy Update', 'Policy'),
    (459, 'Policy Apply', 'Policy'),
    (460, 'Permission', 'Policy'),
    (461, 'Scanner Known Account', 'Policy'),
    (603, 'Add User Group', 'User Group'),
    (604, 'Delete User Group', 'User Group'),
    (605, 'Modify User Group', 'User Group'),
    (606, 'Add User Group Member', 'User Group'),
    (607, 'Delete User Group Member', 'User Group'),
    (721, 'License Add', 'License'),
    (722, 'License Delete', 'License'),
    (740, 'Onetrust Token Add', 'OneTrust'),
    (741, 'Onetrust Token Delete', 'OneTrust'),
    (742, 'Onetrust Token Update', 'OneTrust'),
    (743, 'Onetrust Tokens Import', 'OneTrust'),
    (744, 'Onetrust Tokens Export', 'OneTrust'),
    (745, 'Onetrust Entitlement Automatic Download Flag Set', 'OneTrust'),
    (746, 'Onetrust Entitlement Automatic Download Interval Set', 'OneTrust'),
    (747, 'Onetrust Entitlement Import', 'OneTrust'),
    (748, 'Onetrust Entitlement Export', 'OneTrust'),
    (749, 'Onetrust Entitlement Automatic Document Update', 'OneTrust'),
    (750, 'Ondemand Services Login', 'OneTrust'),
    (900, 'Export data.', 'Analysis'),
    (901, 'Clear Events', 'Analysis'),
    (902, 'Incident Exception', 'Analysis'),
    (903, 'Report', 'Analysis'),
    (904, 'Schedule', 'Analysis'),
    (905, 'Saveview', 'Analysis'),
    (906, 'Block Right Click', 'Analysis'),
    (950, 'Report Add', 'Report'),
    (951, 'Report Schedule', 'Report'),
    (952, 'Report View', 'Report'),
    (953, 'Report Delete', 'Report'),
    (954, 'Report Run', 'Report'),
    (955, 'Report Import', 'Report'),
    (956, 'Report Template Delete', 'Report'),
    (957, 'Report Schedule Delete', 'Report'),
    (958, 'Report Permission Update', 'Report'),
    (960, 'Add Ticket', 'Ticket'),
    (961, 'Modify Ticket', 'Ticket'),
    (963, 'Ticket Admin', 'Ticket'),
    (1020, 'Rule Add', 'Ticket Rule'),
    (1021, 'Rule Edit', 'Ticket Rule'),
    (1022, 'Rule Delete', 'Ticket Rule'),
    (970, 'Notification Delete', 'Notification'),
    (971, 'Notification Config Email', 'Notification'),
    (980, 'Config Threshold', 'Health'),
    (981, 'Ignore Health Check', 'Health'),
    (982, 'Enable Health Check', 'Health')
GO
CREATE TABLE VulnStatusCategory (
    VulnStatusCategoryID INT NOT NULL,
    VulnStatusCategoryDesc VARCHAR(255),
    PRIMARY KEY (VulnStatusCategoryID)
) ENGINE=InnoDB
GO
ALTER TABLE VulnStatus ADD COLUMN VulnStatusCategoryID INT
GO
