/*
 * Persistent agent record mapped to the Component table, also used as a table row, a sort key, a
 * clone source and an Externalizable transfer object. Public accessors route each managed field
 * through an attached OpenJPA StateManager by its index in the alphabetical pcFieldNames table,
 * and read or write the fields directly when none is attached. Role, health state, delivered
 * policies and similar members stay outside persistence and travel only in the unmanaged part of
 * the external form. Display helpers derive status and version labels from these fields and the
 * role's device descriptor, while policy helpers filter the policy repository by document type.
 */
package net.talvomex.rssp.entity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.swing.Icon;

import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.document.VersionNotSupportedException;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OnDemandStatus;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyRepositoryImpl;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.health.SensorHealthCheckInfo;
import net.talvomex.rssp.server.health.io.XMLHealthCheckThresholdPersistenceReader;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.utils.Pair;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.persistence.FetchAttribute;
import org.apache.openjpa.persistence.FetchGroup;
import org.apache.openjpa.persistence.FetchGroups;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

/**
 * Mapped to the Component table with the OpenJPA data cache turned off. The permissions fetch
 * group adds the nic relation, so queries using that group also load the network interface that
 * the permission checks below read first.
 */
@Entity
@Table(name = "Component")
@FetchGroups({ @FetchGroup(name = "permissions", attributes = { @FetchAttribute(name = "nic") }) })
@DataCache(enabled = false)
public class SensorInfo implements Serializable, Comparable, Cloneable, TableEntity, Agent, PersistenceCapable,
    Externalizable {

  // Primary key, filled by the database identity column on insert; until then it holds
  // ComponentConstants.INVALID_COMPONENT_ID. getComponentId reads this field directly, while getId
  // first reports the access to the state manager at index 6.
  private Integer id = ComponentConstants.INVALID_COMPONENT_ID;

  private String modelDescription = "";
  private String stateDescription = "";

  private Integer eventCollectorCompId;

  // Not a managed field: it is absent from pcFieldNames, so no column stores it, but
  // pcWriteUnmanaged and pcReadUnmanaged carry it through the external form as a primitive int.
  private int eventCollectorHostId;
  private Integer lastPushedPolicyId;
  private Integer lastResponseId;
  private Integer propertyId;


  // Bit set tested with OptionFlag.notManaged before anything else in getDisplayStatus. As a
  // primitive int it uses the int variants of the state manager calls at index 17, and
  // pcClearFields resets it to 0.
  private int optionFlag = 0;
  private String xpuStateDescription = null;
  private Integer xpuStatus = ComponentConstants.XPU_STATUS_UNKNOWN;

  // Status code whose label comes from ComponentConstants.getSensorStatusString; it starts as
  // STATUS_UNKNOWN. getDisplayStatus unboxes it once it reaches the active or idle check, so it
  // must not be null there.
  private Integer status = new Integer(ComponentConstants.STATUS_UNKNOWN);

  // Not a managed field; it travels only in the unmanaged external form, written last by
  // pcWriteUnmanaged and read last by pcReadUnmanaged. The sandbox policy helpers further down
  // work on the agent repository, not on this set.
  private Set<net.talvomex.rssp.entity.policy.Policy> sandboxEntries = new HashSet<net.talvomex.rssp.entity.policy.Policy>();

  // Managed field at index 20 starting at 0; pcClearFields sets it to null, so a cleared instance
  // can report a null priority.
  private Integer priority = 0;
  // Transient and not written by pcWriteUnmanaged, so it does not survive serialization; getIcon
  // asks the sensor type instead of using it.
  private transient Icon roleIcon;
  // Foreign key of the role, stored in the RoleID column at index 23. Setting it while role is
  // still null also resolves the role through ServerSideRoleManager (see pcsetRoleId), which keeps
  // the id and the role object in step when an agent is loaded.
  private Integer roleId;

  // Every managed getter has this shape: with no state manager (a new or plainly deserialized
  // instance) it reads the field directly; otherwise accessingField lets OpenJPA load the value
  // first. The number added to pcInheritedFieldCount is the field's position in pcFieldNames, here
  // 23 for roleId, and must stay in step with that table.
  @Column(name = "RoleID")
  public Integer getRoleId() {
    if (pcStateManager == null) {
      return pcgetRoleId();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 23);
    return pcgetRoleId();
  }

  // Managed setters hand the old and the new value to the state manager so it can track the
  // change; without a manager the value goes straight to pcsetRoleId, which may also resolve the
  // role.
  public void setRoleId(Integer roleId) {
    if (pcStateManager == null) {
      pcsetRoleId(roleId);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 23, pcgetRoleId(), roleId, 0);
  }

  // Keeps roleId consistent with role: setRoleId is called only when the role's id differs, so
  // roleId 7 with a role whose id is 7 causes no state manager write. A null role replaces only
  // the role object and leaves roleId unchanged. Because role is already set when the nested
  // pcsetRoleId runs, that call does not look the role up again.
  public void setRole(Role role) {
    this.role = role;
    if (role != null && !(new Integer(role.getId())).equals(getRoleId())) {
      setRoleId(role.getId());
    }
  }

  // The role itself is not persisted; it comes from the constructors, init, setRole, the unmanaged
  // external form, or the lookup in pcsetRoleId when only the id is known.
  @Transient
  public Role getRole() {
    return role;
  }


  // Returns null when the sensor type has no device descriptor for the current version; otherwise
  // bundles sensor type, version and the mode key the descriptor derives from modelDescription.
  // isConfiguredBy, getTypeMementos and getVisibleSandboxedPolicies call methods on the result
  // without a null check, so they need that descriptor to exist.
  @Transient
  public AgentVersionAndMode getAgentVersionAndMode() {
    DeviceDescriptor deviceDescriptor = getDeviceDescriptor();
    if (deviceDescriptor == null) {
      return null;
    }
    return new AgentVersionAndMode(getSensorType(), version, deviceDescriptor.getModeKeyForSensorModel(modelDescription));
  }



  // Health state kept only in memory and in the unmanaged external form; it starts as Unclassified
  // and init copies it.
  private HealthStatusState healthStatusState = HealthStatusState.Unclassified;



  @Transient
  public HealthStatusState getHealthStatus() {
    return healthStatusState;
  }

  public void setHealthStatus(HealthStatusState healthStatusState) {
    this.healthStatusState = healthStatusState;
  }

  /**
   * Current and maximum performance level of the agent, 0 while unknown.
   */
  private int currentPerformance = 0;
  // Neither performance value is a managed field nor part of the external form, so both are 0
  // again after a database load or deserialization, and init does not copy them.
  private int maxPerformance = 0;

  @Transient
  public int getCurrentPerformance() {
    return currentPerformance;
  }

  public void setCurrentPerformance(int currentPerformance) {
    this.currentPerformance = currentPerformance;
  }

  @Transient
  public int getMaxPerformance() {
    return maxPerformance;
  }

  public void setMaxPerformance(int maxPerformance) {
    this.maxPerformance = maxPerformance;
  }

  // Starts from the sensor type's health check info and overlays the thresholds stored for this
  // agent's id in the threshold persistence file. If that read fails with
  // PersistenceViewTranslationException, the type's info is returned without thresholds from this
  // call. The object returned is the one the sensor type handed out and is changed in place;
  // synchronized orders concurrent callers on this agent only.
  public synchronized SensorHealthCheckInfo getHealthCheckInfo() {
    SensorHealthCheckInfo sensorCheckHealthInfo = getSensorType().getHealthCheckInfo();
    try {
      XMLHealthCheckThresholdPersistenceReader reader = new XMLHealthCheckThresholdPersistenceReader(
          "Agent Thresholds Persistence.xml");
      Map<String, HealthCheckThreshold> currentThresholdSettings = reader.readThresholdsFromPersistance(getId());
      sensorCheckHealthInfo.setCurrentThresholdSettings(currentThresholdSettings);
    } catch (PersistenceViewTranslationException e) { /* nothing to do */
    }
    return sensorCheckHealthInfo;
  }

  // Agent name at index 26; equals and hashCode use it together with id and GUID, and the cached
  // full software name is built from it.
  private String sensorName;

  public String getSensorName() {
    if (pcStateManager == null) {
      return pcgetSensorName();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 26);
    return pcgetSensorName();
  }

  public void setSensorName(String sensorName) {
    if (pcStateManager == null) {
      pcsetSensorName(sensorName);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 26, pcgetSensorName(), sensorName, 0);
  }

  // Backs two managed indices: 25 (sensorGuid) and 5 (guid), since pcgetGuid and pcsetGuid also
  // read and write this field, so getGuid and getSensorGuid return the same value.
  private String sensorGuid;

  @Column(name = "GUID")
  public String getSensorGuid() {
    if (pcStateManager == null) {
      return pcgetSensorGuid();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 25);
    return pcgetSensorGuid();
  }

  public void setSensorGuid(String guid) {
    if (pcStateManager == null) {
      pcsetSensorGuid(guid);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 25, pcgetSensorGuid(), guid, 0);
  }

  private Role role;

  // No-argument constructor used by JPA, by clone and by the PCRegistry prototype; every field
  // keeps its declared initial value, including a new PolicyRepositoryImpl bound to this instance.
  public SensorInfo() {
  }

  // Builds an agent from a sensor type; setRole also sets roleId from the type's id. The other
  // fields are assigned directly, and no state manager is attached at construction.
  public SensorInfo(Sensor sensorType, NetworkInterface nic, String sensorName, String modelDescription, String version) {
    this.setRole(sensorType);
    this.sensorName = sensorName;
    this.nic = nic;
    this.modelDescription = modelDescription;
    this.version = version;
  }

  // Rejects roles that are not valid software roles with an UnsupportedRoleException carrying the
  // role itself and a localized message built from the key
  // SoftwareInstance.UnsupportedConstructionRole and the role's class name. A null role throws
  // NullPointerException at the first check.
  public SensorInfo(Role role, String componentName, int componentId) throws UnsupportedRoleException {
    // Throw an exception if not valid software role
    if (!role.isValidSoftwareRole()) {
      Object[] args = new Object[]{role.getClass().getName()};
      LocalizedMessage msg = new LocalizedMessage("SoftwareInstance.UnsupportedConstructionRole", args);
      UnsupportedRoleException ure = new UnsupportedRoleException(msg);
      ure.setUnsupportedRole(role);
      throw ure;
    }
    this.setRole(role);
    this.sensorName = componentName;
    this.id = componentId;
  }


  // Managed relation at index 0, mapped by the repository's agent side; persisting the agent also
  // persists its repository and removing the agent removes it.
  private PolicyRepository agentRepository = new PolicyRepositoryImpl(this);

  @OneToOne(targetEntity = PolicyRepositoryImpl.class, mappedBy = "agent", cascade = { CascadeType.REMOVE,
      CascadeType.PERSIST })
  public PolicyRepository getAgentRepository() {
    if (pcStateManager == null) {
      return pcgetAgentRepository();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return pcgetAgentRepository();
  }

  public void setAgentRepository(PolicyRepository agentRepository) {
    if (pcStateManager == null) {
      pcsetAgentRepository(agentRepository);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetAgentRepository(), agentRepository, 0);
  }

  // Reads name, status, event collector id and event collector status through the getters, so on a
  // managed instance it may trigger loading of those fields; null values print as "null".
  @Override
  public String toString() {
    return new String(getSensorName() + ": status = " + getStatus() + ", EC ID = " + getEventCollectorComponentId()
        + ", EC status = " + getEventCollectorStatus());
  }

  // Copies rm's state into this instance by assigning fields directly rather than through the
  // setters, so the only state manager write is the roleId one made by setRole. Not copied:
  // agentRepository, deleted, sandbox, priority, lastModifiedAt, the performance values,
  // highestPriorityTicket, deliveredPolicies, sandboxEntries and the cached full name, which keep
  // this instance's own values.
  public void init(SensorInfo rm) {
    id = rm.getComponentId();
    nic = rm.getNic();
    sensorName = rm.getSensorName();
    setRole(rm.getRole());
    sensorGuid = rm.getSensorGuid();
    version = rm.version;
    modelDescription = rm.modelDescription;
    installedXPU = rm.installedXPU;
    availableXpu = rm.availableXpu;
    policy = rm.policy;
    response = rm.response;
    stateDescription = rm.stateDescription;
    status = rm.status;
    eventCollectorHostId = rm.eventCollectorHostId;
    eventCollectorCompId = rm.eventCollectorCompId;
    lastPushedPolicyId = rm.lastPushedPolicyId;
    lastResponseId = rm.lastResponseId;
    propertyId = rm.propertyId;
    lastHeartbeat = rm.lastHeartbeat;
    policyGroupId = rm.policyGroupId;
    eventCollectorStatus = rm.eventCollectorStatus;
    if (rm.nic != null) {
      nic = rm.nic;
    }
    loggingLevel = rm.loggingLevel;
    this.optionFlag = rm.getOptionFlag();
    this.xpuStatus = rm.getXpuStatus();
    this.xpuStateDescription = rm.getXpuStateDescription();
    this.onDemandStatus = rm.getOnDemandStatus();
    this.healthStatusState = rm.getHealthStatus();
    this.lastInstalledXPUDate = rm.getLastInstalledXPUDate();
  }

  @Column(name = "OptionFlags")
  public int getOptionFlag() {
    if (pcStateManager == null) {
      return pcgetOptionFlag();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 17);
    return pcgetOptionFlag();
  }

  public void setOptionFlag(int optionFlag) {
    if (pcStateManager == null) {
      pcsetOptionFlag(optionFlag);
      return;
    }
    pcStateManager.settingIntField(this, pcInheritedFieldCount + 17, pcgetOptionFlag(), optionFlag, 0);
  }

  // Reads the status field directly, not through getStatus, and maps it to a label with
  // ComponentConstants.
  @Transient
  public String getStatusString() {
    return ComponentConstants.getSensorStatusString(status);
  }



  // Managed field at index 13; null means no level has been set, which is how every instance
  // starts.
  private Integer loggingLevel = null;

  public void setLoggingLevel(Integer level) {
    if (pcStateManager == null) {
      pcsetLoggingLevel(level);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 13, pcgetLoggingLevel(), level, 0);
  }

  public Integer getLoggingLevel() {
    if (pcStateManager == null) {
      return pcgetLoggingLevel();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 13);
    return pcgetLoggingLevel();
  }



  // Unlike getId, this does not report the access to the state manager before reading the id.
  @Transient
  public Integer getComponentId() {
    return id;
  }

  // Primary key from the database identity column; equals compares it, and pcNewObjectIdInstance
  // wraps it in an IntId.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ComponentId")
  public Integer getId() {
    if (pcStateManager == null) {
      return pcgetId();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 6);
    return pcgetId();
  }

  // Label used by the table framework; it needs a non-null nic because getBestHostName
  // dereferences getNic() directly.
  @Transient
  public String getLabel() {
    return getBestHostName();
  }

  // Joins the localized "agent" text and the id with no separator in between, so the separator
  // must come from the translation; a null id prints as "null".
  public String getTypeIdLabel() {
    return I18n.getInstance().getI18n("agent") + getId();
  }

  @Transient
  public Icon getIcon() {
    return getSensorType().getIcon();
  }

  @Transient
  public String getIconlocation() {
    return getSensorType().getIconLocation();
  }

  // Agents are usable only at agent scope; Collections.singletonList returns an immutable list.
  @Transient
  public List<UsageScope> getUsageScopes() {
    return Collections.singletonList(UsageScope.AGENT);
  }

  public void setId(Integer id) {
    if (pcStateManager == null) {
      pcsetId(id);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 6, pcgetId(), id, 0);
  }



  // Reads the nic field directly and returns null when the agent has no network interface.
  @Transient
  public Integer getHostId() {
    return nic != null ? nic.getId() : null;
  }

  // Managed field at index 29 starting empty; pcsetVersion ignores null, so loading or clearing
  // with null keeps the previous text. The device descriptor, and with it every version-and-mode
  // helper, is looked up by this value.
  private String version = "";

  public String getVersion() {
    if (pcStateManager == null) {
      return pcgetVersion();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 29);
    return pcgetVersion();
  }

  // One field behind two paths: setInstalledXPU and getInstalledXPU go through the state manager
  // at index 7 and the LastInstalledXPU column, while setInstalledXpu and getInstalledXpu read and
  // write the field directly.
  private String installedXPU = "";

  @Transient
  public String getInstalledXpu() {
    return installedXPU;
  }

  // Appends the installed XPU only when the sensor type does not already include it in its version
  // text and the XPU is a real value: null, empty, "None" in any case and "0.0" are skipped.
  // Example: version "4.5" with XPU "2.1" gives "4.5 (XPU 2.1)", while XPU "0.0" gives "4.5". The
  // role must be a Sensor or the cast fails.
  @Transient
  public String getVersionAndInstalledXpu() {
    if (!((Sensor) getRole()).isXpuIncludedInVersion()) {
      String xpu = getInstalledXpu();
      if (xpu != null && !xpu.equals("") && !xpu.equalsIgnoreCase("None") && !xpu.equals("0.0")) {
        return version + " (XPU " + xpu + ")";
      }
    }
    return version;
  }

  // Builds a new XpuStatus from the managed XPU status code and state description on each call; it
  // does not read the separate availableXpu string field.
  @Transient
  public XpuStatus getAvailableXPU() {
    return new XpuStatus(getXpuStatus(), getXpuStateDescription());
  }

  // Managed field at index 1 starting empty; pcsetAvailableXpu drops null values, so neither the
  // setter nor pcClearFields can make it null.
  private String availableXpu = "";

  public String getAvailableXpu() {
    if (pcStateManager == null) {
      return pcgetAvailableXpu();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 1);
    return pcgetAvailableXpu();
  }

  // Managed string at index 18; like availableXpu, lastHeartbeat, response and version, its pc
  // setter ignores null.
  private String policy = "";

  public String getPolicy() {
    if (pcStateManager == null) {
      return pcgetPolicy();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 18);
    return pcgetPolicy();
  }

  public Integer getLastPushedPolicyId() {
    if (pcStateManager == null) {
      return pcgetLastPushedPolicyId();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 11);
    return pcgetLastPushedPolicyId();
  }

  // Managed string at index 22, shown in table column 8; null writes are ignored by pcsetResponse.
  private String response = "";

  public String getResponse() {
    if (pcStateManager == null) {
      return pcgetResponse();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 22);
    return pcgetResponse();
  }

  @Column(name = "lastPushedResponseID")
  public Integer getLastResponseId() {
    if (pcStateManager == null) {
      return pcgetLastResponseId();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 12);
    return pcgetLastResponseId();
  }

  @Column(name = "PropertyFileID")
  public Integer getPropertyId() {
    if (pcStateManager == null) {
      return pcgetPropertyId();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 21);
    return pcgetPropertyId();
  }

  // Same column and same field as getSensorGuid, but tracked by the state manager under index 5;
  // equals compares agents through this getter.
  @Column(name = "GUID")
  public String getGuid() {
    if (pcStateManager == null) {
      return pcgetGuid();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 5);
    return pcgetGuid();
  }

  public void setGuid(String guid) {
    if (pcStateManager == null) {
      pcsetGuid(guid);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 5, pcgetGuid(), guid, 0);
  }

  // Managed Date at index 8, shown in table column 9; pcsetLastHeartbeat ignores null, so once set
  // the heartbeat cannot be cleared through the setter. After external deserialization the state
  // manager is asked to proxy it again.
  private Date lastHeartbeat = null;

  public Date getLastHeartbeat() {
    if (pcStateManager == null) {
      return pcgetLastHeartbeat();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 8);
    return pcgetLastHeartbeat();
  }

  // Managed policy group id at index 19; it drives the permission checks when there is no nic,
  // hasValidPolicyGroup accepts only values above zero, and getDeploymentParentID returns it.
  private Integer policyGroupId;

  public Integer getPolicyGroupId() {
    if (pcStateManager == null) {
      return pcgetPolicyGroupId();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 19);
    return pcgetPolicyGroupId();
  }

  /**
   * Returns true if the logged-in user is granted <code>perm</code> for the device
   *
   * @return true if the logged-in user is granted <code>perm</code> for the device
   */
  @Transient
  public boolean isPermissionGrantedClient(TabContext context, AclPermission perm) {
    // Checks from most to least specific: against the nic when there is one, else against the
    // policy group, else the global MANAGE_UNGROUPED permission. Only the first applicable check
    // decides, so an agent with both a nic and a group is judged on the nic alone.
    NetworkInterface nic = getNic();
    if (nic != null) {
      return context.isPermissionGranted(perm, nic);
    }
    Integer policyGroupId = getPolicyGroupId();
    if (policyGroupId != null) {
      return context.isPermissionGranted(perm, policyGroupId);
    }
    return context.isPermissionGranted(PermissionUtil.MANAGE_UNGROUPED);
  }

  /**
   * Returns true if the logged-in user has persisted permissions as necessary
   */
  @Transient
  public boolean isPermissionGrantedServer(AclPermission perm) throws ServiceException {
    // Server-side counterpart with the same order (nic, then policy group, then MANAGE_UNGROUPED),
    // using PermissionUtil instead of a client TabContext; a ServiceException from PermissionUtil
    // propagates to the caller.
    NetworkInterface nic = getNic();
    if (nic != null) {
      return PermissionUtil.checkPermission(perm, nic);
    }
    Integer policyGroupId = getPolicyGroupId();
    if (policyGroupId != null) {
      return PermissionUtil.checkPermission(perm, policyGroupId);
    }
    return PermissionUtil.isPermissionGranted(PermissionUtil.MANAGE_UNGROUPED);
  }

  /**
   * Returns true if this object has a valid policy group ID.
   */
  public boolean hasValidPolicyGroup() {
    // Reads the field directly; null, 0 and negative ids all mean no group, so -1 gives false and
    // 4 gives true.
    return this.policyGroupId != null && this.policyGroupId.intValue() > 0;
  }

  /**
   * Returns the status of the Agent. See ComponentConstants for integer to status label.
   *
   * @return the status of the Agent
   */
  public Integer getStatus() {
    if (pcStateManager == null) {
      return pcgetStatus();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 28);
    return pcgetStatus();
  }


  /**
   * Returns the state description String for the Agent, provided by the Agent itself.
   *
   * @return the state description String for the Agent, provided by the Agent itself
   */
  public String getStateDescription() {
    if (pcStateManager == null) {
      return pcgetStateDescription();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 27);
    return pcgetStateDescription();
  }


  // Builds the name, "@" and the nic's IPv4 address; with no nic the result ends in "@", and a
  // null name prints as "null".
  @Transient
  public String getISSDKSoftwareName() {
    StringBuffer iDKName = new StringBuffer();
    iDKName.append(getSensorName());
    iDKName.append("@");
    if (nic != null) {
      iDKName.append(nic.getIpv4address());
    }
    return iDKName.toString();
  }

  // This is a cached full ISS Agent name which is initialized on demand.
  private String cachedFullSoftwareName = null;

  // Computes the name on first call and keeps it; later changes to the name or nic do not update
  // it, and the cached text also travels in the unmanaged external form. Unlike
  // getISSDKSoftwareName it uses the best host name instead of the IPv4 address.
  @Transient
  public String getFullSoftwareName() {
    if (cachedFullSoftwareName == null) {
      cachedFullSoftwareName = generateFullSoftwareName();
    }
    return cachedFullSoftwareName;
  }

  // Tests the raw nic field but then calls getBestHostName, which reads through getNic; with no
  // nic the result is the name followed by "@".
  private String generateFullSoftwareName() {
    StringBuffer fullName = new StringBuffer();
    fullName.append(getSensorName());
    fullName.append("@");
    if (nic != null) {
      fullName.append(getBestHostName());
    }
    return fullName.toString();
  }

  // Delegates to getEventCollectorCompId, so on a managed instance it reports access to index 3.
  @Transient
  public Integer getEventCollectorComponentId() {
    return getEventCollectorCompId();
  }

  @Transient
  public Integer getEventCollectorHostId() {
    return eventCollectorHostId;
  }

  // Managed code in the ECStatus column at index 4, compared with
  // ComponentConstants.EC_STATUS_ONLINE in getDisplayStatus; it starts null.
  private Integer eventCollectorStatus = null;

  @Column(name = "ECStatus")
  public Integer getEventCollectorStatus() {
    if (pcStateManager == null) {
      return pcgetEventCollectorStatus();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 4);
    return pcgetEventCollectorStatus();
  }

  // Writes id directly, unlike setId, which reports the change to the state manager at index 6.
  public void setComponentId(Integer id) {
    this.id = id;
  }

  // Assigns sensorName directly, so the state manager is not told as it is by setSensorName, and
  // the cached full software name is not refreshed.
  @Transient
  public void setName(String name) {
    sensorName = name;
  }



  public void setVersion(String version) {
    if (pcStateManager == null) {
      pcsetVersion(version);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 29, pcgetVersion(), version, 0);
  }

  @Column(name = "ModelDesc")
  public String getModelDescription() {
    if (pcStateManager == null) {
      return pcgetModelDescription();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 14);
    return pcgetModelDescription();
  }

  public void setModelDescription(String model) {
    if (pcStateManager == null) {
      pcsetModelDescription(model);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 14, pcgetModelDescription(), model, 0);
  }

  // Ignores null and writes the field directly; setInstalledXPU is the managed path to the same
  // field and accepts null.
  public void setInstalledXpu(String installedXpu) {
    if (installedXpu != null) {
      this.installedXPU = installedXpu;
    }
  }

  public void setAvailableXpu(String availableXpu) {
    if (pcStateManager == null) {
      pcsetAvailableXpu(availableXpu);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetAvailableXpu(), availableXpu, 0);
  }

  public void setPolicy(String policy) {
    if (pcStateManager == null) {
      pcsetPolicy(policy);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 18, pcgetPolicy(), policy, 0);
  }

  public void setResponse(String response) {
    if (pcStateManager == null) {
      pcsetResponse(response);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 22, pcgetResponse(), response, 0);
  }

  public void setStatus(Integer status) {
    if (pcStateManager == null) {
      pcsetStatus(status);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 28, pcgetStatus(), status, 0);
  }

  public void setStateDescription(String stateDesc) {
    if (pcStateManager == null) {
      pcsetStateDescription(stateDesc);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 27, pcgetStateDescription(), stateDesc, 0);
  }

  // Delegates to the managed setter at index 3.
  public void setEventCollectorComponentId(Integer rmId) {
    this.setEventCollectorCompId(rmId);
  }

  public void setEventCollectorStatus(Integer status) {
    if (pcStateManager == null) {
      pcsetEventCollectorStatus(status);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 4, pcgetEventCollectorStatus(), status, 0);
  }

  // Unboxes hostId into the primitive field, so a null argument throws NullPointerException.
  public void setEventCollectorHostId(Integer hostId) {
    eventCollectorHostId = hostId;
  }

  public void setLastPushedPolicyId(Integer policyFileId) {
    if (pcStateManager == null) {
      pcsetLastPushedPolicyId(policyFileId);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 11, pcgetLastPushedPolicyId(), policyFileId, 0);
  }

  public void setLastResponseId(Integer responseFileId) {
    if (pcStateManager == null) {
      pcsetLastResponseId(responseFileId);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 12, pcgetLastResponseId(), responseFileId, 0);
  }

  public void setPropertyId(Integer propertyFileId) {
    if (pcStateManager == null) {
      pcsetPropertyId(propertyFileId);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 21, pcgetPropertyId(), propertyFileId, 0);
  }

  public void setLastHeartbeat(Date lastHeartbeat) {
    if (pcStateManager == null) {
      pcsetLastHeartbeat(lastHeartbeat);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 8, pcgetLastHeartbeat(), lastHeartbeat, 0);
  }

  public void setPolicyGroupId(Integer policyGroupId) {
    if (pcStateManager == null) {
      pcsetPolicyGroupId(policyGroupId);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 19, pcgetPolicyGroupId(), policyGroupId, 0);
  }

  // Accepts any Agent, not only SensorInfo, and compares id, GUID and name with null-safe
  // equality; all three must match, so equal ids with different names are not equal. Reading
  // through the getters lets a managed instance load the values first.
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Agent)) {
      return false;
    }
    Agent that = (Agent) obj;
    if (this.getId() != null ? !this.getId().equals(that.getId()) : that.getId() != null) {
      return false;
    }
    if (this.getGuid() != null ? !this.getGuid().equals(that.getGuid()) : that.getGuid() != null) {
      return false;
    }
    if (this.getSensorName() != null ? !this.getSensorName().equals(that.getSensorName()) : that.getSensorName() != null) {
      return false;
    }
    return true;
  }

  // Uses the same three values as equals, read from the fields directly. Example: id 3, name "a"
  // (hash 97) and no GUID give 31*3+97 = 190, then 31*190+0 = 5890.
  @Override
  public int hashCode() {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (sensorName != null ? sensorName.hashCode() : 0);
    result = 31 * result + (sensorGuid != null ? sensorGuid.hashCode() : 0);
    return result;
  }

  // Points the agent at the host's first network interface; a null host leaves the current nic
  // unchanged. The field is written directly, not through setNic.
  public void setHost(Host host) {
    if (host != null) {
      nic = host.getFirstNic();
    }
  }

  // Returns the asset owning the nic, or null when there is no nic.
  @Transient
  public Host getHost() {
    NetworkInterface ifs = nic;
    return (ifs != null) ? ifs.getAsset() : null;
  }

  // Orders agents by the localized name of their sensor model, not by agent name or id, so two
  // agents of the same model compare as 0 even when equals is false. Any argument that is not a
  // SensorInfo, null included, throws ClassCastException.
  public int compareTo(Object cmp) {
    if (cmp instanceof SensorInfo) {
      final String externalizeName = getExternalizedName(this);
      final String cmpExternalizeName = getExternalizedName((SensorInfo) cmp);
      return externalizeName.compareTo(cmpExternalizeName);
    }
    throw new ClassCastException();
  }

  // Uses the model description as an i18n key of the sensor role and falls back to the sensor's
  // plain name when there is no description or no translation. The role must be a Sensor, and a
  // null role throws NullPointerException on either path.
  private static String getExternalizedName(SensorInfo component) {
    String externalizedName = null;
    final Sensor sensor = (Sensor) component.getRole();
    if (component.getModelDescription() != null) {
      externalizedName = sensor.getI18nProperty(component.getModelDescription());
    }
    if (externalizedName == null) {
      externalizedName = sensor.getName();
    }
    return externalizedName;
  }

  public void setXpuStateDescription(String stateDescription) {
    if (pcStateManager == null) {
      pcsetXpuStateDescription(stateDescription);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 30, pcgetXpuStateDescription(), stateDescription, 0);
  }

  public String getXpuStateDescription() {
    if (pcStateManager == null) {
      return pcgetXpuStateDescription();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 30);
    return pcgetXpuStateDescription();
  }

  // Text form of the XpuStatus built by getAvailableXPU.
  @Transient
  public String getXpuStatusString() {
    return getAvailableXPU().toString();
  }

  @Column(name = "XPUState")
  public Integer getXpuStatus() {
    if (pcStateManager == null) {
      return pcgetXpuStatus();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 31);
    return pcgetXpuStatus();
  }

  public void setXpuStatus(Integer xpuStatus) {
    if (pcStateManager == null) {
      pcsetXpuStatus(xpuStatus);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 31, pcgetXpuStatus(), xpuStatus, 0);
  }

  // Column order for the table view (the agents grid's column order). Columns 0, 7 and 10 return
  // the entity itself for custom renderers, and unknown columns yield "".
  public Object getValue(int column) {
    Object object = "";
    // Each call recomputes the cell; column 2 returns the Host object, 5 an XpuStatus, 6 the
    // ticket priority and 13 the health enum, so their renderers receive objects rather than text.
    // Column 4 needs the role to be a Sensor.
    switch (column) {
      case 0:
        object = this;
        break;
      case 1:
        object = getSensorName();
        break;
      case 2:
        object = getHost();
        break;
      case 3:
        object = getStatusString();
        break;
      case 4:
        object = getVersionAndInstalledXpu();
        break;
      case 5:
        object = getAvailableXPU();
        break;
      case 6:
        object = getHighestPriorityTicket();
        break;
      case 7:
        object = this;
        break;
      case 8:
        object = getResponse();
        break;
      case 9:
        object = getLastHeartbeat();
        break;
      case 10:
        object = this;
        break;
      case 11:
        object = getEventCollectorComponentId();
        break;
      case 12:
        object = getOnDemandStatusString();
        break;
      case 13:
        object = getHealthStatus();
        break;
      default:
        object = "";
        break;
    }
    return object;
  }

  // Table cells are read-only: values written by the table framework are discarded.
  public void setValue(int column, Object value) {
  }

  @Transient
  public int getColumnCount() {
    return 12;
  }

  // Copies the sensor role's property sheet elements for the current version into a new list, so
  // callers can change the list without touching the role's own.
  @Transient
  public List getPropertySheetElements() {
    List propertySheetElements = new ArrayList();
    propertySheetElements.addAll(((Sensor)getRole()).getPropertySheetElements(getVersion()));
    return propertySheetElements;
  }

  // Returns a new instance filled by init instead of super.clone, so it has no state manager, its
  // own new policy repository, and only the fields init copies.
  @Override
  public SensorInfo clone() {
    SensorInfo rm = new SensorInfo();
    rm.init(this);
    return rm;
  }

  private TicketPriority highestPriorityTicket;

  public void setHighestPriorityTicket(TicketPriority pri) {
    this.highestPriorityTicket = pri;
  }

  @Transient
  public TicketPriority getHighestPriorityTicket() {
    return highestPriorityTicket;
  }



  // Decides the text in this order: the not-managed option flag wins; with no event collector
  // role, or one that does not adjust event source status, the agent's own status is shown.
  // Otherwise an active or idle agent shows offline when it has no event collector and its role
  // cannot stack, or when its collector's status is not online. Example: status ACTIVE, collector
  // id 5, collector status not EC_STATUS_ONLINE gives the offline text. A set collector id with a
  // null collector status throws NullPointerException.
  public String getDisplayStatus(Sensor eventCollectorRole) {
    Sensor role = (Sensor) getRole();
    if (OptionFlag.notManaged(getOptionFlag())) {
      return OptionFlag.NOT_MANAGED.getShortDescription();
    }

    if (eventCollectorRole == null) {
      return getStatusString();
    }

    if (!eventCollectorRole.adjustEventSourceStatus()) {
      return getStatusString();
    }

    if (getStatus().intValue() == ComponentConstants.STATUS_ACTIVE || getStatus().intValue() == ComponentConstants.STATUS_IDLE) {
      if ((this.getEventCollectorComponentId() == null && !role.canStack())) {
        return ComponentConstants.getSensorStatusString(ComponentConstants.STATUS_OFFLINE);
      } else if (this.getEventCollectorCompId() != null) {
        if (this.getEventCollectorStatus().intValue() != ComponentConstants.EC_STATUS_ONLINE) {
          return ComponentConstants.getSensorStatusString(ComponentConstants.STATUS_OFFLINE);
        }
      }
    }
    return getStatusString();
  }

  @Column(name = "LastInstalledXPU")
  public String getInstalledXPU() {
    if (pcStateManager == null) {
      return pcgetInstalledXPU();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 7);
    return pcgetInstalledXPU();
  }

  public void setInstalledXPU(String installedXPU) {
    if (pcStateManager == null) {
      pcsetInstalledXPU(installedXPU);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 7, pcgetInstalledXPU(), installedXPU, 0);
  }

  @Column(name = "EventCollectorID")
  public Integer getEventCollectorCompId() {
    if (pcStateManager == null) {
      return pcgetEventCollectorCompId();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 3);
    return pcgetEventCollectorCompId();
  }

  public void setEventCollectorCompId(Integer eventCollectorCompId) {
    if (pcStateManager == null) {
      pcsetEventCollectorCompId(eventCollectorCompId);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetEventCollectorCompId(), eventCollectorCompId, 0);
  }


  // In-memory set of policy versions paired with their deployment targets; it is not persisted,
  // not copied by init, and travels only in the unmanaged external form. getDeliveredPolicies
  // returns the live set, so changes made by callers affect this agent.
  private Set<Pair<PolicyVersion, DeploymentTarget>> deliveredPolicies = new HashSet<Pair<PolicyVersion, DeploymentTarget>>();

  @Transient
  public Set<Pair<PolicyVersion, DeploymentTarget>> getDeliveredPolicies() {
    return deliveredPolicies;
  }

  public void addDeliveredPolicy(Pair<PolicyVersion, DeploymentTarget> deliveredPolicy) {
    this.deliveredPolicies.add(deliveredPolicy);
  }

  // Asks the device descriptor for the current version for the label of the mode named by the
  // model description; with no descriptor it throws VersionNotSupportedException naming the sensor
  // type and version.
  @Transient
  public String getModeLabelFromModelDesc() throws Exception {
    String modelDesc = getModelDescription();
    DeviceDescriptor deviceDescriptor = getDeviceDescriptor();
    if (deviceDescriptor != null) {
      return deviceDescriptor.getModeLabel(modelDesc);
    } else {
      throw new VersionNotSupportedException(getSensorType(), version);
    }
  }

  // Casts the role to Sensor; a role of another type throws ClassCastException.
  @Transient
  public Sensor getSensorType() {
    return (Sensor) getRole();
  }

  // True when the memento is among the document types of this agent's version and mode; it needs a
  // device descriptor for the current version, since getAgentVersionAndMode returns null
  // otherwise.
  public boolean isConfiguredBy(DocumentTypeMemento documentMemento) {
    return getAgentVersionAndMode().getTypeMementos().contains(documentMemento);
  }


  // Many-to-one link to the network interface in the NetworkInterfaceID column at index 15; host,
  // host id, host names and the first permission check all derive from it.
  private NetworkInterface nic;

  @ManyToOne
  @JoinColumn(name = "NetworkInterfaceID")
  public NetworkInterface getNic() {
    if (pcStateManager == null) {
      return pcgetNic();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 15);
    return pcgetNic();
  }

  public void setNic(NetworkInterface nic) {
    if (pcStateManager == null) {
      pcsetNic(nic);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 15, pcgetNic(), nic, 0);
  }

  public Integer getPriority() {
    if (pcStateManager == null) {
      return pcgetPriority();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 20);
    return pcgetPriority();
  }

  public void setPriority(Integer priority) {
    if (pcStateManager == null) {
      pcsetPriority(priority);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 20, pcgetPriority(), priority, 0);
  }

  // Managed flag at index 2 starting false; pcClearFields sets it to null, so callers that unbox
  // it must handle null.
  private Boolean deleted = false;

  @SuppressWarnings("unused")
  public Boolean isDeleted() {
    if (pcStateManager == null) {
      return pcisDeleted();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 2);
    return pcisDeleted();
  }

  public void setDeleted(Boolean deleted) {
    if (pcStateManager == null) {
      pcsetDeleted(deleted);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcisDeleted(), deleted, 0);
  }

  // Managed flag at index 24; getVisibleSandboxedPolicies unboxes isSandbox(), so a null value
  // there throws NullPointerException.
  private Boolean sandbox = false;

  @SuppressWarnings("unused")
  public Boolean isSandbox() {
    if (pcStateManager == null) {
      return pcisSandbox();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 24);
    return pcisSandbox();
  }

  public void setSandbox(Boolean sandbox) {
    if (pcStateManager == null) {
      pcsetSandbox(sandbox);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 24, pcisSandbox(), sandbox, 0);
  }

  // Needs a nic: when getNic() returns null this throws NullPointerException, which reaches
  // getLabel and table callers too.
  @Transient
  public String getBestHostName() {
    return getNic().getBestHostName();
  }

  /**
   * Get the proper status text for this agent.
   *
   * @return correct <code>ComponentConstants.SensorCurrentStatus</code> string for a Agent
   */
  public String getDisplayStatus(TabContext context) {
    // Resolves the role this agent's sensor reports to, by name within the context's current site,
    // and passes it on; a sensor that reports to nothing gives a null role, so the plain status
    // string is shown unless the agent is not managed.
    Sensor eventCollectorRole = null;

    String str = ((Sensor) this.getRole()).reportsTo();
    if (str != null) {
      eventCollectorRole = context.getRole(context.getCurrentSite(), str);
    }

    return getDisplayStatus(eventCollectorRole);
  }

  // Needs a device descriptor for the current version, like isConfiguredBy.
  public List<DocumentTypeMemento> getTypeMementos() {
    return getAgentVersionAndMode().getTypeMementos();
  }

  // Looks the descriptor up on the sensor type by the managed version text; it can be null, which
  // getAgentVersionAndMode and getModeLabelFromModelDesc check for.
  public DeviceDescriptor getDeviceDescriptor() {
    return getSensorType().getDeviceDescriptor(getVersion());
  }

  // For each document type visible for this version and mode, picks the first repository policy
  // with the same type memento, so the result holds at most one policy per visible type, in the
  // order of those types. A non-sandbox agent considers only agent-only types, because the
  // continue skips every policy of the others. Example: a non-sandbox agent with visible types A
  // (agent-only) and B gets at most the policy for A.
  @Transient
  public List<net.talvomex.rssp.entity.policy.Policy> getVisibleSandboxedPolicies(DocumentTypeResolver documentTypeResolver) {
    List<DocumentType> visibleDocumentTypes = getAgentVersionAndMode().getVisibleDocumentTypes(documentTypeResolver);
    List<net.talvomex.rssp.entity.policy.Policy> sandboxedPolicies = new ArrayList<net.talvomex.rssp.entity.policy.Policy>(
        visibleDocumentTypes.size());
    for (DocumentType dt : visibleDocumentTypes) {
      for (net.talvomex.rssp.entity.policy.Policy policy : getAgentRepository().getPolicies()) {
        if (!isSandbox() && !dt.isAgentOnlySetting()) {
          continue;
        }
        if (policy.getDocumentTypeMemento().equals(dt.getTypeMemento())) {
          sandboxedPolicies.add(policy);
          break;
        }
      }
    }

    return sandboxedPolicies;
  }

  // Returns a copy of the repository's policies without those whose type memento is not among the
  // types of this agent's version and mode; the repository itself is not changed.
  @Transient
  private List<net.talvomex.rssp.entity.policy.Policy> getAllSandboxPolicies() {
    List<net.talvomex.rssp.entity.policy.Policy> allPolicies = new ArrayList<net.talvomex.rssp.entity.policy.Policy>(getAgentRepository()
        .getPolicies());

    List<DocumentTypeMemento> docTypes = getAgentVersionAndMode().getTypeMementos();
    for (final Iterator<net.talvomex.rssp.entity.policy.Policy> iterator = allPolicies.iterator(); iterator.hasNext();) {
      final net.talvomex.rssp.entity.policy.Policy sandboxPolicy = iterator.next();

      if (!docTypes.contains(sandboxPolicy.getDocumentTypeMemento())) {
        iterator.remove();
      }
    }
    return allPolicies;
  }

  // Linear search over the repository; returns the first policy whose memento equals the argument,
  // or null when none does.
  public net.talvomex.rssp.entity.policy.Policy getSandboxEntryForDocType(final DocumentTypeMemento documentTypeMemento) {
    for (net.talvomex.rssp.entity.policy.Policy policy : getAgentRepository().getPolicies()) {
      if (policy.getDocumentTypeMemento().equals(documentTypeMemento)) {
        return policy;
      }
    }
    return null;
  }

  @Transient
  public Integer getDeploymentParentID() {
    return this.getPolicyGroupId();
  }

  // Primitive int at index 16 formatted by OnDemandStatus.getStatusString; getOnDemandStatusString
  // reads the field directly.
  private int onDemandStatus = 0;

  public int getOnDemandStatus() {
    if (pcStateManager == null) {
      return pcgetOnDemandStatus();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 16);
    return pcgetOnDemandStatus();
  }

  public void setOnDemandStatus(int i) {
    if (pcStateManager == null) {
      pcsetOnDemandStatus(i);
      return;
    }
    pcStateManager.settingIntField(this, pcInheritedFieldCount + 16, pcgetOnDemandStatus(), i, 0);
  }

  @Transient
  public String getOnDemandStatusString() {
    return OnDemandStatus.getStatusString(onDemandStatus);
  }

  /**
   *
   * @return True if sandbox entries were initialized from storage.
   */
  @Transient
  public boolean wasSandboxEntriesInitialized() {
    // An IllegalStateException raised while reaching the repository or its policies is reported as
    // not initialized, so this method does not throw it.
    try {
      return getAgentRepository() != null && getAgentRepository().getPolicies() != null;
    } catch (IllegalStateException e) {
      return false;
    }
  }

  // Agent-only document types are left in place. Otherwise the first policy of the given type is
  // removed from the repository's own collection through its iterator and the loop stops, so at
  // most one entry goes per call.
  public void removeSandboxEntry(DocumentType docType) {
    if (docType.isAgentOnlySetting()) {
      return;
    }
    for (final Iterator<net.talvomex.rssp.entity.policy.Policy> iterator = getAgentRepository().getPolicies().iterator(); iterator
        .hasNext();) {
      if (docType.equals(iterator.next().getDocumentType())) {
        iterator.remove();
        return;
      }
    }
  }

  // Removal is by document type, so the entry dropped is the first one of that type, which need
  // not be policyEntry itself; for an agent-only type nothing is removed, but the policy is still
  // moved to the target repository.
  public void changeEntryRepository(net.talvomex.rssp.entity.policy.Policy policyEntry, PolicyRepository targetRepository) {
    removeSandboxEntry(policyEntry.getDocumentType());
    policyEntry.setPolicyRepository(targetRepository);
  }

  // Managed Date at index 10 holding the time the instance was constructed; init does not copy it.
  private Date lastModifiedAt = new Date();

  @Column(name = "LastModifiedAt")
  public Date getLastModifiedAt() {
    if (pcStateManager == null) {
      return pcgetLastModifiedAt();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 10);
    return pcgetLastModifiedAt();
  }

  public void setLastModifiedAt(Date lastModifiedAt) {
    if (pcStateManager == null) {
      pcsetLastModifiedAt(lastModifiedAt);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 10, pcgetLastModifiedAt(), lastModifiedAt, 0);
  }

  // Managed Date at index 9; init copies it, and readExternal asks the state manager to proxy it
  // after reading.
  private Date lastInstalledXPUDate = null;

  @Column(name = "LastInstalledXPUDate")
  public Date getLastInstalledXPUDate() {
    if (pcStateManager == null) {
      return pcgetLastInstalledXPUDate();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 9);
    return pcgetLastInstalledXPUDate();
  }

  public void setLastInstalledXPUDate(Date lastInstalledXPUDate) {
    if (pcStateManager == null) {
      pcsetLastInstalledXPUDate(lastInstalledXPUDate);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 9, pcgetLastInstalledXPUDate(), lastInstalledXPUDate, 0);
  }










  // Offset of this class's fields in the overall managed index space. It is never assigned here
  // and pcPCSuperclass is null, so it stays 0 and each index equals the position in pcFieldNames.
  private static int pcInheritedFieldCount;

  // The three tables are parallel, one entry per managed field in alphabetical name order; that
  // position is the index used by every accessor, by pcReplaceField, pcProvideField and
  // pcCopyField, and by the field order of readExternal and writeExternal, so a new field must be
  // added to all of them consistently.
  private static String[] pcFieldNames;
  private static Class[] pcFieldTypes;
  private static byte[] pcFieldFlags;
  private static Class pcPCSuperclass;
  // Filled by loadClass the first time each type is needed and reused afterwards by the static
  // initializer and the object id methods.
  static Class policyRepositoryClass;
  static Class stringClass;
  static Class booleanClass;
  static Class integerClass;
  static Class dateClass;
  static Class networkInterfaceClass;
  static Class sensorInfoClass;

  static
  {
      pcFieldNames = new String[] {
          "agentRepository", "availableXpu", "deleted", "eventCollectorCompId",
          "eventCollectorStatus", "guid", "id", "installedXPU",
          "lastHeartbeat", "lastInstalledXPUDate", "lastModifiedAt", "lastPushedPolicyId",
          "lastResponseId", "loggingLevel", "modelDescription", "nic",
          "onDemandStatus", "optionFlag", "policy", "policyGroupId",
          "priority", "propertyId", "response", "roleId",
          "sandbox", "sensorGuid", "sensorName", "stateDescription",
          "status", "version", "xpuStateDescription", "xpuStatus"
      };
      // Types match pcFieldNames by position; onDemandStatus and optionFlag are Integer.TYPE,
      // which is why they use the int variants of the state manager calls.
      pcFieldTypes = new Class[] {
          (policyRepositoryClass == null) ? policyRepositoryClass = loadClass("net.talvomex.rssp.entity.policy.PolicyRepository") : policyRepositoryClass, (stringClass == null) ? stringClass = loadClass("java.lang.String") : stringClass, (booleanClass == null) ? booleanClass
          = loadClass("java.lang.Boolean") : booleanClass, (integerClass == null) ? integerClass
          = loadClass("java.lang.Integer") : integerClass, (integerClass == null) ? integerClass
          = loadClass("java.lang.Integer") : integerClass, (stringClass == null) ? stringClass
          = loadClass("java.lang.String") : stringClass, (integerClass == null) ? integerClass
          = loadClass("java.lang.Integer") : integerClass,
          (stringClass == null) ? stringClass = loadClass("java.lang.String") : stringClass, (dateClass == null) ? dateClass = loadClass("java.util.Date") : dateClass, (dateClass
          == null) ? dateClass = loadClass("java.util.Date") : dateClass,
          (dateClass == null) ? dateClass = loadClass("java.util.Date") : dateClass, (integerClass == null) ? integerClass = loadClass("java.lang.Integer")
              : integerClass, (integerClass == null) ? integerClass = loadClass("java.lang.Integer")
          : integerClass, (integerClass == null) ? integerClass = loadClass("java.lang.Integer") : integerClass,
          (stringClass == null) ? stringClass = loadClass("java.lang.String") : stringClass, (networkInterfaceClass == null) ? networkInterfaceClass
          = loadClass("net.talvomex.rssp.entity.NetworkInterface") : networkInterfaceClass, Integer.TYPE, Integer.TYPE,
          (stringClass == null) ? stringClass = loadClass("java.lang.String") : stringClass, (integerClass == null) ? integerClass = loadClass("java.lang.Integer") : integerClass,
          (integerClass == null) ? integerClass = loadClass("java.lang.Integer") : integerClass,
          (integerClass == null) ? integerClass = loadClass("java.lang.Integer") : integerClass, (stringClass == null) ? stringClass = loadClass("java.lang.String")
              : stringClass, (integerClass == null) ? integerClass = loadClass("java.lang.Integer") : integerClass,
          (booleanClass == null) ? booleanClass = loadClass("java.lang.Boolean") : booleanClass,
          (stringClass == null) ? stringClass = loadClass("java.lang.String") : stringClass, (stringClass == null) ? stringClass = loadClass("java.lang.String") : stringClass,
          (stringClass == null) ? stringClass = loadClass("java.lang.String") : stringClass, (integerClass == null) ? integerClass = loadClass("java.lang.Integer") : integerClass,
          (stringClass == null) ? stringClass = loadClass("java.lang.String") : stringClass, (stringClass == null) ? stringClass = loadClass("java.lang.String") : stringClass,
          (integerClass == null) ? integerClass = loadClass("java.lang.Integer") : integerClass
      };
      // One flag byte per managed field, in the same order as the names and types.
      pcFieldFlags = new byte[] {
          10, 26, 26, 26, 26, 26, 26, 26,
          26, 26, 26, 26, 26, 26, 26, 26,
          26, 26, 26, 26, 26, 26, 26, 26,
          26, 26, 26, 26, 26, 26, 26, 26
      };
      pcPCSuperclass = null;
      // Registers the metadata with OpenJPA's PCRegistry under the alias SensorInfo together with
      // a prototype instance; building that prototype runs all field initializers, including a new
      // PolicyRepositoryImpl.
      PCRegistry.register(
          (sensorInfoClass == null) ? sensorInfoClass =
              loadClass("net.talvomex.rssp.entity.SensorInfo") : sensorInfoClass,
          pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
          "SensorInfo", (new SensorInfo()));
  }

  public int pcGetEnhancementContractVersion()
  {
      return 2;
  }

  // Turns a missing class into NoClassDefFoundError, so a failed lookup in the static initializer
  // aborts initialization of the class.
  static Class loadClass(String s)
  {
      try
      {
          return Class.forName(s);
      }
      catch(ClassNotFoundException classnotfoundexception)
      {
          throw new NoClassDefFoundError(classnotfoundexception.getMessage());
      }
  }

  // Resets every managed field to null, or to 0 for the two int fields. The pc setters of
  // availableXpu, lastHeartbeat, policy, response and version ignore null, so those five keep
  // their values, and pcsetRoleId with null leaves the role object untouched.
  protected void pcClearFields()
  {
      pcsetAgentRepository(null);
      pcsetAvailableXpu(null);
      pcsetDeleted(null);
      pcsetEventCollectorCompId(null);
      pcsetEventCollectorStatus(null);
      pcsetGuid(null);
      pcsetId(null);
      pcsetInstalledXPU(null);
      pcsetLastHeartbeat(null);
      pcsetLastInstalledXPUDate(null);
      pcsetLastModifiedAt(null);
      pcsetLastPushedPolicyId(null);
      pcsetLastResponseId(null);
      pcsetLoggingLevel(null);
      pcsetModelDescription(null);
      pcsetNic(null);
      pcsetOnDemandStatus(0);
      pcsetOptionFlag(0);
      pcsetPolicy(null);
      pcsetPolicyGroupId(null);
      pcsetPriority(null);
      pcsetPropertyId(null);
      pcsetResponse(null);
      pcsetRoleId(null);
      pcsetSandbox(null);
      pcsetSensorGuid(null);
      pcsetSensorName(null);
      pcsetStateDescription(null);
      pcsetStatus(null);
      pcsetVersion(null);
      pcsetXpuStateDescription(null);
      pcsetXpuStatus(null);
  }

  // Creates an instance for OpenJPA: optionally clears the managed fields, attaches the given
  // state manager, then sets the id from the object id, which must be an IntId.
  public PersistenceCapable pcNewInstance(StateManager statemanager, Object obj, boolean flag)
  {
      SensorInfo sensorinfo = new SensorInfo();
      if(flag)
          sensorinfo.pcClearFields();
      sensorinfo.pcStateManager = statemanager;
      sensorinfo.pcCopyKeyFieldsFromObjectId(obj);
      return sensorinfo;
  }

  // Same without an object id, so the id keeps whatever the constructor and the optional clear
  // left in it.
  public PersistenceCapable pcNewInstance(StateManager statemanager, boolean flag)
  {
      SensorInfo sensorinfo = new SensorInfo();
      if(flag)
          sensorinfo.pcClearFields();
      sensorinfo.pcStateManager = statemanager;
      return sensorinfo;
  }

  // Must equal the length of pcFieldNames, 32, and the number of cases in the field switches
  // below.
  protected static int pcGetManagedFieldCount()
  {
      return 32;
  }

  // Called by the state manager to store a value into field i: the absolute index is shifted by
  // pcInheritedFieldCount, the typed replace call fetches the value, and the pc setter stores it,
  // so setter rules such as null filtering and the role lookup apply. An index below the offset or
  // past 31 throws IllegalArgumentException.
  public void pcReplaceField(int i)
  {
      int j = i - pcInheritedFieldCount;
      if(j < 0)
          throw new IllegalArgumentException();
      switch(j)
      {
      case 0:
          pcsetAgentRepository((PolicyRepository)pcStateManager.replaceObjectField(this, i));
          break;

      case 1:
          pcsetAvailableXpu(pcStateManager.replaceStringField(this, i));
          break;

      case 2:
          pcsetDeleted((Boolean)pcStateManager.replaceObjectField(this, i));
          break;

      case 3:
          pcsetEventCollectorCompId((Integer)pcStateManager.replaceObjectField(this, i));
          break;

      case 4:
          pcsetEventCollectorStatus((Integer)pcStateManager.replaceObjectField(this, i));
          break;

      case 5:
          pcsetGuid(pcStateManager.replaceStringField(this, i));
          break;

      case 6:
          pcsetId((Integer)pcStateManager.replaceObjectField(this, i));
          break;

      case 7:
          pcsetInstalledXPU(pcStateManager.replaceStringField(this, i));
          break;

      case 8:
          pcsetLastHeartbeat((Date)pcStateManager.replaceObjectField(this, i));
          break;

      case 9:
         pcsetLastInstalledXPUDate((Date)pcStateManager.replaceObjectField(this, i));
         break;

      case 10:
         pcsetLastModifiedAt((Date)pcStateManager.replaceObjectField(this, i));
         break;

      case 11:
          pcsetLastPushedPolicyId((Integer)pcStateManager.replaceObjectField(this, i));
          break;

      case 12:
          pcsetLastResponseId((Integer)pcStateManager.replaceObjectField(this, i));
          break;

      case 13:
          pcsetLoggingLevel((Integer)pcStateManager.replaceObjectField(this, i));
          break;

      case 14:
          pcsetModelDescription(pcStateManager.replaceStringField(this, i));
          break;

      case 15:
          pcsetNic((NetworkInterface)pcStateManager.replaceObjectField(this, i));
          break;

      case 16:
          pcsetOnDemandStatus(pcStateManager.replaceIntField(this, i));
          break;

      case 17:
          pcsetOptionFlag(pcStateManager.replaceIntField(this, i));
          break;

      case 18:
          pcsetPolicy(pcStateManager.replaceStringField(this, i));
          break;

      case 19:
          pcsetPolicyGroupId((Integer)pcStateManager.replaceObjectField(this, i));
          break;

      case 20:
          pcsetPriority((Integer)pcStateManager.replaceObjectField(this, i));
          break;

      case 21:
          pcsetPropertyId((Integer)pcStateManager.replaceObjectField(this, i));
          break;

      case 22:
          pcsetResponse(pcStateManager.replaceStringField(this, i));
          break;

      case 23:
          pcsetRoleId((Integer)pcStateManager.replaceObjectField(this, i));
          break;

      case 24:
          pcsetSandbox((Boolean)pcStateManager.replaceObjectField(this, i));
          break;

      case 25:
          pcsetSensorGuid(pcStateManager.replaceStringField(this, i));
          break;

      case 26:
          pcsetSensorName(pcStateManager.replaceStringField(this, i));
          break;

      case 27:
          pcsetStateDescription(pcStateManager.replaceStringField(this, i));
          break;

      case 28:
          pcsetStatus((Integer)pcStateManager.replaceObjectField(this, i));
          break;

      case 29:
          pcsetVersion(pcStateManager.replaceStringField(this, i));
          break;

      case 30:
          pcsetXpuStateDescription(pcStateManager.replaceStringField(this, i));
          break;

      case 31:
          pcsetXpuStatus((Integer)pcStateManager.replaceObjectField(this, i));
          break;

      default:
          throw new IllegalArgumentException();
      }
  }

  // Applies pcReplaceField to each index in array order; an invalid index stops the loop with an
  // exception after the earlier fields were already replaced.
  public void pcReplaceFields(int ai[])
  {
    int i = 0;
    while(i < ai.length)
    {
      pcReplaceField(ai[i]);
      i++;
    }
  }

  // Reverse of pcReplaceField: hands the current value of field i to the state manager through the
  // typed provided call for its type, with the same index rules.
  public void pcProvideField(int i)
  {
      int j = i - pcInheritedFieldCount;
      if(j < 0)
          throw new IllegalArgumentException();
      switch(j)
      {
      case 0:
          pcStateManager.providedObjectField(this, i, pcgetAgentRepository());
          break;

      case 1:
          pcStateManager.providedStringField(this, i, pcgetAvailableXpu());
          break;

      case 2:
          pcStateManager.providedObjectField(this, i, pcisDeleted());
          break;

      case 3:
          pcStateManager.providedObjectField(this, i, pcgetEventCollectorCompId());
          break;

      case 4:
          pcStateManager.providedObjectField(this, i, pcgetEventCollectorStatus());
          break;

      case 5:
          pcStateManager.providedStringField(this, i, pcgetGuid());
          break;

      case 6:
          pcStateManager.providedObjectField(this, i, pcgetId());
          break;

      case 7:
          pcStateManager.providedStringField(this, i, pcgetInstalledXPU());
          break;

      case 8:
          pcStateManager.providedObjectField(this, i, pcgetLastHeartbeat());
          break;

      case 9:
         pcStateManager.providedObjectField(this, i, pcgetLastInstalledXPUDate());
         break;

      case 10:
         pcStateManager.providedObjectField(this, i, pcgetLastModifiedAt());
         break;

      case 11:
          pcStateManager.providedObjectField(this, i, pcgetLastPushedPolicyId());
          break;

      case 12:
          pcStateManager.providedObjectField(this, i, pcgetLastResponseId());
          break;

      case 13:
          pcStateManager.providedObjectField(this, i, pcgetLoggingLevel());
          break;

      case 14:
          pcStateManager.providedStringField(this, i, pcgetModelDescription());
          break;

      case 15:
          pcStateManager.providedObjectField(this, i, pcgetNic());
          break;

      case 16:
          pcStateManager.providedIntField(this, i, pcgetOnDemandStatus());
          break;

      case 17:
          pcStateManager.providedIntField(this, i, pcgetOptionFlag());
          break;

      case 18:
          pcStateManager.providedStringField(this, i, pcgetPolicy());
          break;

      case 19:
          pcStateManager.providedObjectField(this, i, pcgetPolicyGroupId());
          break;

      case 20:
          pcStateManager.providedObjectField(this, i, pcgetPriority());
          break;

      case 21:
          pcStateManager.providedObjectField(this, i, pcgetPropertyId());
          break;

      case 22:
          pcStateManager.providedStringField(this, i, pcgetResponse());
          break;

      case 23:
          pcStateManager.providedObjectField(this, i, pcgetRoleId());
          break;

      case 24:
          pcStateManager.providedObjectField(this, i, pcisSandbox());
          break;

      case 25:
          pcStateManager.providedStringField(this, i, pcgetSensorGuid());
          break;

      case 26:
          pcStateManager.providedStringField(this, i, pcgetSensorName());
          break;

      case 27:
          pcStateManager.providedStringField(this, i, pcgetStateDescription());
          break;

      case 28:
          pcStateManager.providedObjectField(this, i, pcgetStatus());
          break;

      case 29:
          pcStateManager.providedStringField(this, i, pcgetVersion());
          break;

      case 30:
          pcStateManager.providedStringField(this, i, pcgetXpuStateDescription());
          break;

      case 31:
          pcStateManager.providedObjectField(this, i, pcgetXpuStatus());
          break;

      default:
          throw new IllegalArgumentException();
      }
  }

  // Applies pcProvideField to each index in array order.
  public void pcProvideFields(int ai[])
  {
    int i = 0;
    while(i < ai.length)
    {
      pcProvideField(ai[i]);
      i++;
    }
  }

  // Copies field i from another instance through its pc getter and this instance's pc setter, so
  // this instance's setter rules apply.
  protected void pcCopyField(SensorInfo sensorinfo, int i)
  {
      int j = i - pcInheritedFieldCount;
      if(j < 0)
          throw new IllegalArgumentException();
      switch(j)
      {
      case 0:
          pcsetAgentRepository(sensorinfo.pcgetAgentRepository());
          break;

      case 1:
          pcsetAvailableXpu(sensorinfo.pcgetAvailableXpu());
          break;

      case 2:
          pcsetDeleted(sensorinfo.pcisDeleted());
          break;

      case 3:
          pcsetEventCollectorCompId(sensorinfo.pcgetEventCollectorCompId());
          break;

      case 4:
          pcsetEventCollectorStatus(sensorinfo.pcgetEventCollectorStatus());
          break;

      case 5:
          pcsetGuid(sensorinfo.pcgetGuid());
          break;

      case 6:
          pcsetId(sensorinfo.pcgetId());
          break;

      case 7:
          pcsetInstalledXPU(sensorinfo.pcgetInstalledXPU());
          break;

      case 8:
          pcsetLastHeartbeat(sensorinfo.pcgetLastHeartbeat());
          break;

      case 9:
        pcsetLastInstalledXPUDate(sensorinfo.pcgetLastInstalledXPUDate());
        break;

      case 10:
        pcsetLastModifiedAt(sensorinfo.pcgetLastModifiedAt());
        break;

      case 11:
          pcsetLastPushedPolicyId(sensorinfo.pcgetLastPushedPolicyId());
          break;

      case 12:
          pcsetLastResponseId(sensorinfo.pcgetLastResponseId());
          break;

      case 13:
          pcsetLoggingLevel(sensorinfo.pcgetLoggingLevel());
          break;

      case 14:
          pcsetModelDescription(sensorinfo.pcgetModelDescription());
          break;

      case 15:
          pcsetNic(sensorinfo.pcgetNic());
          break;

      case 16:
          pcsetOnDemandStatus(sensorinfo.pcgetOnDemandStatus());
          break;

      case 17:
          pcsetOptionFlag(sensorinfo.pcgetOptionFlag());
          break;

      case 18:
          pcsetPolicy(sensorinfo.pcgetPolicy());
          break;

      case 19:
          pcsetPolicyGroupId(sensorinfo.pcgetPolicyGroupId());
          break;

      case 20:
          pcsetPriority(sensorinfo.pcgetPriority());
          break;

      case 21:
          pcsetPropertyId(sensorinfo.pcgetPropertyId());
          break;

      case 22:
          pcsetResponse(sensorinfo.pcgetResponse());
          break;

      case 23:
          pcsetRoleId(sensorinfo.pcgetRoleId());
          break;

      case 24:
          pcsetSandbox(sensorinfo.pcisSandbox());
          break;

      case 25:
          pcsetSensorGuid(sensorinfo.pcgetSensorGuid());
          break;

      case 26:
          pcsetSensorName(sensorinfo.pcgetSensorName());
          break;

      case 27:
          pcsetStateDescription(sensorinfo.pcgetStateDescription());
          break;

      case 28:
          pcsetStatus(sensorinfo.pcgetStatus());
          break;

      case 29:
          pcsetVersion(sensorinfo.pcgetVersion());
          break;

      case 30:
          pcsetXpuStateDescription(sensorinfo.pcgetXpuStateDescription());
          break;

      case 31:
          pcsetXpuStatus(sensorinfo.pcgetXpuStatus());
          break;

      default:
          throw new IllegalArgumentException();
      }
  }

  // Copies only between instances that share one non-null state manager: a different manager
  // throws IllegalArgumentException and a missing one IllegalStateException. The source must be a
  // SensorInfo or the cast fails.
  public void pcCopyFields(Object obj, int ai[])
  {
      SensorInfo sensorinfo = (SensorInfo)obj;
      if(sensorinfo.pcStateManager != pcStateManager)
          throw new IllegalArgumentException();
      if(pcStateManager == null)
          throw new IllegalStateException();
      int i = 0;
      while(i < ai.length)
      {
          pcCopyField(sensorinfo, ai[i]);
          i++;
      }
  }

  // This and the following state queries delegate to the state manager and give neutral answers
  // when there is none: null for context, object id and version, false for the boolean checks.
  public Object pcGetGenericContext()
  {
    if(pcStateManager == null)
      return null;
    else
      return pcStateManager.getGenericContext();
  }

  public Object pcFetchObjectId()
  {
    if(pcStateManager == null)
      return null;
    else
      return pcStateManager.fetchObjectId();
  }

  public boolean pcIsDeleted()
  {
    if(pcStateManager == null)
      return false;
    else
      return pcStateManager.isDeleted();
  }

  public boolean pcIsDirty()
  {
      if(pcStateManager == null)
          return false;
      else
      {
          StateManager statemanager = pcStateManager;
          RedefinitionHelper.dirtyCheck(statemanager);
          return statemanager.isDirty();
      }
  }

  public boolean pcIsNew()
  {
    if(pcStateManager == null)
      return false;
    else
      return pcStateManager.isNew();
  }

  public boolean pcIsPersistent()
  {
    if(pcStateManager == null)
      return false;
    else
      return pcStateManager.isPersistent();
  }

  public boolean pcIsTransactional()
  {
    if(pcStateManager == null)
      return false;
    else
      return pcStateManager.isTransactional();
  }

  public boolean pcSerializing()
  {
    if(pcStateManager == null)
      return false;
    else
      return pcStateManager.serializing();
  }

  // Marks the named field dirty through the state manager; without one the call does nothing.
  public void pcDirty(String s)
  {
    if(pcStateManager == null)
    {
      return;
    } else
    {
      pcStateManager.dirty(s);
      return;
    }
  }

  public StateManager pcGetStateManager()
  {
    return pcStateManager;
  }

  public Object pcGetVersion()
  {
    if(pcStateManager == null)
      return null;
    else
      return pcStateManager.getVersion();
  }

  // Synchronized so concurrent replacements run one at a time. An existing manager decides the
  // outcome through replaceStateManager and its result is stored; only an unmanaged instance takes
  // the new manager as given.
  public synchronized void pcReplaceStateManager(StateManager statemanager)
      throws SecurityException
  {
    if(pcStateManager != null)
      pcStateManager = pcStateManager.replaceStateManager(statemanager);
    else
      pcStateManager = statemanager;
  }

  // Both overloads throw InternalException, so this entity's key cannot be copied into an object
  // id through them; pcNewObjectIdInstance builds ids from the id field instead.
  public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldsupplier, Object obj)
  {
      throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object obj)
  {
      throw new InternalException();
  }

  // Takes the int from the IntId and passes it to the consumer as field 6; any other id type fails
  // the cast.
  public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldconsumer, Object obj)
  {
      IntId id = (IntId)obj;
      fieldconsumer.storeObjectField(6 + pcInheritedFieldCount, new Integer(id.getId()));
  }

  public void pcCopyKeyFieldsFromObjectId(Object obj)
  {
      IntId id = (IntId)obj;
      pcsetId(new Integer(id.getId()));
  }

  // Builds an IntId for this class from the id's string form; the argument must be a String.
  public Object pcNewObjectIdInstance(Object obj)
  {
      return new IntId((sensorInfoClass == null) ? sensorInfoClass = loadClass("net.talvomex.rssp.entity.SensorInfo") : sensorInfoClass, (String)obj);
  }

  public Object pcNewObjectIdInstance()
  {
      return new IntId((sensorInfoClass == null) ? sensorInfoClass = loadClass("net.talvomex.rssp.entity.SensorInfo") : sensorInfoClass, pcgetId());
  }

  // The pc getters and setters below touch only the fields; the public accessors and the state
  // manager reach the fields through them.
  protected PolicyRepository pcgetAgentRepository()
  {
    return agentRepository;
  }

  protected void pcsetAgentRepository(PolicyRepository value)
  {
    agentRepository = value;
  }

  protected String pcgetAvailableXpu()
  {
    return availableXpu;
  }

  // Drops null so the field keeps its last non-null value; pcsetLastHeartbeat, pcsetPolicy,
  // pcsetResponse and pcsetVersion follow the same rule.
  protected void pcsetAvailableXpu(String value)
  {
      if(value != null)
          availableXpu = value;
  }

  protected Boolean pcisDeleted()
  {
      return deleted;
  }

  protected void pcsetDeleted(Boolean value)
  {
      deleted = value;
  }

  protected Integer pcgetEventCollectorCompId()
  {
      return eventCollectorCompId;
  }

  protected void pcsetEventCollectorCompId(Integer value)
  {
      eventCollectorCompId = value;
  }

  protected Integer pcgetEventCollectorStatus()
  {
      return eventCollectorStatus;
  }

  protected void pcsetEventCollectorStatus(Integer value)
  {
      eventCollectorStatus = value;
  }

  // Reads sensorGuid; index 5 has no field of its own.
  protected String pcgetGuid()
  {
    return sensorGuid;
  }

  protected void pcsetGuid(String value)
  {
      sensorGuid = value;
  }

  protected Integer pcgetId()
  {
    return id;
  }

  protected void pcsetId(Integer value)
  {
      id = value;
  }

  protected String pcgetInstalledXPU()
  {
    return installedXPU;
  }

  protected void pcsetInstalledXPU(String value)
  {
      installedXPU = value;
  }

  protected Date pcgetLastHeartbeat()
  {
    return lastHeartbeat;
  }

  protected void pcsetLastHeartbeat(Date value)
  {
      if(value != null)
          lastHeartbeat = value;
  }

  protected Date pcgetLastInstalledXPUDate()
  {
      return lastInstalledXPUDate;
  }

  protected void pcsetLastInstalledXPUDate(Date value)
  {
      lastInstalledXPUDate = value;
  }

  protected Date pcgetLastModifiedAt()
  {
      return lastModifiedAt;
  }

  protected void pcsetLastModifiedAt(Date value)
  {
      lastModifiedAt = value;
  }

  protected Integer pcgetLastPushedPolicyId()
  {
      return lastPushedPolicyId;
  }

  protected void pcsetLastPushedPolicyId(Integer value)
  {
      lastPushedPolicyId = value;
  }

  protected Integer pcgetLastResponseId()
  {
      return lastResponseId;
  }

  protected void pcsetLastResponseId(Integer value)
  {
      lastResponseId = value;
  }

  protected Integer pcgetLoggingLevel()
  {
      return loggingLevel;
  }

  protected void pcsetLoggingLevel(Integer value)
  {
      loggingLevel = value;
  }

  protected String pcgetModelDescription()
  {
    return modelDescription;
  }

  protected void pcsetModelDescription(String value)
  {
      modelDescription = value;
  }

  protected NetworkInterface pcgetNic()
  {
    return nic;
  }

  protected void pcsetNic(NetworkInterface value)
  {
      nic = value;
  }

  protected int pcgetOnDemandStatus()
  {
    return onDemandStatus;
  }

  protected void pcsetOnDemandStatus(int value)
  {
      onDemandStatus = value;
  }

  protected int pcgetOptionFlag()
  {
    return optionFlag;
  }

  protected void pcsetOptionFlag(int value)
  {
      optionFlag = value;
  }

  protected String pcgetPolicy()
  {
    return policy;
  }

  protected void pcsetPolicy(String value)
  {
      if(value != null)
          policy = value;
  }

  protected Integer pcgetPolicyGroupId()
  {
      return policyGroupId;
  }

  protected void pcsetPolicyGroupId(Integer value)
  {
      policyGroupId = value;
  }

  protected Integer pcgetPriority()
  {
    return priority;
  }

  protected void pcsetPriority(Integer value)
  {
      priority = value;
  }

  protected Integer pcgetPropertyId()
  {
    return propertyId;
  }

  protected void pcsetPropertyId(Integer value)
  {
      propertyId = value;
  }

  protected String pcgetResponse()
  {
    return response;
  }

  protected void pcsetResponse(String value)
  {
      if(value != null)
          response = value;
  }

  protected Integer pcgetRoleId()
  {
      return roleId;
  }

  // When no role is set yet, looks up the sensor with this id in ServerSideRoleManager and
  // installs it through setRole before storing the id. setRole may itself call setRoleId with the
  // same value, but that nested call skips the lookup because the role is now set. Example:
  // loading roleId 4 into a fresh instance sets role to sensor 4, then roleId to 4; a null lookup
  // result leaves role null while roleId is still stored.
  protected void pcsetRoleId(Integer value)
  {
      if(getRole() == null && value != null)
          setRole(ServerSideRoleManager.getInstance().getSensor(value.intValue()));
      roleId = value;
  }

  protected Boolean pcisSandbox()
  {
      return sandbox;
  }

  protected void pcsetSandbox(Boolean value)
  {
      sandbox = value;
  }

  protected String pcgetSensorGuid()
  {
    return sensorGuid;
  }

  protected void pcsetSensorGuid(String value)
  {
      sensorGuid = value;
  }

  protected String pcgetSensorName()
  {
    return sensorName;
  }

  protected void pcsetSensorName(String value)
  {
      sensorName = value;
  }

  protected String pcgetStateDescription()
  {
    return stateDescription;
  }

  protected void pcsetStateDescription(String value)
  {
      stateDescription = value;
  }

  protected Integer pcgetStatus()
  {
    return status;
  }

  protected void pcsetStatus(Integer value)
  {
      status = value;
  }

  protected String pcgetVersion()
  {
    return version;
  }

  protected void pcsetVersion(String value)
  {
      if(value != null)
          version = value;
  }

  protected String pcgetXpuStateDescription()
  {
    return xpuStateDescription;
  }

  protected void pcsetXpuStateDescription(String value)
  {
      xpuStateDescription = value;
  }

  protected Integer pcgetXpuStatus()
  {
    return xpuStatus;
  }

  protected void pcsetXpuStatus(Integer value)
  {
      xpuStatus = value;
  }

  // With a state manager its answer is final. Without one the instance counts as detached when it
  // carries a detached state other than the DESERIALIZED marker or has a non-null id; otherwise
  // the answer is null, meaning unknown, because pcisDetachedStateDefinitive returns false.
  public Boolean pcIsDetached()
  {
    if(pcStateManager != null)
      if(pcStateManager.isDetached())
        return Boolean.TRUE;
      else
        return Boolean.FALSE;
    if(pcGetDetachedState() != null && pcGetDetachedState() !=
PersistenceCapable.DESERIALIZED || pcgetId() != null)
      return Boolean.TRUE;
    if(!pcisDetachedStateDefinitive())
      return null;
    else
      return Boolean.FALSE;
  }

  private boolean pcisDetachedStateDefinitive()
  {
    return false;
  }

  public Object pcGetDetachedState()
  {
    return pcDetachedState;
  }

  public void pcSetDetachedState(Object obj)
  {
    pcDetachedState = obj;
  }

  // Must read exactly what writeExternal wrote: unmanaged fields, detached state, state manager,
  // then the 32 managed fields in index order, with the two int fields read as primitives. Values
  // pass through the pc setters, so null filtering and the role lookup apply. The three Date
  // fields at indices 8 to 10 are handed to proxyDetachedDeserialized when a state manager came
  // back with the object.
  public void readExternal(ObjectInput objectinput)
      throws IOException, ClassNotFoundException
  {
      pcReadUnmanaged(objectinput);
      pcSetDetachedState(objectinput.readObject());
      pcReplaceStateManager((StateManager)objectinput.readObject());
      pcsetAgentRepository((PolicyRepository)objectinput.readObject());
      pcsetAvailableXpu((String)objectinput.readObject());
      pcsetDeleted((Boolean)objectinput.readObject());
      pcsetEventCollectorCompId((Integer)objectinput.readObject());
      pcsetEventCollectorStatus((Integer)objectinput.readObject());
      pcsetGuid((String)objectinput.readObject());
      pcsetId((Integer)objectinput.readObject());
      pcsetInstalledXPU((String)objectinput.readObject());
      pcsetLastHeartbeat((Date)objectinput.readObject());
      if(pcStateManager != null)
          pcStateManager.proxyDetachedDeserialized(8);
      pcsetLastInstalledXPUDate((Date)objectinput.readObject());
      if(pcStateManager != null)
          pcStateManager.proxyDetachedDeserialized(9);
      pcsetLastModifiedAt((Date)objectinput.readObject());
      if(pcStateManager != null)
          pcStateManager.proxyDetachedDeserialized(10);
      pcsetLastPushedPolicyId((Integer)objectinput.readObject());
      pcsetLastResponseId((Integer)objectinput.readObject());
      pcsetLoggingLevel((Integer)objectinput.readObject());
      pcsetModelDescription((String)objectinput.readObject());
      pcsetNic((NetworkInterface)objectinput.readObject());
      pcsetOnDemandStatus(objectinput.readInt());
      pcsetOptionFlag(objectinput.readInt());
      pcsetPolicy((String)objectinput.readObject());
      pcsetPolicyGroupId((Integer)objectinput.readObject());
      pcsetPriority((Integer)objectinput.readObject());
      pcsetPropertyId((Integer)objectinput.readObject());
      pcsetResponse((String)objectinput.readObject());
      pcsetRoleId((Integer)objectinput.readObject());
      pcsetSandbox((Boolean)objectinput.readObject());
      pcsetSensorGuid((String)objectinput.readObject());
      pcsetSensorName((String)objectinput.readObject());
      pcsetStateDescription((String)objectinput.readObject());
      pcsetStatus((Integer)objectinput.readObject());
      pcsetVersion((String)objectinput.readObject());
      pcsetXpuStateDescription((String)objectinput.readObject());
      pcsetXpuStatus((Integer)objectinput.readObject());
  }

  // Reads the unmanaged state in the order pcWriteUnmanaged writes it; role is read before roleId,
  // so when a role was sent pcsetRoleId finds it set and does not look it up.
  protected void pcReadUnmanaged(ObjectInput objectinput)
      throws IOException, ClassNotFoundException
  {
      eventCollectorHostId = objectinput.readInt();
      highestPriorityTicket = (TicketPriority)objectinput.readObject();
      role = (Role)objectinput.readObject();
      cachedFullSoftwareName = (String)objectinput.readObject();
      healthStatusState = (HealthStatusState)objectinput.readObject();
      deliveredPolicies = (Set)objectinput.readObject();
      sandboxEntries = (Set)objectinput.readObject();
  }

  // The unmanaged part is written first. For a managed instance writeDetached runs next, and a
  // true result ends the method; for an unmanaged one the detached state and a null in place of
  // the state manager are written. The managed fields then follow in index order.
  public void writeExternal(ObjectOutput objectoutput)
      throws IOException
  {
    pcWriteUnmanaged(objectoutput);
    if(pcStateManager != null)
    {
      if(pcStateManager.writeDetached(objectoutput))
        return;
    } else
    {
      objectoutput.writeObject(pcGetDetachedState());
      objectoutput.writeObject(null);
    }
    objectoutput.writeObject(pcgetAgentRepository());
    objectoutput.writeObject(pcgetAvailableXpu());
    objectoutput.writeObject(pcisDeleted());
    objectoutput.writeObject(pcgetEventCollectorCompId());
    objectoutput.writeObject(pcgetEventCollectorStatus());
    objectoutput.writeObject(pcgetGuid());
    objectoutput.writeObject(pcgetId());
    objectoutput.writeObject(pcgetInstalledXPU());
    objectoutput.writeObject(pcgetLastHeartbeat());
    objectoutput.writeObject(pcgetLastInstalledXPUDate());
    objectoutput.writeObject(pcgetLastModifiedAt());
    objectoutput.writeObject(pcgetLastPushedPolicyId());
    objectoutput.writeObject(pcgetLastResponseId());
    objectoutput.writeObject(pcgetLoggingLevel());
    objectoutput.writeObject(pcgetModelDescription());
    objectoutput.writeObject(pcgetNic());
    objectoutput.writeInt(pcgetOnDemandStatus());
    objectoutput.writeInt(pcgetOptionFlag());
    objectoutput.writeObject(pcgetPolicy());
    objectoutput.writeObject(pcgetPolicyGroupId());
    objectoutput.writeObject(pcgetPriority());
    objectoutput.writeObject(pcgetPropertyId());
    objectoutput.writeObject(pcgetResponse());
    objectoutput.writeObject(pcgetRoleId());
    objectoutput.writeObject(pcisSandbox());
    objectoutput.writeObject(pcgetSensorGuid());
    objectoutput.writeObject(pcgetSensorName());
    objectoutput.writeObject(pcgetStateDescription());
    objectoutput.writeObject(pcgetStatus());
    objectoutput.writeObject(pcgetVersion());
    objectoutput.writeObject(pcgetXpuStateDescription());
    objectoutput.writeObject(pcgetXpuStatus());
  }

  // Order must match pcReadUnmanaged; members written neither here nor as managed fields, such as
  // roleIcon and the performance values, are not carried across.
  protected void pcWriteUnmanaged(ObjectOutput objectoutput)
      throws IOException
  {
      objectoutput.writeInt(eventCollectorHostId);
      objectoutput.writeObject(highestPriorityTicket);
      objectoutput.writeObject(role);
      objectoutput.writeObject(cachedFullSoftwareName);
      objectoutput.writeObject(healthStatusState);
      objectoutput.writeObject(deliveredPolicies);
      objectoutput.writeObject(sandboxEntries);
  }

  // Transient, so default Java serialization skips it; the external form writes it explicitly.
  // Null means the instance is unmanaged and every accessor works on the fields directly.
  protected transient StateManager pcStateManager;
  // Detached-state token read by pcIsDetached and carried in the external form.
  private transient Object pcDetachedState;
}
