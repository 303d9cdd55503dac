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

-- Groups (the group tree), their auto-grouping rules, and the host links of their network interfaces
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

-- Binary data (policy documents, reports, files) and namespaces
CREATE TABLE BinaryData (
    binaryDataId INT NOT NULL AUTO_INCREMENT,
    binaryDataType INT NOT NULL DEFAULT 0,
    checksum INT,
    value LONGBLOB NOT NULL,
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
CREATE TABLE DatabaseConfiguration (
    DatabaseConfigurationID INT NOT NULL AUTO_INCREMENT,
    SQLAgentStatus VARCHAR(255) NOT NULL,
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
