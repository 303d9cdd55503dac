/*
 * Persistent base principal, mapped as a JPA entity to the Principal table with joined
 * inheritance. It holds an integer identity, a one-letter type code that defaults to "U", and the
 * UserGroup entities it belongs to. Every accessor checks pcStateManager: with none attached it
 * reads or writes the field directly, otherwise it first tells the OpenJPA StateManager so that
 * loading and change tracking happen. The manager reads and writes fields by absolute number
 * through pcProvideField and pcReplaceField, where the number is pcInheritedFieldCount plus the
 * local index in pcFieldNames. Serialization writes and reads these fields in one fixed order, and
 * subclasses append their own fields after these three.
 */
package net.talvomex.rssp.security.principal;

import java.io.Externalizable;
import java.io.Serializable;
import java.security.Principal;
import java.util.Collection;
import java.util.HashSet;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.util.InternalException;

@Entity
@Table(name="Principal")
@Inheritance (strategy=InheritanceType.JOINED)
public class DbPrincipal implements Principal, Serializable, 
/* enhanced */ Externalizable, PersistenceCapable {
	// Stays null until the database assigns it on insert, per the IDENTITY strategy on getId;
	// pcIsDetached takes a non-null id as a sign of a detached copy.
	private Integer id;
	private Collection<UserGroup> userGroups = new HashSet<UserGroup>();
	// Type code: "U" by default, and NTGroup's no-argument constructor sets "N"; pcsetType ignores
	// null, so no setter path can make it null.
	protected String type = "U";
	/*enhanced - */
	protected transient org.apache.openjpa.enhance.StateManager pcStateManager;
	// Opaque detached state carried across serialization; pcIsDetached compares it with
	// PersistenceCapable.DESERIALIZED.
	private transient java.lang.Object pcDetachedState;
	// Number of managed fields declared by persistent superclasses; there are none, so it stays 0
	// and id, type and userGroups are absolute fields 0, 1 and 2.
	private static int pcInheritedFieldCount;
	// Parallel arrays indexed by local field number: the order of names here, types in
	// pcFieldTypes and flags in pcFieldFlags must match the switch cases below.
	private static java.lang.String[] pcFieldNames = {"id","type","userGroups"};
	// Class objects are cached in the static fields below and looked up only when first needed.
	private static java.lang.Class[] pcFieldTypes = {
		DbPrincipal.integerClass != null ? DbPrincipal.integerClass : (DbPrincipal.integerClass = classForName("java.lang.Integer")),
		DbPrincipal.stringClass != null ? DbPrincipal.stringClass : (DbPrincipal.stringClass = classForName("java.lang.String")),
		DbPrincipal.collectionClass != null ? DbPrincipal.collectionClass : (DbPrincipal.collectionClass = classForName("java.util.Collection"))
	};
	private static byte[] pcFieldFlags = {26,26,5};
	// Stays null because DbPrincipal has no persistent superclass.
	private static java.lang.Class pcPCSuperclass;
	static java.lang.Class integerClass;
	static java.lang.Class stringClass;
	static java.lang.Class collectionClass;
	static java.lang.Class dbPrincipalClass;

	static {
		// Registers the field metadata and a prototype instance with PCRegistry as soon as the
		// class loads.
		org.apache.openjpa.enhance.PCRegistry.register(dbPrincipalClass != null ? dbPrincipalClass : (dbPrincipalClass = classForName("net.talvomex.rssp.security.principal.DbPrincipal")),
						net.talvomex.rssp.security.principal.DbPrincipal.pcFieldNames,
						net.talvomex.rssp.security.principal.DbPrincipal.pcFieldTypes,
						net.talvomex.rssp.security.principal.DbPrincipal.pcFieldFlags,
						net.talvomex.rssp.security.principal.DbPrincipal.pcPCSuperclass,
						"DbPrincipal",
						new net.talvomex.rssp.security.principal.DbPrincipal());
	}


	@Id @GeneratedValue(strategy=GenerationType.IDENTITY) @Column(name = "PrincipalID")
	public Integer getId() { if (pcStateManager == null) return pcgetId(); pcStateManager.accessingField(pcInheritedFieldCount + 0); return pcgetId(); }
	// With a manager attached, the old and new values go to settingObjectField, so the change is
	// tracked rather than simply assigned.
	public void setId(Integer id) { if (pcStateManager == null) { pcsetId(id); return;} pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, (Object) pcgetId(), (Object) id, 0); }
	
	protected String getType() { if (pcStateManager == null) return pcgetType(); pcStateManager.accessingField(pcInheritedFieldCount + 1); return pcgetType(); }
	protected void setType(String type) { if (pcStateManager == null) { pcsetType(type); return;} pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetType(), type, 0); }
	
	// Exposes userGroups widened to DbPrincipal, so callers can walk memberships without knowing
	// the concrete group type.
	@Transient public Collection<? extends DbPrincipal> getGroups() {
		return getUserGroups();
	}

	@ManyToMany(mappedBy="members")
	public Collection<UserGroup> getUserGroups() {
		if (pcStateManager == null) return pcgetUserGroups(); 
		pcStateManager.accessingField(pcInheritedFieldCount + 2); 
		return pcgetUserGroups(); 
	}
	protected void setUserGroups(Collection<UserGroup> userGroups) {
		if (pcStateManager == null) { pcsetUserGroups(userGroups); return; } 
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, (Object) pcgetUserGroups(), (Object) userGroups, 0); 
	}

	// NTGroup overrides this with its own name column; on a plain DbPrincipal it always throws.
	@Transient public String getName() {
		throw new UnsupportedOperationException("Method not implemented in base class.");
	}

	// Recursively lists the ids of enclosing groups before this id. Example: principal 7 in group
	// 3, which is in group 1, yields "1,3,7"; a principal with no groups yields just its id.
	@Transient public String getGroupsString() {
		StringBuffer strValue = new StringBuffer();
		for (DbPrincipal group : getGroups()) {
			strValue.append(group.getGroupsString());
			strValue.append(",");
		}
		strValue.append(getId());
		
		return strValue.toString();
	}	
	
	
	/*enhanced + */
	
	public boolean equals(Object o) {
		// Equality is decided by id alone, through compareTo; a null argument is unequal.
		if (o == null) return false;
		return getId().compareTo(((DbPrincipal) o).getId()) == 0;
	}
	
	public int pcGetEnhancementContractVersion() { return 2; }

	// Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so it can run inside
	// static field initializers.
	static java.lang.Class classForName(String nameParam) { 
		try { 
			return java.lang.Class.forName(nameParam); 
		} catch (ClassNotFoundException e) { 
			throw new NoClassDefFoundError(e.getMessage()); 
		} 
	}

	// Clears a fresh managed instance; because pcsetType skips null, type keeps its default
	// instead of becoming null.
	protected void pcClearFields() {
		this.pcsetId(null);
		this.pcsetType(null);
		this.pcsetUserGroups(null);
	}

	// Creates an instance for the manager, clears it when bval is true, attaches the manager and
	// fills id from oid, which must be an IntId.
	public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager stateManager, Object oid, boolean bval) {
		java.lang.Object result = new DbPrincipal();
		if (bval) ((net.talvomex.rssp.security.principal.DbPrincipal) result).pcClearFields();
		((net.talvomex.rssp.security.principal.DbPrincipal) result).pcStateManager = stateManager;
		((net.talvomex.rssp.security.principal.DbPrincipal) result).pcCopyKeyFieldsFromObjectId(oid);
		return (org.apache.openjpa.enhance.PersistenceCapable) result;
	}

	public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager stateManager, boolean bval) {
		java.lang.Object result = new DbPrincipal();
		if (bval) ((net.talvomex.rssp.security.principal.DbPrincipal) result).pcClearFields();
		((net.talvomex.rssp.security.principal.DbPrincipal) result).pcStateManager = stateManager;
		return (org.apache.openjpa.enhance.PersistenceCapable) result;
	}
	
	// Subclasses start their own field numbering at this value, which is 3 here.
	protected static int pcGetManagedFieldCount() {
		return 3 + DbPrincipal.pcInheritedFieldCount;
	}

	// Pulls the value for one absolute field number from the manager into the matching field;
	// numbers outside 0 to 2 after the offset raise IllegalArgumentException.
	public void pcReplaceField(int fieldNumber)  {
		int i = fieldNumber - pcInheritedFieldCount;
		if (i < 0) throw new IllegalArgumentException();
		switch(i) {
		case 0: pcsetId((java.lang.Integer)this.pcStateManager.replaceObjectField(this, fieldNumber)); return;
		case 1: pcsetType(this.pcStateManager.replaceStringField(this, fieldNumber)); return;
		case 2: pcsetUserGroups((java.util.Collection)this.pcStateManager.replaceObjectField(this, fieldNumber)); return;
		}
		throw new IllegalArgumentException();
	}
	
	public void pcReplaceFields(int[] fieldNumbers) {
		for(int i = 0; i < fieldNumbers.length; ++i) {
			pcReplaceField(fieldNumbers[i]);
		}
	}

	// Reverse of pcReplaceField: hands the current field value to the manager, using the same
	// numbering.
	public void pcProvideField(int fieldNumber) {
		int i = fieldNumber - pcInheritedFieldCount;
		if (i < 0) throw new IllegalArgumentException();
		switch(i) {
		case 0: this.pcStateManager.providedObjectField(this, fieldNumber, (Object) pcgetId()); return;
		case 1: this.pcStateManager.providedStringField(this, fieldNumber, pcgetType()); return;
		case 2: this.pcStateManager.providedObjectField(this, fieldNumber, (Object) pcgetUserGroups()); return;
		}
		throw new IllegalArgumentException();
	}
	
	public void pcProvideFields(int[] fieldNumbers) {
		for(int i = 0; i < fieldNumbers.length; ++i) {
			pcProvideField(fieldNumbers[i]);
		}
	}
	
	// Copies one field from another instance without notifying any manager.
	protected void pcCopyField(DbPrincipal obj, int fieldNumber){
		int i = fieldNumber - pcInheritedFieldCount;
		if (i < 0) throw new IllegalArgumentException();
		switch(i) {
		case 0: pcsetId(obj.pcgetId()); return;
		case 1: pcsetType(obj.pcgetType()); return;
		case 2: pcsetUserGroups(obj.pcgetUserGroups()); return;
		}
		throw new IllegalArgumentException();
	}
	
	// Both instances must share the same non-null manager, otherwise IllegalArgumentException or
	// IllegalStateException is thrown before anything is copied.
	public void pcCopyFields(Object obj, int[] fieldNumbers) {
		DbPrincipal objParam = (DbPrincipal) obj;
		if (objParam.pcStateManager != this.pcStateManager) throw new IllegalArgumentException();
		if (this.pcStateManager == null) throw new IllegalStateException();
		for(int i = 0; i < fieldNumbers.length; ++i) {
			this.pcCopyField(objParam, fieldNumbers[i]);
		}
	}

	public java.lang.Object pcGetGenericContext() {
		if (pcStateManager == null) return null;
		return pcStateManager.getGenericContext();
	}

	public java.lang.Object pcFetchObjectId() {
		if (pcStateManager == null) return null;
		return pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		if (pcStateManager == null) return false; 
		return pcStateManager.isDeleted(); 
	}

	// dirtyCheck gives the manager a chance to detect changes before isDirty is answered.
	public boolean pcIsDirty() {
		if (pcStateManager == null) return false; 
		org.apache.openjpa.enhance.StateManager stateManager = pcStateManager;
		org.apache.openjpa.enhance.RedefinitionHelper.dirtyCheck(stateManager);
		return stateManager.isDirty(); 
	}

	public boolean pcIsNew() { 
		if (pcStateManager == null) return false;
		return pcStateManager.isNew(); 
	}

	public boolean pcIsPersistent() { 
		if (pcStateManager == null) return false;
		return pcStateManager.isPersistent(); 
	}

	public boolean pcIsTransactional(){ 
		if (pcStateManager == null) return false;
		return pcStateManager.isTransactional(); 
	}

	public boolean pcSerializing() { 
		if (pcStateManager == null) return false;
		return pcStateManager.serializing(); 
	}

	public void pcDirty(String fieldName) { 
		if (pcStateManager == null) return; 
		pcStateManager.dirty(fieldName); }

	public org.apache.openjpa.enhance.StateManager pcGetStateManager() { 
		return pcStateManager; 
	}

	public Object pcGetVersion() { 
		if (pcStateManager == null) return null;
		return pcStateManager.getVersion(); 
	}

	// An attached manager decides the outcome through replaceStateManager; only an unmanaged
	// instance takes sm directly.
	public synchronized void pcReplaceStateManager(org.apache.openjpa.enhance.StateManager sm) throws java.lang.SecurityException {
		if (pcStateManager != null) { pcStateManager = pcStateManager.replaceStateManager(sm); return; }
		pcStateManager = sm;
	}

	// Both overloads that copy key fields into an object id always throw InternalException.
	public void pcCopyKeyFieldsToObjectId(org.apache.openjpa.enhance.FieldSupplier fieldSupplier, java.lang.Object objectIdParam) {
		throw new InternalException();
	}
	
	public void pcCopyKeyFieldsToObjectId(java.lang.Object objectIdParam) {
		throw new InternalException();
	}

	// Reads the int from the IntId and stores it as field 0 + pcInheritedFieldCount, which is id.
	public void pcCopyKeyFieldsFromObjectId(org.apache.openjpa.enhance.FieldConsumer fieldConsumer, java.lang.Object objectIdParam) {
		org.apache.openjpa.util.IntId o = (org.apache.openjpa.util.IntId) objectIdParam;
		fieldConsumer.storeObjectField(0 + DbPrincipal.pcInheritedFieldCount, new java.lang.Integer(o.getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(java.lang.Object objectIdParam) {
		org.apache.openjpa.util.IntId o = (org.apache.openjpa.util.IntId) objectIdParam;
		this.pcsetId(new Integer(o.getId()));
	}

	// The argument must be a String; it is passed to IntId together with this class.
	public java.lang.Object pcNewObjectIdInstance(java.lang.Object o) {
		return new org.apache.openjpa.util.IntId(dbPrincipalClass != null ? dbPrincipalClass : (dbPrincipalClass = classForName("net.talvomex.rssp.security.principal.DbPrincipal")), (java.lang.String) o);
	}

	public java.lang.Object pcNewObjectIdInstance() {
		return new org.apache.openjpa.util.IntId(dbPrincipalClass != null ? dbPrincipalClass : (dbPrincipalClass = classForName("net.talvomex.rssp.security.principal.DbPrincipal")), pcgetId());
	}
	
	

	protected Integer pcgetId() { return this.id; }
	protected void pcsetId(Integer val) { this.id = val; }

	protected String pcgetType() { return this.type; }
	// A null value is ignored, so type keeps its earlier value; readExternal, pcReplaceField and
	// pcClearFields all pass through here.
	protected void pcsetType(String val) {
		//we do not want NULL type, do we?
		if (val != null) {
			this.type = val;
		}
	}


	protected Collection pcgetUserGroups() { return this.userGroups; }
	protected void pcsetUserGroups(Collection val) {
		this.userGroups = val;
	}

	// Returns one of three answers. With a manager attached it returns TRUE or FALSE. Without one,
	// it returns TRUE for detached state other than DESERIALIZED or for a set id, and otherwise
	// null, meaning unknown, because pcisDetachedStateDefinitive is false. Example: a new
	// DbPrincipal() with a null id gives null.
	public Boolean pcIsDetached() {
		Boolean retValue;
		if(pcStateManager != null) {
			if (pcStateManager.isDetached()) {
				retValue = Boolean.TRUE;
			} else {
				retValue = Boolean.FALSE;
			}
		} else if(pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
			retValue = Boolean.TRUE;
		} else if(pcgetId() != null) {
			retValue = Boolean.TRUE;
		} else {
			retValue = pcisDetachedStateDefinitive() ? Boolean.FALSE:null;
		}
		return retValue;
	}
	private boolean pcisDetachedStateDefinitive() {
		return false;
	}
	public Object pcGetDetachedState() {
		return pcDetachedState;
	}
	public void pcSetDetachedState(Object obj) {
		pcDetachedState = obj;
	}
	
	// Reads in the order writeExternal writes: unmanaged data, detached state, manager, then id,
	// type and userGroups. A change to one method must be mirrored in the other.
	public void readExternal(java.io.ObjectInput oi) throws java.io.IOException, java.lang.ClassNotFoundException {
		pcReadUnmanaged(oi);
		pcSetDetachedState(oi.readObject());
		pcReplaceStateManager((org.apache.openjpa.enhance.StateManager)oi.readObject());
		pcsetId((java.lang.Integer)oi.readObject());
		pcsetType((java.lang.String)oi.readObject());
		pcsetUserGroups((java.util.Collection)oi.readObject());
		if (pcStateManager != null) {
			pcStateManager.proxyDetachedDeserialized(2);
		}
	}

	// Anything a subclass reads here precedes all managed data in the stream and must match what
	// pcWriteUnmanaged wrote.
	protected void pcReadUnmanaged(java.io.ObjectInput oi) throws java.io.IOException, java.lang.ClassNotFoundException {
		//empty - super does nothing, subclasses override
	}

	// If an attached manager's writeDetached returns true, it has written the object and nothing
	// else is added. An unmanaged instance writes its detached state and a null in place of the
	// manager before the three fields.
	public void writeExternal(java.io.ObjectOutput oo) throws java.io.IOException {
		pcWriteUnmanaged(oo);
		if (pcStateManager != null) {
			if (pcStateManager.writeDetached(oo)) {
				return;
			}
		} else {
			oo.writeObject(pcGetDetachedState());
			oo.writeObject(null);
		}
		oo.writeObject(pcgetId());
		oo.writeObject(pcgetType());
		oo.writeObject(pcgetUserGroups());
	}

	// Data written here precedes everything else, so pcReadUnmanaged must consume the same values
	// first.
	protected void pcWriteUnmanaged(java.io.ObjectOutput oo) throws java.io.IOException {
		//empty - super does nothing, subclasses override
	}

	
	/*enhanced - */
}
