package net.talvomex.rssp.entity.policy;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.SchemaNamespace;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.dash.User;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

/**
 * JPA version of the policy deployment class.
 */
@Entity
@Table(name = "DeployedPolicy")
@DataCache(enabled = false)
public class PolicyDeploymentImpl implements Serializable, PolicyDeployment, PersistenceCapable, Externalizable {

	@SuppressWarnings("unused")
	public PolicyDeploymentImpl(PolicyVersion policyVersion, DeploymentTarget target) {
		setPolicyVersion(policyVersion);
		setDeploymentTarget(target);
	}

	public PolicyDeploymentImpl() {
	}

	@Override
	public String toString() {
		return getPolicyVersion() != null ? getPolicyVersion().toString() : "";
	}

	/**
	 * Get the DB id for this table of deployed policy information
	 * 
	 * @return The DB id for this table of deployed policy information
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "DeployedPolicyID")
	public Integer getId() {
		// With no state manager (a new or plain instance), the field is read directly. Otherwise
		// the manager is told first, so it can load field 1 on demand.
		if (pcStateManager == null) {
			return pcgetId();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetId();
	}

	/**
	 * Set the DB id for this table of deployed policy information
	 * 
	 * @param id
	 *           The DB id for this table of deployed policy information
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	public void setId(Integer id) {
		if (pcStateManager == null) {
			pcsetId(id);
			return;
		}
		// The last argument, 0, is passed for every setter in this class.
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetId(), id, 0);
	}

	/**
	 * Get the user who initiated this deployment.
	 * 
	 * @return The {@link User} who initiated this deployment.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "DeployedByPrincipalID")
	public User getUser() {
		if (pcStateManager == null) {
			return pcgetUser();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 7);
		return pcgetUser();
	}

	/**
	 * Set the user who initiated this deployment.
	 * 
	 * @param user
	 *           The {@link User} who initiated this deployment.
	 */
	public void setUser(User user) {
		if (pcStateManager == null) {
			pcsetUser(user);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 7, pcgetUser(), user, 0);
	}

	/**
	 * Get the time that the policy was deployed.
	 * 
	 * @return The time that the policy was deployed.
	 */
	public Date getDeployTime() {
		if (pcStateManager == null) {
			return pcgetDeployTime();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetDeployTime();
	}

	/**
	 * Set the time that the policy was deployed.
	 * 
	 * @param deployTime
	 *           The time that the policy was deployed.
	 */
	public void setDeployTime(Date deployTime) {
		if (pcStateManager == null) {
			pcsetDeployTime(deployTime);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetDeployTime(), deployTime, 0);
	}

	/**
	 * Get the policy version object that was deployed.
	 * 
	 * @return The {@link PolicyVersion} in use by this deployment.
	 */
	@ManyToOne(fetch = FetchType.EAGER, targetEntity = PolicyVersionImpl.class)
	@JoinColumn(name = "PolicyRepositoryVersionID")
	public PolicyVersion getPolicyVersion() {
		if (pcStateManager == null) {
			return pcgetPolicyVersion();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 3);
		return pcgetPolicyVersion();
	}

	/**
	 * Set the policy version object that was deployed.
	 * 
	 * @param policyVersion
	 *           The {@link PolicyVersion} in use by this deployment.
	 */
	public void setPolicyVersion(PolicyVersion policyVersion) {
		if (pcStateManager == null) {
			pcsetPolicyVersion(policyVersion);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetPolicyVersion(), policyVersion, 0);
	}

	/**
	 * Should be null unless this deployment was pushed to a specific sensor.
	 * <p>
	 * Gets the sensor the policy was pushed to. When this value is not null targetGroup is null.
	 * 
	 * @return The {@link Agent} that was the target of this deployment.
	 */
	@ManyToOne(fetch = FetchType.EAGER, targetEntity = SensorInfo.class)
	@JoinColumn(name = "ComponentID")
	public Agent getTargetSensor() {
		if (pcStateManager == null) {
			return pcgetTargetSensor();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 6);
		return pcgetTargetSensor();
	}

	/**
	 * Should be null unless this deployment was pushed to a specific sensor.
	 * <p>
	 * Sets the sensor the policy was pushed to. A non-null value clears targetGroup.
	 * 
	 * @param targetSensor
	 *           The {@link Agent} that is the target of this deployment
	 */
	public void setTargetSensor(Agent targetSensor) {
		if (pcStateManager == null) {
			pcsetTargetSensor(targetSensor);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 6, pcgetTargetSensor(), targetSensor, 0);
	}

	/**
	 * Get the group the policy was pushed to. Null when the policy was pushed to a specific sensor.
	 * 
	 * @return Group the policy was pushed to.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "GroupID")
	public Group getTargetGroup() {
		if (pcStateManager == null) {
			return pcgetTargetGroup();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 5);
		return pcgetTargetGroup();
	}

	/**
	 * Set the group the policy was pushed to. A non-null value clears targetSensor.
	 * 
	 * @param group
	 *           the Group to set for this deployment
	 */
	public void setTargetGroup(Group group) {
		if (pcStateManager == null) {
			pcsetTargetGroup(group);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 5, pcgetTargetGroup(), group, 0);
	}
	
	/**
	 * Gets the target of this deployment: the target sensor if one is set, otherwise the target group.
	 *
	 * @return the sensor or group this deployment targets
	 */
	@Transient
	public DeploymentTarget getDeploymentTarget(){
		// Sensor takes precedence. Because each setter clears the other field, normally only one
		// of the two is non-null.
		return getTargetSensor() != null ? getTargetSensor() : getTargetGroup();
	}

	/**
	 * Sets the target group or the target sensor depending on the type of the passed-in DeploymentTarget.
	 * Callers of this method can dispense with thinking about setting the target group versus the target sensor 
	 * because the conversion will occur inside this method.
	 * <p>
	 * If the DeploymentTarget is a Group, the targetGroup is set to the parameter (which clears the targetSensor).
	 * If it is an Agent, the targetSensor is set to the parameter (which clears the targetGroup).
	 * Any other value, including null, leaves both fields unchanged.
	 *
	 * @param deploymentTarget the DeploymentTarget object to use as the target name
	 */ 
	public void setDeploymentTarget(DeploymentTarget deploymentTarget) {
		
		// Any other type, including null, changes nothing, so this method can never clear an
		// existing target.
		if (deploymentTarget instanceof Group) {
			this.setTargetGroup((Group)deploymentTarget);
		} else if (deploymentTarget instanceof Agent) {
			this.setTargetSensor((Agent)deploymentTarget);
		}
	}

	@Transient
	public DocumentType getDocumentType() {
		// Returns null only when there is no policy version. A version whose policy is null causes
		// a NullPointerException.
		return getPolicyVersion() != null ? getPolicyVersion().getPolicy().getDocumentType() : null;
	}

	@Transient
	public String getPolicyName() {
		return getPolicyVersion() != null ? getPolicyVersion().getPolicy().getName() : null;
	}

	@Transient
	public Integer getVersionNumber() {
		return getPolicyVersion() != null ? getPolicyVersion().getVersion() : null;
	}

	public void setPolicyName(String policyName) {
		// Has no null guard: without a policy version this throws. It renames the shared policy,
		// not just this deployment.
		getPolicyVersion().getPolicy().setName(policyName);
	}

	public void setVersionNumber(Integer versionNumber) {
		getPolicyVersion().setVersion(versionNumber);
	}

	@Transient
	public boolean isUserDeployable() {
		// Has no null guard: requires both a policy version and its policy.
		return getPolicyVersion().getPolicy().isDeployable();
	}

	@Transient
	public Boolean isAbsent() {
		// A stored deployment is never reported as absent.
		return false;
	}

	/**
	 * This mapping is required (nullable = false), and its value is normally filled in by setting
	 * a policy version that has a policy.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "NamespaceID", nullable = false)
	protected SchemaNamespace getNamespace() {
		if (pcStateManager == null) {
			return pcgetNamespace();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return pcgetNamespace();
	}

	protected void setNamespace(SchemaNamespace namespace) {
		if (pcStateManager == null) {
			pcsetNamespace(namespace);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetNamespace(), namespace, 0);
	}

	protected String getSchemaVersion() {
		if (pcStateManager == null) {
			return pcgetSchemaVersion();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 4);
		return pcgetSchemaVersion();
	}

	protected void setSchemaVersion(String schemaVersion) {
		if (pcStateManager == null) {
			pcsetSchemaVersion(schemaVersion);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 4, pcgetSchemaVersion(), schemaVersion, 0);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || !(o instanceof PolicyDeployment)) {
			return false;
		}

		PolicyDeployment that = (PolicyDeployment) o;

		// Equality compares deploy time, version, both targets and user, but not the id, so two
		// rows with identical values compare as equal.
		if (getDeployTime() != null ? !getDeployTime().equals(that.getDeployTime()) : that.getDeployTime() != null) {
			return false;
		}
		if (getPolicyVersion() != null ? !getPolicyVersion().equals(that.getPolicyVersion()) : that.getPolicyVersion() != null) {
			return false;
		}
		if (getTargetGroup() != null ? !getTargetGroup().equals(that.getTargetGroup()) : that.getTargetGroup() != null) {
			return false;
		}
		if (getTargetSensor() != null ? !getTargetSensor().equals(that.getTargetSensor()) : that.getTargetSensor() != null) {
			return false;
		}
		if (getUser() != null ? !getUser().equals(that.getUser()) : that.getUser() != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same five properties as equals, which keeps the equals and hashCode contract.
		int result = getUser() != null ? getUser().hashCode() : 0;
		result = 31 * result + (getDeployTime() != null ? getDeployTime().hashCode() : 0);
		result = 31 * result + (getPolicyVersion() != null ? getPolicyVersion().hashCode() : 0);
		result = 31 * result + (getTargetSensor() != null ? getTargetSensor().hashCode() : 0);
		result = 31 * result + (getTargetGroup() != null ? getTargetGroup().hashCode() : 0);
		return result;
	}


	private Integer id;
	private User user;
	private Date deployTime;
	private PolicyVersion policyVersion;
	private Agent targetSensor;
	private Group targetGroup;
	private SchemaNamespace namespace;
	private String schemaVersion;

// PC data
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetEnhancementContractVersion()
	 */
	public int pcGetEnhancementContractVersion()
	{
		return 2;
	}
	
	/**
	 * Resets all managed fields to null.
	 */
	protected void pcClearFields()
	{
		// Uses the raw setters, so no state manager is notified.
		pcsetDeployTime(null);
		pcsetId(null);
		pcsetNamespace(null);
		pcsetPolicyVersion(null);
		pcsetSchemaVersion(null);
		pcsetTargetGroup(null);
		pcsetTargetSensor(null);
		pcsetUser(null);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewInstance(org.apache.openjpa.enhance.StateManager, java.lang.Object, boolean)
	 */
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
		boolean clear)
	{
		// A fresh instance is made and cleared if asked, given the manager, and then gets its id
		// from the object id.
		PolicyDeploymentImpl result = new PolicyDeploymentImpl();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewInstance(org.apache.openjpa.enhance.StateManager, boolean)
	 */
	public PersistenceCapable pcNewInstance(StateManager sm,
		boolean clear)
	{
		PolicyDeploymentImpl result = new PolicyDeploymentImpl();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		return result;
	}
	
	/**
	 * Number of fields managed by this class.
	 */
	protected static int pcGetManagedFieldCount()
	{
		// Must equal the length of pcFieldNames (8).
		return 8;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceField(int)
	 */
	public void pcReplaceField(int index)
	{
		// Indices are absolute across the class hierarchy. Subtracting the inherited count gives
		// the local slot, so 0 to 7 map onto the fields in alphabetical order.
		index -= pcInheritedFieldCount;
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		switch (index) {
			case 0:
				this.pcsetDeployTime((Date) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + index));
				return;
			case 1:
				this.pcsetId((Integer) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + index));
				return;
			case 2:
				this.pcsetNamespace((SchemaNamespace) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + index));
				return;
			case 3:
				this.pcsetPolicyVersion((net.talvomex.rssp.entity.policy.PolicyVersion) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + index));
				return;
			case 4:
				this.pcsetSchemaVersion(pcStateManager.replaceStringField(this, pcInheritedFieldCount + index));
				return;
			case 5:
				this.pcsetTargetGroup((net.talvomex.rssp.entity.Group) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + index));
				return;
			case 6:
				this.pcsetTargetSensor((net.talvomex.rssp.entity.Agent) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + index));
				return;
			case 7:
				this.pcsetUser((net.talvomex.rssp.entity.dash.User) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + index));
				return;
			default:
				throw new IllegalArgumentException();
		}
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceFields(int[])
	 */
	public void pcReplaceFields(int[] indices)
	{
		int i = 0;
		while (i < indices.length) {
			pcReplaceField(indices[i]);
			i++;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcProvideField(int)
	 */
	public void pcProvideField(int index)
	{
		index -= pcInheritedFieldCount;
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		switch (index) {
			case 0:
				pcStateManager.providedObjectField(this, pcInheritedFieldCount + index, this.pcgetDeployTime());
				return;
			case 1:
				pcStateManager.providedObjectField(this, pcInheritedFieldCount + index, pcgetId());
				return;
			case 2:
				pcStateManager.providedObjectField(this, pcInheritedFieldCount + index, this.pcgetNamespace());
				return;
			case 3:
				pcStateManager.providedObjectField(this, pcInheritedFieldCount + index, this.pcgetPolicyVersion());
				return;
			case 4:
				pcStateManager.providedStringField(this, pcInheritedFieldCount + index, this.pcgetSchemaVersion());
				return;
			case 5:
				pcStateManager.providedObjectField(this, pcInheritedFieldCount + index, this.pcgetTargetGroup());
				return;
			case 6:
				pcStateManager.providedObjectField(this, pcInheritedFieldCount + index, this.pcgetTargetSensor());
				return;
			case 7:
				pcStateManager.providedObjectField(this, pcInheritedFieldCount + index, this.pcgetUser());
				return;
			default:
				throw new IllegalArgumentException();
		}
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcProvideFields(int[])
	 */
	public void pcProvideFields(int[] indices)
	{
		int i = 0;
		while (i < indices.length) {
			pcProvideField(indices[i]);
			i++;
		}
	}
	
	/**
	 * Copies one managed field from another instance of this class.
	 */
	protected void pcCopyField(PolicyDeploymentImpl from, int index)
	{
		index -= pcInheritedFieldCount;
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		switch (index) {
			case 0:
				this.pcsetDeployTime(from.pcgetDeployTime());
				return;
			case 1:
				this.pcsetId(from.pcgetId());
				return;
			case 2:
				this.pcsetNamespace(from.pcgetNamespace());
				return;
			case 3:
				this.pcsetPolicyVersion(from.pcgetPolicyVersion());
				return;
			case 4:
				this.pcsetSchemaVersion(from.pcgetSchemaVersion());
				return;
			case 5:
				this.pcsetTargetGroup(from.pcgetTargetGroup());
				return;
			case 6:
				this.pcsetTargetSensor(from.pcgetTargetSensor());
				return;
			case 7:
				this.pcsetUser(from.pcgetUser());
				return;
			default:
				throw new IllegalArgumentException();
		}
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyFields(java.lang.Object, int[])
	 */
	public void pcCopyFields(Object from, int[] indices)
	{
		PolicyDeploymentImpl other = (PolicyDeploymentImpl) from;
		// Fields may only be copied between instances that share the same non-null state manager.
		if (other.pcStateManager != pcStateManager) {
			throw new IllegalArgumentException();
		}
		if (this.pcStateManager == null) {
			throw new IllegalStateException();
		}
		int i = 0;
		while (i < indices.length) {
			pcCopyField(other, indices[i]);
			i++;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetGenericContext()
	 */
	public Object pcGetGenericContext()
	{
		// Like the other status queries below, this returns null or false when there is no state
		// manager.
		return pcStateManager == null ? null : pcStateManager.getGenericContext();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcFetchObjectId()
	 */
	public Object pcFetchObjectId()
	{
		return pcStateManager == null ? null : pcStateManager.fetchObjectId();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsDeleted()
	 */
	public boolean pcIsDeleted()
	{
		return pcStateManager == null ? false : pcStateManager.isDeleted();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsDirty()
	 */
	public boolean pcIsDirty()
	{
		if (pcStateManager == null)
			return false;
		PolicyDeploymentImpl mine = this;
		StateManager sm = mine.pcStateManager;
		// For redefined classes, the helper runs a dirty check before the flag is read.
		RedefinitionHelper.dirtyCheck(sm);
		return sm.isDirty();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsNew()
	 */
	public boolean pcIsNew()
	{
		return pcStateManager == null ? false : pcStateManager.isNew();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsPersistent()
	 */
	public boolean pcIsPersistent()
	{
		return pcStateManager == null ? false : pcStateManager.isPersistent();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsTransactional()
	 */
	public boolean pcIsTransactional()
	{
		return pcStateManager == null ? false : pcStateManager.isTransactional();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcSerializing()
	 */
	public boolean pcSerializing()
	{
		return pcStateManager == null ? false : pcStateManager.serializing();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcDirty(java.lang.String)
	 */
	public void pcDirty(String fieldName)
	{
		if (pcStateManager == null)
			return;
		pcStateManager.dirty(fieldName);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetStateManager()
	 */
	public StateManager pcGetStateManager()
	{
		return pcStateManager;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetVersion()
	 */
	public Object pcGetVersion()
	{
		return pcStateManager == null ? null : pcStateManager.getVersion();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceStateManager(org.apache.openjpa.enhance.StateManager)
	 */
	public synchronized void pcReplaceStateManager(StateManager sm)
		throws SecurityException
	{
		// An existing manager decides what the replacement manager becomes.
		if (pcStateManager != null) {
			pcStateManager = pcStateManager.replaceStateManager(sm);
		} else {
			pcStateManager = sm;
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsToObjectId(org.apache.openjpa.enhance.FieldSupplier, java.lang.Object)
	 */
	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid)
	{
		// The key is generated by the database (IDENTITY), so copying key fields into an object id
		// is not supported here.
		throw new InternalException();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsToObjectId(java.lang.Object)
	 */
	public void pcCopyKeyFieldsToObjectId(Object oid)
	{
		throw new InternalException();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsFromObjectId(org.apache.openjpa.enhance.FieldConsumer, java.lang.Object)
	 */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid)
	{
		IntId o = (IntId) oid;
		// Only field 1 (id) is a key. The object id holds it as an IntId, which is unwrapped to an
		// Integer.
		consumer.storeObjectField(1 + pcInheritedFieldCount, new Integer(o.getId()));
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsFromObjectId(java.lang.Object)
	 */
	public void pcCopyKeyFieldsFromObjectId(Object oid)
	{
		IntId o = (IntId) oid;
		pcsetId(new Integer(o.getId()));
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewObjectIdInstance(java.lang.Object)
	 */
	public Object pcNewObjectIdInstance(Object o)
	{
		// The class object is cached lazily in a static field so the Class.forName lookup runs at
		// most once per successful load.
		return new IntId(policyDeploymentImplClass != null ? policyDeploymentImplClass : (policyDeploymentImplClass = classForName("net.talvomex.rssp.entity.policy.PolicyDeploymentImpl")), (String) o);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewObjectIdInstance()
	 */
	public Object pcNewObjectIdInstance()
	{
		return new IntId(policyDeploymentImplClass != null ? policyDeploymentImplClass : (policyDeploymentImplClass = classForName("net.talvomex.rssp.entity.policy.PolicyDeploymentImpl")), pcgetId());
	}
	
	
	/**
	 * Getter for this object's <code>deployTime</code> field.
	 * @return property value
	 */
	protected java.util.Date pcgetDeployTime()
	{
		return deployTime;
	}
	
	/**
	 * Setter for this object's <code>deployTime</code> field.
	 * @param val The new value for the field
	 */
	protected void pcsetDeployTime(java.util.Date val)
	{
		deployTime = val;
	}
	
	/**
	 * Getter for this object's <code>id</code> field.
	 * @return property value
	 */
	protected java.lang.Integer pcgetId()
	{
		return id;
	}
	
	/**
	 * Setter for this object's <code>id</code> field.
	 * @param val The new value for the field
	 */
	protected void pcsetId(java.lang.Integer val)
	{
		id = val;
	}
	
	/**
	 * Getter for this object's <code>namespace</code> field.
	 * @return property value
	 */
	protected net.talvomex.rssp.entity.SchemaNamespace pcgetNamespace()
	{
		return namespace;
	}
	
	/**
	 * Setter for this object's <code>namespace</code> field.
	 * @param val The new value for the field
	 */
	protected void pcsetNamespace(net.talvomex.rssp.entity.SchemaNamespace val)
	{
		namespace = val;
	}
	
	/**
	 * Getter for this object's <code>policyVersion</code> field.
	 * @return property value
	 */
	protected net.talvomex.rssp.entity.policy.PolicyVersion pcgetPolicyVersion()
	{
		return policyVersion;
	}
	
	/**
	 * Setter for this object's <code>policyVersion</code> field.
	 * @param val The new value for the field
	 */
	protected void pcsetPolicyVersion(net.talvomex.rssp.entity.policy.PolicyVersion val)
	{
		// Setting the policy version also copies namespace and schemaVersion from its policy
		// straight into the fields, with no state manager notified for those two. A null version,
		// or a version with no policy, leaves both copies as they were.
		policyVersion = val;
		if (policyVersion != null && policyVersion.getPolicy() != null) {
			namespace = policyVersion.getPolicy().getNamespace();
			schemaVersion = policyVersion.getPolicy().getSchemaVersion();
		}
	}
	
	/**
	 * Getter for this object's <code>schemaVersion</code> field.
	 * @return property value
	 */
	protected java.lang.String pcgetSchemaVersion()
	{
		return schemaVersion;
	}
	
	/**
	 * Setter for this object's <code>schemaVersion</code> field.
	 * @param val The new value for the field
	 */
	protected void pcsetSchemaVersion(java.lang.String val)
	{
		schemaVersion = val;
	}
	
	/**
	 * Getter for this object's <code>targetGroup</code> field.
	 * @return property value
	 */
	protected net.talvomex.rssp.entity.Group pcgetTargetGroup()
	{
		return targetGroup;
	}
	
	/**
	 * Setter for this object's <code>targetGroup</code> field.
	 * @param val The new value for the field
	 */
	protected void pcsetTargetGroup(net.talvomex.rssp.entity.Group val)
	{
		// Group and sensor are mutually exclusive: a non-null group clears the sensor through the
		// public setter, so a managed instance records the sensor change as well.
		targetGroup = val;
		if (val != null) {
			setTargetSensor(null);
		}
	}
	
	/**
	 * Getter for this object's <code>targetSensor</code> field.
	 * @return property value
	 */
	protected net.talvomex.rssp.entity.Agent pcgetTargetSensor()
	{
		return targetSensor;
	}
	
	/**
	 * Setter for this object's <code>targetSensor</code> field.
	 * @param val The new value for the field
	 */
	protected void pcsetTargetSensor(net.talvomex.rssp.entity.Agent val)
	{
		// The mirror of the group rule: a non-null sensor clears the group. Passing null clears
		// only this field, so both targets can end up null.
		targetSensor = val;
		if (val != null) {
			setTargetGroup(null);
		}
	}
	
	/**
	 * Getter for this object's <code>user</code> field.
	 * @return property value
	 */
	protected net.talvomex.rssp.entity.dash.User pcgetUser()
	{
		return user;
	}
	
	/**
	 * Setter for this object's <code>user</code> field.
	 * @param val The new value for the field
	 */
	protected void pcsetUser(net.talvomex.rssp.entity.dash.User val)
	{
		user = val;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsDetached()
	 */
	public Boolean pcIsDetached()
	{
		if (pcStateManager != null) {
			if (pcStateManager.isDetached()) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		// An instance counts as detached if it carries detached state other than the deserialized
		// marker, or if it already has an id. With neither, the answer is null, meaning unknown,
		// because pcisDetachedStateDefinitive returns false.
		if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
			return Boolean.TRUE;
		}
		if (pcgetId() != null) {
			return Boolean.TRUE;
		}
		if (!pcisDetachedStateDefinitive()) {
			return null;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Always false, so an instance with no id and no detached state reports its detached status as
	 * unknown rather than false.
	 */
	private boolean pcisDetachedStateDefinitive()
	{
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetDetachedState()
	 */
	public Object pcGetDetachedState()
	{
		return this.pcDetachedState;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcSetDetachedState(java.lang.Object)
	 */
	public void pcSetDetachedState(Object detachedState)
	{
		this.pcDetachedState = detachedState;
	}
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
	{
		// The read order must match writeExternal exactly: unmanaged data, detached state, state
		// manager, then the eight fields in index order.
		this.pcReadUnmanaged(in);
		this.pcSetDetachedState(in.readObject());
		this.pcReplaceStateManager((StateManager) in.readObject());
		this.pcsetDeployTime((Date) in.readObject());
		// The hook is invoked with index 0, which is deployTime, the only Date field and so the
		// only one read here that may need a proxy.
		if (pcStateManager != null) {
			pcStateManager.proxyDetachedDeserialized(0);
		}
		this.pcsetId((Integer) in.readObject());
		this.pcsetNamespace((SchemaNamespace) in.readObject());
		// Reading policyVersion goes through its setter, which may overwrite the namespace and
		// schemaVersion read on the two surrounding lines with the values from the policy.
		this.pcsetPolicyVersion((PolicyVersion) in.readObject());
		this.pcsetSchemaVersion((String) in.readObject());
		// Group is read before sensor, and a non-null value in either clears the other, so a
		// stream holding both keeps only the sensor.
		this.pcsetTargetGroup((Group) in.readObject());
		this.pcsetTargetSensor((Agent) in.readObject());
		this.pcsetUser((User) in.readObject());
	}
	
	/**
	 * Unmanaged read.
	 */
	protected void pcReadUnmanaged(ObjectInput stream)
		throws IOException, ClassNotFoundException
	{
	}
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out)
		throws IOException
	{
		pcWriteUnmanaged(out);
		// A state manager may write the whole detached form itself. When it reports true, nothing
		// else is written for this object.
		if (pcStateManager != null) {
			if (pcStateManager.writeDetached(out)) {
				return;
			}
		} else {
			// With no state manager, the detached state is written and then a null takes the state
			// manager's slot, so readExternal can read the same layout either way.
			out.writeObject(this.pcGetDetachedState());
			out.writeObject(null);
		}
		out.writeObject(this.pcgetDeployTime());
		out.writeObject(this.pcgetId());
		out.writeObject(this.pcgetNamespace());
		out.writeObject(this.pcgetPolicyVersion());
		out.writeObject(this.pcgetSchemaVersion());
		out.writeObject(this.pcgetTargetGroup());
		out.writeObject(this.pcgetTargetSensor());
		out.writeObject(this.pcgetUser());
	}
	
	/**
	 * Unmanaged write.
	 */
	protected void pcWriteUnmanaged(ObjectOutput stream)
		throws IOException
	{
	}
	
// fields
	private static String[] pcFieldNames = new String[] {
		"deployTime",
		"id",
		"namespace",
		"policyVersion",
		"schemaVersion",
		"targetGroup",
		"targetSensor",
		"user"
	};
	private static Class[] pcFieldTypes = new Class[] {
		(PolicyDeploymentImpl.dateClass != null ? PolicyDeploymentImpl.dateClass : (PolicyDeploymentImpl.dateClass = classForName("java.util.Date"))),
		(PolicyDeploymentImpl.integerClass != null ? PolicyDeploymentImpl.integerClass : (PolicyDeploymentImpl.integerClass = classForName("java.lang.Integer"))),
		(PolicyDeploymentImpl.schemaNamespaceClass != null ? PolicyDeploymentImpl.schemaNamespaceClass : (PolicyDeploymentImpl.schemaNamespaceClass = classForName("net.talvomex.rssp.entity.SchemaNamespace"))),
		(PolicyDeploymentImpl.policyVersionClass != null ? PolicyDeploymentImpl.policyVersionClass : (PolicyDeploymentImpl.policyVersionClass = classForName("net.talvomex.rssp.entity.policy.PolicyVersion"))),
		(PolicyDeploymentImpl.stringClass != null ? PolicyDeploymentImpl.stringClass : (PolicyDeploymentImpl.stringClass = classForName("java.lang.String"))),
		(PolicyDeploymentImpl.groupClass != null ? PolicyDeploymentImpl.groupClass : (PolicyDeploymentImpl.groupClass = classForName("net.talvomex.rssp.entity.Group"))),
		(PolicyDeploymentImpl.agentClass != null ? PolicyDeploymentImpl.agentClass : (PolicyDeploymentImpl.agentClass = classForName("net.talvomex.rssp.entity.Agent"))),
		(PolicyDeploymentImpl.userClass != null ? PolicyDeploymentImpl.userClass : (PolicyDeploymentImpl.userClass = classForName("net.talvomex.rssp.entity.dash.User")))
	};
	/**
	 * One flag byte per managed field, in the same order as pcFieldNames.
	 */
	private static byte[] pcFieldFlags = new byte[] {
		26,
		26,
		21,
		10,
		26,
		26,
		10,
		26
	};
	private static Class pcPCSuperclass;
	
// variables
	protected transient org.apache.openjpa.enhance.StateManager pcStateManager;
	
	/**
	 * Cache of <code>java.util.Date</code> class.
	 */
	static Class dateClass;
	
	/**
	 * Cache of <code>java.lang.Integer</code> class.
	 */
	static Class integerClass;
	
	/**
	 * Cache of <code>net.talvomex.rssp.entity.SchemaNamespace</code> class.
	 */
	static Class schemaNamespaceClass;
	
	/**
	 * Cache of <code>net.talvomex.rssp.entity.policy.PolicyVersion</code> class.
	 */
	static Class policyVersionClass;
	
	/**
	 * Cache of <code>java.lang.String</code> class.
	 */
	static Class stringClass;
	
	/**
	 * Cache of <code>net.talvomex.rssp.entity.Group</code> class.
	 */
	static Class groupClass;
	
	/**
	 * Cache of <code>net.talvomex.rssp.entity.Agent</code> class.
	 */
	static Class agentClass;
	
	/**
	 * Cache of <code>net.talvomex.rssp.entity.dash.User</code> class.
	 */
	static Class userClass;
	
	/**
	 * Cache of <code>net.talvomex.rssp.entity.policy.PolicyDeploymentImpl</code> class.
	 */
	static Class policyDeploymentImplClass;
	
	/**
	 * Number of managed fields inherited from persistent superclasses.
	 */
	private static int pcInheritedFieldCount;
	private transient java.lang.Object pcDetachedState;
	
// static initializer
	static {
		// Registers this class with the persistence registry when the class loads, so the name,
		// type and flag arrays above must stay the same length and in the same order as the field
		// index used by every switch and accessor below (deployTime 0, id 1, namespace 2,
		// policyVersion 3, schemaVersion 4, targetGroup 5, targetSensor 6, user 7).
		PCRegistry.register(
			(policyDeploymentImplClass != null ? policyDeploymentImplClass : (policyDeploymentImplClass = classForName("net.talvomex.rssp.entity.policy.PolicyDeploymentImpl"))),
			pcFieldNames,
			pcFieldTypes,
			pcFieldFlags,
			pcPCSuperclass,
			"PolicyDeploymentImpl",
			new PolicyDeploymentImpl()
		);
	}
	/**
	 * A missing class is turned into NoClassDefFoundError, so the static initializer fails instead
	 * of returning null.
	 */
	static Class classForName(String name)
	{
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
