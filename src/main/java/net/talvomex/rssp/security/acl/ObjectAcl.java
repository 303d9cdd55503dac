/*
 * Persists the pairing of an ObjectAclKy key with an AclValue as a JPA entity, and implements
 * OpenJPA's PersistenceCapable contract directly. Each public getter and setter checks
 * pcStateManager: with none attached it reads or writes the backing field, and otherwise it first
 * reports the access or change to the state manager. The state manager reaches fields by absolute
 * index through pcReplaceField, pcProvideField and pcCopyField, with acl at 0 and the key at 1,
 * offset by pcInheritedFieldCount. A static initializer registers the field names, types and flags
 * with PCRegistry when the class loads.
 */
package net.talvomex.rssp.security.acl;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.ObjectId;

@Entity
public class ObjectAcl implements PersistenceCapable
{
	private ObjectAclKy id;
	private AclValue acl;

    /**
     * Constructor.
     */
    public ObjectAcl() {}

	@OneToOne(cascade=CascadeType.ALL)
	@JoinColumn(name="ACLID")
	public AclValue getAcl(){
		// With no state manager attached, the instance is a plain object and the field is read
		// directly. Otherwise accessingField is told about index 0 before the value is returned.
		if (pcStateManager == null)
			return pcgetAcl();
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetAcl();
	}
	
	public void setAcl(AclValue acl){
		if (pcStateManager == null) {
			pcsetAcl(acl);
			return;
		}
		// The old and new values go to the state manager, which decides how the change is stored.
		// This method never writes the field itself while a manager is attached.
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetAcl(), acl, 0);
	}
	
	/**
	 * The key is generated by the identity strategy, so it is normally null until the entity has
	 * been stored.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	public ObjectAclKy getID() {
		if (pcStateManager == null)
			return pcgetID();
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetID();
	}
	
	public void setID(ObjectAclKy id) {
		if (pcStateManager == null) {
			pcsetID(id);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetID(), id, 0);
	}

	/**
	 * Zero because pcPCSuperclass is null. Local indices therefore equal absolute ones: acl is 0
	 * and the key is 1.
	 */
	private static int pcInheritedFieldCount = 0;
	/**
	 * Entry order must match pcFieldNames and the case numbers in the index switches. Each Class
	 * is resolved once through classForName and kept in its static holder.
	 */
	private static Class[]  pcFieldTypes    = new Class[] { (ObjectAcl.acl$type != null) ? ObjectAcl.acl$type : (ObjectAcl.acl$type = classForName("net.talvomex.rssp.security.acl.AclValue")), (ObjectAcl.class$net$iss$rssp$security$acl$ObjectAclKy != null) ? ObjectAcl.class$net$iss$rssp$security$acl$ObjectAclKy : (ObjectAcl.class$net$iss$rssp$security$acl$ObjectAclKy = classForName("net.talvomex.rssp.security.acl.ObjectAclKy")) };
	private static String[] pcFieldNames   = new String[] {"acl", "iD" };
	
	private static byte[] pcFieldFlags = {26, 26};


	private static Class pcPCSuperclass = null;

    /**
     * Transient, so serializing an instance does not carry its state manager or detached state.
     */
    protected transient StateManager pcStateManager;
	private transient Object         pcDetachedState;
		
	/*
	 * These go last because of initialization ordering/forward references.
	 */
	static Class acl$type;
	static Class class$net$iss$rssp$security$acl$ObjectAclKy;
	static Class class$net$iss$rssp$security$acl$ObjectAcl;
	
	static {
		// Runs once at class initialization, after the arrays above have been built. The new
		// ObjectAcl passed in has no state manager.
		PCRegistry.register((class$net$iss$rssp$security$acl$ObjectAcl != null) ? class$net$iss$rssp$security$acl$ObjectAcl : (class$net$iss$rssp$security$acl$ObjectAcl = classForName("net.talvomex.rssp.security.acl.ObjectAcl")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ObjectAcl", new ObjectAcl());
	}
	
	public int pcGetEnhancementContractVersion() {
		return 2;	
	}
	
	static Class classForName(String typeName) {
			// A missing class becomes a NoClassDefFoundError, which fails static initialization
			// instead of returning null.
			try { return java.lang.Class.forName(typeName); }
            catch (ClassNotFoundException cnf) { throw new NoClassDefFoundError(cnf.getMessage()); }
	}
	
	protected void pcClearFields() {
		pcsetAcl(null);
		pcsetID(null);
	}
	
	 /**
	  * When clear is true, both fields are nulled first. The key is then filled from oid, so oid
	  * must be an ObjectId whose id is an ObjectAclKy.
	  */
	 public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
	        ObjectAcl result = new ObjectAcl();
	        if (clear)
	            result.pcClearFields();
	        result.pcStateManager = sm;
	        result.pcCopyKeyFieldsFromObjectId(oid);
	        return result;
	}
	
	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        ObjectAcl result = new ObjectAcl();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
	}
	
	protected static int pcGetManagedFieldCount() {
		return 2;	
	}
	
	public void pcReplaceField(int index) {
		// Converts the absolute index to a local one. A negative result would mean a superclass
		// field, and there is none here.
		int i = index - pcInheritedFieldCount;
		if(i < 0) 
			throw new IllegalArgumentException();
		switch(i) {
			// Requires an attached state manager, because the new value is pulled from it.
			case 0: pcsetAcl((AclValue)pcStateManager.replaceObjectField(this, index));
		    	    return;
        	case 1: pcsetID((ObjectAclKy)pcStateManager.replaceObjectField(this, index));
        	        return;
        	default: throw new IllegalArgumentException();
        }
	}
	
	public void pcReplaceFields(int[] indices) {
	        // Indices are applied in order. If a bad index throws partway through, the fields
	        // before it stay replaced.
	        for (int i = 0; i < indices.length; i++)
	            pcReplaceField(indices[i]);

    }
	
	public void pcProvideField(int index) {
	        int i = index - pcInheritedFieldCount;
	        if (i < 0)
	            throw new IllegalArgumentException();
	        switch (i) {
	        // Pushes the current value to the state manager instead of returning it.
	        case 0: pcStateManager.providedObjectField(this, index, pcgetAcl());
	        	return;
	        case 1: pcStateManager.providedObjectField(this, index, pcgetID());
            	return;
        	default: throw new IllegalArgumentException();
	        }
	}
	
	public void pcProvideFields(int[] indices) {
	        for (int i = 0; i < indices.length; i++)
	            pcProvideField(indices[i]);
	}
	
	protected void pcCopyField(ObjectAcl fromObject, int index) {
		int i = index - pcInheritedFieldCount;
	    if (i < 0)
	            throw new IllegalArgumentException();
	    switch (i) {
	    	case 0: pcsetAcl(fromObject.pcgetAcl());
	    		return;
            case 1: pcsetID(fromObject.pcgetID());
            	return;
        	default: throw new IllegalArgumentException();
	    }
	}
	
	public void pcCopyFields(Object fromObject, int[] indices) {
	    ObjectAcl other = (ObjectAcl) fromObject;
	    // The identity check runs first. Two instances with no state manager pass it and then fail
	    // with IllegalStateException below.
	    if (other.pcStateManager != pcStateManager)
		    throw new IllegalArgumentException();
	    if (pcStateManager == null)
	    		throw new IllegalStateException();
	    	for (int i = 0; i < indices.length; i++)
		    pcCopyField(other, indices[i]);
	}
	
	public Object pcGetGenericContext() {
		if (pcStateManager == null)
	    	return null;
	    return pcStateManager.getGenericContext();
	}
	
	public Object pcFetchObjectId() {
		if (pcStateManager == null)
	    	return null;
	    return pcStateManager.fetchObjectId();
	}
	
	public boolean pcIsDeleted() {
		if (pcStateManager == null)
	    	return false;
	    return pcStateManager.isDeleted();
	}

	public boolean pcIsDirty() {
		if (pcStateManager == null)
	    	return false;
		// Forces a dirty check before the dirty flag is read, so changes not yet reported through
		// the setters can be counted.
		RedefinitionHelper.dirtyCheck(pcStateManager);
	    return pcStateManager.isDirty();

	}
	
	public boolean pcIsNew() {
		if (pcStateManager == null)
	    	return false;
	    return pcStateManager.isNew();
	}
	
	public boolean pcIsPersistent() {
		if (pcStateManager == null)
	    	return false;
	    return pcStateManager.isPersistent();
	}
	
	public boolean pcIsTransactional() {
		if (pcStateManager == null)
	    	return false;
	    return pcStateManager.isTransactional();
    }
	
	public boolean pcSerializing() {
		if (pcStateManager == null)
	    	return false;
	   	return pcStateManager.serializing();
	}	
	
	public void pcDirty(String fieldName) {
		if (pcStateManager == null)
	    	return;
	    pcStateManager.dirty(fieldName);
	}
	
	public StateManager pcGetStateManager() {
		return pcStateManager;
	}
	
	public Object pcGetVersion() {
		if (pcStateManager == null)
		    	return null;
		return pcStateManager.getVersion();
	}
	
	public synchronized void pcReplaceStateManager(StateManager sm)
		throws SecurityException {
		// An attached manager chooses its replacement through replaceStateManager. Only when none
		// is attached is sm taken as given.
		if (pcStateManager != null)	
	    	this.pcStateManager = pcStateManager.replaceStateManager(sm);
		else
		    this.pcStateManager = sm;
	}
	
	
	 public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object o) {
	        throw new InternalException();
	    }

	public void pcCopyKeyFieldsToObjectId(Object o) {
		throw new InternalException();
	}
	
	 public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object o) {
	        // A non-ObjectId argument throws ClassCastException. The key goes to the consumer at
	        // absolute index 1, not into the field.
	        ObjectId oid = (ObjectId) o;
	        consumer.storeObjectField(1 + pcInheritedFieldCount,
	            oid.getId());
	    }
	
	public void pcCopyKeyFieldsFromObjectId(Object o) {
	    pcsetID((ObjectAclKy) ((ObjectId) o).getId());
	}
	
	public Object pcNewObjectIdInstance(Object o) {
		throw new IllegalArgumentException
	        ("The id type \"class org.apache.openjpa.util.ObjectId\" " +
	         "specfied by persistent type \"class net.talvomex.rssp.security.acl.ObjectAcl\"   ");
	}
	
	 public Object pcNewObjectIdInstance() {
	        // Builds the id from this class and the current key. The key is read directly, without
	        // notifying the state manager.
	        return new ObjectId
	            ((class$net$iss$rssp$security$acl$ObjectAcl != null) ? class$net$iss$rssp$security$acl$ObjectAcl : (class$net$iss$rssp$security$acl$ObjectAcl = classForName("net.talvomex.rssp.security.acl.ObjectAcl")), this.pcgetID());
	 }
	
	protected AclValue  pcgetAcl() { return acl; }
	protected void      pcsetAcl(AclValue val) { acl = val; }
	
	protected ObjectAclKy pcgetID() { return id; }
	protected void pcsetID(ObjectAclKy val) { id = val; }
	
	public Boolean pcIsDetached() {
        // The attached manager's answer wins. Without one, a detached state other than the
        // DESERIALIZED marker, or a non-null key, means detached. For example, a new ObjectAcl
        // given setID(k) and no manager returns TRUE. With neither, null is returned as
        // undetermined, because pcisDetachedStateDefinitive returns false.
        if (pcStateManager != null)
            if (pcStateManager.isDetached() == true)
                return Boolean.TRUE;
            else
                return Boolean.FALSE;
        else if ((pcGetDetachedState() != null)
            && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
            return Boolean.TRUE;
        else if (pcgetID() != null)
            return Boolean.TRUE;
        else if (!pcisDetachedStateDefinitive()) return null;
        else return Boolean.FALSE;
    }
	
	private boolean pcisDetachedStateDefinitive() { return false; }

	public Object pcGetDetachedState() {
        return pcDetachedState;
    }
	
	 public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }


      }
