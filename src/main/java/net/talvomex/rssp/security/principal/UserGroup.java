/*
 * Persists a named group of principals as a JPA entity in its own joined table, with a
 * many-to-many member list. Public accessors go through an OpenJPA state manager when one is
 * attached, so loading and change tracking happen on access; with none attached they touch fields
 * directly. Managed fields are addressed by index: the superclass's count plus 0 for description,
 * 1 for members and 2 for name. The replace, provide and copy methods all switch on that offset.
 * Externalization writes and reads the inherited fields and then these three in one fixed order.
 */
package net.talvomex.rssp.security.principal;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashSet;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

/**
 * Class for representing groups of Principals
 * 
 *
 */
@Entity
@Table(name="SPUserGroup")
@Inheritance(strategy=InheritanceType.JOINED)
public class UserGroup extends DbPrincipal 
		implements PersistenceCapable, Externalizable {
	
	private String name;
	
	private String description;

	/**
	 * Starts as an empty set for new objects; pcClearFields nulls it when the state manager is to
	 * supply the value.
	 */
	private Collection<DbPrincipal> members = new HashSet<DbPrincipal>();
	
	public UserGroup(){
		super();
		// Marks the inherited type field as a group.
		this.type = "G";
	}
	
	public UserGroup(String name, String description){
		super();
		this.name = name;
		this.description = description;
	}
	
	@Column(name="SPUserGroupDesc")
	public String getDescription() {
		// With no state manager the object is not managed, so the field is read directly.
		if (pcStateManager == null)
			return pcgetDescription();
		// Tells the state manager that offset 0 is being read, so it can load the value before it
		// is returned.
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetDescription();
	}
	public void setDescription(String desc) {
		if (pcStateManager == null) {
			pcsetDescription(desc);
			return;
		}
		// Passes old and new values to the state manager, which records the change and stores the
		// value.
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 0, pcgetDescription(), desc, 0);
	}
	
	@Column(name="SPUserGroupName")
	public String getName() {
		if (pcStateManager == null)
			return pcgetName();
		pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return pcgetName();
	}
	public void setName(String name) {
		if (pcStateManager == null) {
			pcsetName(name);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 2, pcgetName(), name, 0);
	}
	
	/**
	 * The join table pairs this group's key in SPUserGroupPrincipalID with each member's key in
	 * PrincipalID.
	 */
	@ManyToMany(targetEntity=DbPrincipal.class)
	@JoinTable(name="SPUserGroupMember", 
			joinColumns=@JoinColumn(name="SPUserGroupPrincipalID"), 
			inverseJoinColumns=@JoinColumn(name="PrincipalID") )
	public Collection<DbPrincipal> getMembers() {
		if (pcStateManager == null)
			return pcgetMembers();
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetMembers();
	}
	protected void setMembers(Collection<DbPrincipal> members) {
		if (pcStateManager == null) {
			pcsetMembers(members);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetMembers(), members, 0);
	}
	public void addMember(DbPrincipal dbPrincipal){
		// Updates both sides so the in-memory graph matches the join table. If the member is
		// itself a UserGroup, its getUserGroups returns a fresh empty set, so only this side keeps
		// the link.
		getMembers().add(dbPrincipal);
		dbPrincipal.getUserGroups().add(this);
	}
	public void removeMember(DbPrincipal dbPrincipal){
		getMembers().remove(dbPrincipal);
		dbPrincipal.getUserGroups().remove(this);
	}

	/**
	 * Identity rests on name alone, matching hashCode, so two groups with the same name count as
	 * one in hash sets such as members.
	 */
	public boolean equals(Object other){
		if(this==other) 
			return true;
		
		if(!(other instanceof UserGroup))
			return false;
		
		UserGroup ug = (UserGroup) other;
		return this.name.equals(ug.getName());
	}
	
	@Override
	public int hashCode() {
		return this.name.hashCode();
	}
	
	@Override
	public String toString() {
		return this.name;
	}
	
	/**
	 * Always returns an empty set
	 */
	public Collection<UserGroup> getUserGroups() {
		// A new set is returned on each call, so anything added to it is discarded.
		return new HashSet<UserGroup>();
	}
	@Override
	public int pcGetEnhancementContractVersion() {
		return 2;
	}
	/**
	 * Turns a missing class into NoClassDefFoundError, which aborts class initialization when
	 * called from the static initializers below.
	 */
	static Class loadClass(String className) {
		try {
		return Class.forName(className);
		} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Nulls every managed field, including the members set made by the field initializer, so the
	 * instance holds no values until the state manager supplies them.
	 */
	protected void pcClearFields() {
		super.pcClearFields();
		this.description = null;
		this.members = null;
		this.name = null;
	}
	/**
	 * Builds a blank instance bound to sm and fills its key fields from the object id; the
	 * overload below skips the key copy.
	 */
	public PersistenceCapable pcNewInstance(StateManager sm,
		Object oid, boolean clear) {
		UserGroup result = new UserGroup();
		if (clear) result.pcClearFields();
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}
	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		UserGroup result = new UserGroup();
		if (clear) result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}
	/**
	 * Three own fields plus the superclass's count; a subclass would start its own offsets at this
	 * total.
	 */
	protected static int pcGetManagedFieldCount() {
		return 3 + DbPrincipal.pcGetManagedFieldCount();
	}
	@Override
	public void pcReplaceField(int fieldIndex) {
		// Subtracting the inherited count gives the local offset; e.g. with three inherited
		// fields, index 5 is offset 2, which is name. Negative offsets go to the superclass, and
		// offsets above 2 are rejected.
		int idx = fieldIndex - pcInheritedFieldCount;
		if (idx < 0) { super.pcReplaceField(fieldIndex); return; }
		switch (idx) {
			case 0:
				this.description = pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 1:
				this.members = (Collection) pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 2:
				this.name = pcStateManager.replaceStringField(this, fieldIndex);
				return;
		}
		throw new IllegalArgumentException();
	}
	@Override
	public void pcReplaceFields(int[] arr) {
		for (int i = 0; i < arr.length; i++) {
			pcReplaceField(arr[i]);
		}
	}
	@Override
	public void pcProvideField(int fieldIndex) {
		int idx = fieldIndex - pcInheritedFieldCount;
		if (idx < 0) { super.pcProvideField(fieldIndex); return; }
		switch (idx) {
			case 0:
				pcStateManager.providedStringField(this, fieldIndex, pcgetDescription());
				return;
			case 1:
				pcStateManager.providedObjectField(this, fieldIndex, pcgetMembers());
				return;
			case 2:
				pcStateManager.providedStringField(this, fieldIndex, pcgetName());
				return;
		}
		throw new IllegalArgumentException();
	}
	@Override
	public void pcProvideFields(int[] arr) {
		for (int i = 0; i < arr.length; i++) {
			pcProvideField(arr[i]);
		}
	}
	/**
	 * Copies one field straight from inst, bypassing the state manager.
	 */
	protected void pcCopyField(UserGroup inst, int fieldIndex) {
		int idx = fieldIndex - pcInheritedFieldCount;
		if (idx < 0) { super.pcCopyField(inst, fieldIndex); return; }
		switch (idx) {
			case 0:
				pcsetDescription(inst.pcgetDescription());
				return;
			case 1:
				pcsetMembers(inst.pcgetMembers());
				return;
			case 2:
				pcsetName(inst.pcgetName());
				return;
		}
		throw new IllegalArgumentException();
	}
	@Override
	public void pcCopyFields(Object inst, int[] arr) {
		UserGroup locinst = (UserGroup) inst;
		// Both instances must share one non-null state manager before any field is copied.
		if (locinst.pcStateManager != pcStateManager) throw new IllegalArgumentException();
		if (pcStateManager == null) throw new IllegalStateException();
		for (int i = 0; i < arr.length; i++) {
			pcCopyField(locinst, arr[i]);
		}
	}
	protected String pcgetDescription() {
		return this.description;
	}
	protected void pcsetDescription(String param) {
		this.description = param;
	}
	protected Collection pcgetMembers() {
		return this.members;
	}
	protected void pcsetMembers(Collection param) {
		this.members = param;
	}
	protected String pcgetName() {
		return this.name;
	}
	protected void pcsetName(String param) {
		this.name = param;
	}
	/**
	 * Read once at class load; every offset in this class is relative to it.
	 */
	private static int pcInheritedFieldCount = DbPrincipal.pcGetManagedFieldCount();
	static Class dbPrincipalClass;
	static Class stringClass;
	static Class collectionClass;
	static Class userGroupClass;
	private static String[] pcFieldNames = { "description", "members", "name" };
	/**
	 * Entries follow pcFieldNames order. Class objects are cached in the static fields as they
	 * load, so String loads once and is reused for name.
	 */
	private static Class[] pcFieldTypes = { (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (collectionClass != null) ? collectionClass : (collectionClass = loadClass("java.util.Collection")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")) };
	private static byte[] pcFieldFlags = { 26, 5, 26 };
	private static Class pcPCSuperclass = (dbPrincipalClass != null) ? dbPrincipalClass : (dbPrincipalClass = loadClass("net.talvomex.rssp.security.principal.DbPrincipal"));
	static {
		// Runs after the arrays above are set, because static initializers run in textual order.
		// It registers the field metadata along with an instance that pcNewInstance can be called
		// on.
		PCRegistry.register(
			(userGroupClass != null) ? userGroupClass : (userGroupClass = loadClass("net.talvomex.rssp.security.principal.UserGroup")),
			pcFieldNames, pcFieldTypes, pcFieldFlags,
			pcPCSuperclass,
			"UserGroup", new UserGroup());
	}
	/**
	 * Reads in exactly the order writeExternal writes: unmanaged data, detached state, state
	 * manager, then id, type, userGroups, description, members and name.
	 */
	public void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException {
		pcReadUnmanaged(in);
		pcSetDetachedState(in.readObject());
		pcReplaceStateManager((StateManager) in.readObject());
		pcsetId((Integer) in.readObject());
		pcsetType((String) in.readObject());
		pcsetUserGroups((Collection) in.readObject());
		// 2 and 4 are the absolute indexes of userGroups and members, given three inherited
		// fields. Each call lets the state manager handle the collection just read.
		if (pcStateManager != null)
			pcStateManager.proxyDetachedDeserialized(2);
		pcsetDescription((String) in.readObject());
		pcsetMembers((Collection) in.readObject());
		if (pcStateManager != null)
			pcStateManager.proxyDetachedDeserialized(4);
		pcsetName((String) in.readObject());
	}
	protected void pcReadUnmanaged(ObjectInput in)
		throws IOException, ClassNotFoundException {
		super.pcReadUnmanaged(in);
	}
	public void writeExternal(ObjectOutput out) throws IOException {
		pcWriteUnmanaged(out);
		if (pcStateManager != null) {
			// If the state manager wrote the detached form itself, nothing more is written.
			if (pcStateManager.writeDetached(out)) return;
		} else {
			out.writeObject(pcGetDetachedState());
			// A null stands where the state manager would be, keeping the stream aligned with the
			// two matching reads in readExternal.
			out.writeObject(null);
		}
		out.writeObject(pcgetId());
		out.writeObject(pcgetType());
		out.writeObject(pcgetUserGroups());
		out.writeObject(pcgetDescription());
		out.writeObject(pcgetMembers());
		out.writeObject(pcgetName());
	}
	protected void pcWriteUnmanaged(ObjectOutput out) throws IOException {
		super.pcWriteUnmanaged(out);
	}
}
