package net.talvomex.rssp.entity.policy;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.swing.Icon;

import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.UsageScope;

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
 * A policy repository: the policies that the site (the root group), a group or a single agent
 * owns and deploys.
 */
@DataCache(enabled = false)
@Entity
@Table(name = "Repository")
public class PolicyRepositoryImpl implements Serializable, PolicyRepository, PersistenceCapable, Externalizable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Set<Policy> policies = new HashSet<Policy>();
	private Group group;
	private Agent agent;

	public PolicyRepositoryImpl() {
	}

	/**
	 * Creates the repository of a group (the site's, for the root group).
	 */
	public PolicyRepositoryImpl(Group group) {
		this.group = group;
	}

	/**
	 * Creates the repository of an agent.
	 */
	public PolicyRepositoryImpl(Agent agent) {
		this.agent = agent;
	}

	@OneToOne(targetEntity = SensorInfo.class)
	@JoinColumn(name = "AgentID")
	public Agent getAgent() {
		if (pcStateManager == null)
			return pcgetAgent();
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetAgent();
	}

	public void setAgent(Agent agent) {
		if (pcStateManager == null) {
			pcsetAgent(agent);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetAgent(), agent, 0);
	}

	@OneToOne
	@JoinColumn(name = "GroupID")
	public Group getGroup() {
		if (pcStateManager == null)
			return pcgetGroup();
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetGroup();
	}

	public void setGroup(Group group) {
		if (pcStateManager == null) {
			pcsetGroup(group);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetGroup(), group, 0);
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "RepositoryID")
	public Integer getId() {
		if (pcStateManager == null)
			return pcgetId();
		pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return pcgetId();
	}

	public void setId(Integer id) {
		if (pcStateManager == null) {
			pcsetId(id);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetId(), id, 0);
	}

	@OneToMany(targetEntity = PolicyImpl.class, mappedBy = "policyRepository")
	public Set<Policy> getPolicies() {
		if (pcStateManager == null)
			return pcgetPolicies();
		pcStateManager.accessingField(pcInheritedFieldCount + 3);
		return pcgetPolicies();
	}

	public void setPolicies(Set<Policy> policies) {
		if (pcStateManager == null) {
			pcsetPolicies(policies);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetPolicies(), policies, 0);
	}

	/**
	 * @return true for the repository of the site, which the root group owns
	 */
	@Transient
	public boolean isSiteLevel() {
		return getGroup() != null && getGroup().isRoot();
	}

	@Transient
	public boolean isAgentLevel() {
		return getAgent() != null;
	}

	/**
	 * @return the agent or the group that owns this repository
	 */
	@Transient
	public DeploymentTarget getOwner() {
		return isAgentLevel() ? getAgent() : getGroup();
	}

	@Transient
	public Icon getIcon() {
		return getOwner() == null ? null : getOwner().getIcon();
	}

	@Transient
	public List<UsageScope> getUsageScopes() {
		return isSiteLevel() ? Arrays.asList(UsageScope.REPOSITORY_SCOPES) : Collections.singletonList(UsageScope.REPOSITORY);
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof PolicyRepository) || getId() == null)
			return false;
		return getId().equals(((PolicyRepository) o).getId());
	}

	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}

	/**
	 * The repository is named after its owner.
	 */
	public String toString() {
		return getOwner() == null ? String.valueOf(getId()) : getOwner().getLabel();
	}

	/*enhanced + */
	protected transient StateManager pcStateManager;
	private transient Object pcDetachedState;
	private static int pcInheritedFieldCount;
	/**
	 * The order of pcFieldNames (alphabetical) fixes the field indexes that the accessors, the
	 * switches below and pcFieldTypes and pcFieldFlags use.
	 */
	private static String[] pcFieldNames = { "agent", "group", "id", "policies" };
	private static Class[] pcFieldTypes = { classForName("net.talvomex.rssp.entity.Agent"), classForName("net.talvomex.rssp.entity.Group"), classForName("java.lang.Integer"), classForName("java.util.Set") };
	private static byte[] pcFieldFlags = { 10, 10, 26, 5 };
	private static Class pcPCSuperclass;
	static Class thisClass;

	static {
		PCRegistry.register(thisClass = classForName("net.talvomex.rssp.entity.policy.PolicyRepositoryImpl"), pcFieldNames, pcFieldTypes,
				pcFieldFlags, pcPCSuperclass, "PolicyRepositoryImpl", new PolicyRepositoryImpl());
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	protected void pcClearFields() {
		pcsetAgent(null);
		pcsetGroup(null);
		pcsetId(null);
		pcsetPolicies(null);
	}

	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		PolicyRepositoryImpl result = new PolicyRepositoryImpl();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		PolicyRepositoryImpl result = new PolicyRepositoryImpl();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}

	protected static int pcGetManagedFieldCount() {
		return 4;
	}

	public void pcReplaceField(int fieldIndex) {
		switch (fieldIndex - pcInheritedFieldCount) {
		case 0:
			pcsetAgent((Agent) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 1:
			pcsetGroup((Group) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 2:
			pcsetId((Integer) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 3:
			pcsetPolicies((Set) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int[] fieldIndexes) {
		for (int i = 0; i < fieldIndexes.length; i++)
			pcReplaceField(fieldIndexes[i]);
	}

	public void pcProvideField(int fieldIndex) {
		switch (fieldIndex - pcInheritedFieldCount) {
		case 0:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetAgent());
			return;
		case 1:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetGroup());
			return;
		case 2:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetId());
			return;
		case 3:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetPolicies());
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] fieldIndexes) {
		for (int i = 0; i < fieldIndexes.length; i++)
			pcProvideField(fieldIndexes[i]);
	}

	protected void pcCopyField(PolicyRepositoryImpl other, int fieldIndex) {
		switch (fieldIndex - pcInheritedFieldCount) {
		case 0:
			pcsetAgent(other.pcgetAgent());
			return;
		case 1:
			pcsetGroup(other.pcgetGroup());
			return;
		case 2:
			pcsetId(other.pcgetId());
			return;
		case 3:
			pcsetPolicies(other.pcgetPolicies());
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object obj, int[] fieldIndexes) {
		PolicyRepositoryImpl other = (PolicyRepositoryImpl) obj;
		if (other.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if (pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < fieldIndexes.length; i++)
			pcCopyField(other, fieldIndexes[i]);
	}

	public Object pcGetGenericContext() {
		return pcStateManager == null ? null : pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		return pcStateManager == null ? null : pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		return pcStateManager != null && pcStateManager.isDeleted();
	}

	public boolean pcIsDirty() {
		if (pcStateManager == null)
			return false;
		StateManager sm = pcStateManager;
		RedefinitionHelper.dirtyCheck(sm);
		return sm.isDirty();
	}

	public boolean pcIsNew() {
		return pcStateManager != null && pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		return pcStateManager != null && pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		return pcStateManager != null && pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		return pcStateManager != null && pcStateManager.serializing();
	}

	public void pcDirty(String fieldName) {
		if (pcStateManager != null)
			pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	public Object pcGetVersion() {
		return pcStateManager == null ? null : pcStateManager.getVersion();
	}

	public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
		if (pcStateManager != null) {
			pcStateManager = pcStateManager.replaceStateManager(sm);
			return;
		}
		pcStateManager = sm;
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object oid) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object oid) {
		fieldConsumer.storeObjectField(2 + pcInheritedFieldCount, Integer.valueOf(((IntId) oid).getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		pcsetId(Integer.valueOf(((IntId) oid).getId()));
	}

	public Object pcNewObjectIdInstance(Object o) {
		return new IntId(thisClass, (String) o);
	}

	public Object pcNewObjectIdInstance() {
		return new IntId(thisClass, pcgetId());
	}

	protected Agent pcgetAgent() {
		return this.agent;
	}

	protected void pcsetAgent(Agent agent) {
		this.agent = agent;
	}

	protected Group pcgetGroup() {
		return this.group;
	}

	protected void pcsetGroup(Group group) {
		this.group = group;
	}

	protected Integer pcgetId() {
		return this.id;
	}

	protected void pcsetId(Integer id) {
		this.id = id;
	}

	protected Set<Policy> pcgetPolicies() {
		return this.policies;
	}

	protected void pcsetPolicies(Set<Policy> policies) {
		this.policies = policies;
	}

	public Boolean pcIsDetached() {
		if (pcStateManager != null)
			return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
		if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
			return Boolean.TRUE;
		if (pcgetId() != null)
			return Boolean.TRUE;
		return null;
	}

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	public void pcSetDetachedState(Object state) {
		pcDetachedState = state;
	}

	/**
	 * The read order mirrors writeExternal: unmanaged data, detached state, state manager, then
	 * the managed fields in index order.
	 */
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		pcReadUnmanaged(in);
		pcSetDetachedState(in.readObject());
		pcReplaceStateManager((StateManager) in.readObject());
		pcsetAgent((Agent) in.readObject());
		pcsetGroup((Group) in.readObject());
		pcsetId((Integer) in.readObject());
		pcsetPolicies((Set) in.readObject());
		if (pcStateManager != null)
			pcStateManager.proxyDetachedDeserialized(3);
	}

	protected void pcReadUnmanaged(ObjectInput in) throws IOException, ClassNotFoundException {

	}

	public void writeExternal(ObjectOutput out) throws IOException {
		pcWriteUnmanaged(out);
		if (pcStateManager != null) {
			if (pcStateManager.writeDetached(out))
				return;
		} else {
			out.writeObject(pcGetDetachedState());
			out.writeObject(null);
		}
		out.writeObject(pcgetAgent());
		out.writeObject(pcgetGroup());
		out.writeObject(pcgetId());
		out.writeObject(pcgetPolicies());
	}

	protected void pcWriteUnmanaged(ObjectOutput out) throws IOException {

	}
	/*enhanced - */
}
