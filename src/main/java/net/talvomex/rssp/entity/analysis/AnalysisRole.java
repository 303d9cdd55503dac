package net.talvomex.rssp.entity.analysis;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.util.ObjectId;

@Entity
@Table(name = "AnalysisRole")
@IdClass(AnalysisRole.AnalysisRoleId.class)
@DataCache(enabled=false)
public class AnalysisRole implements java.io.Serializable, Cloneable, PersistenceCapable, Externalizable {
	
	private Integer roleId;
	private Integer analysisViewId;
	private AnalysisView analysisView;
	
	/**
	 * There is no persistent superclass, so an absolute field index equals the local index.
	 */
	private static int pcInheritedFieldCount = 0;
	/**
	 * Managed field indices follow this order: 0 analysisView, 1 analysisViewId, 2 roleId. Every
	 * index in the accessors, switches and key copying below depends on this order.
	 */
	private static String[] pcFieldNames = new String[] {"analysisView", "analysisViewId", "roleId"};
	private static Class[] pcFieldTypes = new Class[] {((AnalysisRole.analysisViewClass != null)
								? AnalysisRole.analysisViewClass
								: (AnalysisRole.analysisViewClass = loadClass("net.talvomex.rssp.entity.analysis.AnalysisView"))
								), ((AnalysisRole.integerClass != null)
								? AnalysisRole.integerClass
								: (AnalysisRole.integerClass = loadClass("java.lang.Integer"))
								), ((AnalysisRole.integerClass != null)
								? AnalysisRole.integerClass
								: (AnalysisRole.integerClass = loadClass("java.lang.Integer"))
								)};
	private static byte[] pcFieldFlags = new byte[] { 26, 26, 26};
	private static Class pcPCSuperclass = null;
	
	protected transient StateManager pcStateManager;
	
	/**
	 * When the instance is managed, the state manager is told first so it can load the field
	 * before it is read. Unmanaged instances read the field directly.
	 */
	@Id
    @Column(name="RoleID", nullable=false)
    public Integer getRoleId() { 
    	if (pcStateManager == null)
			return pcgetRoleId();
		pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return pcgetRoleId();
    	}
    /**
     * A managed set goes through the state manager so the change is tracked. An unmanaged set
     * writes the field directly.
     */
    public void setRoleId(Integer roleId) { 
    	if (pcStateManager == null) 
    		pcsetRoleId(roleId);
    	else 
    		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetRoleId(),
    			roleId, 0);
    	}

	
    @Id
    @Column(name="AnalysisViewID", nullable=false)
    public Integer getAnalysisViewId() {
    	if (pcStateManager == null)
			return pcgetAnalysisViewId();
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetAnalysisViewId();
    	}
    public void setAnalysisViewId(Integer analysisViewId) { 
    	if (pcStateManager == null) 
    		pcsetAnalysisViewId(analysisViewId);
    	else 
    		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetAnalysisViewId(),
    			analysisViewId, 0);
    	}

    
    @ManyToOne(cascade={CascadeType.MERGE, CascadeType.REFRESH}, fetch=FetchType.EAGER)
    @JoinColumn(name = "AnalysisViewID", nullable = false)
    public AnalysisView getAnalysisView() {
    	if (pcStateManager == null)
			return pcgetAnalysisView();
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetAnalysisView();
    	}
    public void setAnalysisView(AnalysisView analysisView) { 
    	if (pcStateManager == null) 
    		pcsetAnalysisView(analysisView);
    	else 
    		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetAnalysisView(),
    			analysisView, 0);
    	}
    
    
	public AnalysisRole() {
	}

	
    /**
     * Equality uses only the two key columns, not the related view. The view id is dereferenced
     * without a null check, so it must be set before comparing.
     */
    @Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if ( (other == null ) ) return false;
		if ( !(other instanceof AnalysisRole) ) return false;
		AnalysisRole castOther = (AnalysisRole) other;
		
		return (this.getAnalysisViewId().equals(castOther.getAnalysisViewId()))
				&& (this.getRoleId() == null ? castOther.getRoleId() == null
						: this.getRoleId().equals(castOther.getRoleId()));
		
	}
   
    /**
     * Worked example: view id 12 and role id 5 give 31 * (31 * 0 + 12) + 5 = 377. Unboxing makes
     * roleId required here.
     */
    @Override
	public int hashCode() {
        int result = 0;
        result = 31 * result + (getAnalysisViewId() != null ? getAnalysisViewId().hashCode() : 0);
        result = 31 * result + getRoleId();
        return result;
    }
   
    /**
     * The enhancer contract version reported to the persistence runtime.
     */
    public int pcGetEnhancementContractVersion() {
		return 2;
	}
	
	static Class analysisViewClass;
	static Class analysisRoleClass;
	static Class integerClass;
	
	/**
	 * A missing class is reported as an Error rather than a checked exception, because this runs
	 * from static initialisers.
	 */
	static Class loadClass(String paramString) {
		try {
			return Class.forName(paramString);
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw new NoClassDefFoundError(localClassNotFoundException
					.getMessage());
		}
	}
	
	static {
		// Registers the field metadata and a prototype instance with the runtime when the class
		// loads. The arrays above must already be initialised, which their declaration order
		// ensures.
		AnalysisRole.analysisRoleClass = ((analysisRoleClass != null) ? analysisRoleClass : (analysisRoleClass = loadClass("net.talvomex.rssp.entity.analysis.AnalysisRole")));
		PCRegistry.register(analysisRoleClass, pcFieldNames,
				pcFieldTypes, pcFieldFlags, pcPCSuperclass,
				"AnalysisRole", new AnalysisRole());		
	}
	
	/**
	 * Nulls every managed field directly, without going through the state manager.
	 */
	protected void pcClearFields() {
		pcsetAnalysisView(null);
		pcsetAnalysisViewId(null);
		pcsetRoleId(null);
	}
	
	/**
	 * Creates an instance bound to the given state manager, optionally cleared, and fills its key
	 * fields from the given object id.
	 */
	public PersistenceCapable pcNewInstance(StateManager paramStateManager,
			Object paramObject, boolean paramBoolean) {
		AnalysisRole localObject = new AnalysisRole();
		if (paramBoolean)
			localObject.pcClearFields();
		localObject.pcStateManager = paramStateManager;
		localObject.pcCopyKeyFieldsFromObjectId(paramObject);
		return localObject;
	}
	
	public PersistenceCapable pcNewInstance(
			StateManager paramStateManager, boolean paramBoolean) {
		AnalysisRole localObject = new AnalysisRole();
		if (paramBoolean)
			localObject.pcClearFields();
		localObject.pcStateManager = paramStateManager;
		return localObject;
	}
	
	protected static int pcGetManagedFieldCount() {
		return 3;
	}
	
	/**
	 * Pulls the new value for one field from the state manager. An index outside 0 to 2 throws.
	 */
	public void pcReplaceField(int paramInt) {
		int i = paramInt - pcInheritedFieldCount;
		if (i < 0)
			throw new IllegalArgumentException();
		switch (i) {
		case 0:
			pcsetAnalysisView((AnalysisView) pcStateManager
					.replaceObjectField(this, paramInt));
			break;
		case 1:
			pcsetAnalysisViewId((Integer) pcStateManager
					.replaceObjectField(this, paramInt));
			break;
		case 2:
			pcsetRoleId((Integer) pcStateManager
					.replaceObjectField(this, paramInt));
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	public void pcReplaceFields(int[] paramArrayOfInt) {
		for (int i = 0; i < paramArrayOfInt.length; i++)
			pcReplaceField(paramArrayOfInt[i]);
	}
	
	/**
	 * Hands the current value of one field to the state manager, using the same index rules as
	 * pcReplaceField.
	 */
	public void pcProvideField(int paramInt) {
		int i = paramInt - pcInheritedFieldCount;
		if (i < 0)
			throw new IllegalArgumentException();
		switch (i) {
		case 0:
			pcStateManager.providedObjectField(this, paramInt,
					pcgetAnalysisView());
			break;
		case 1:
			pcStateManager.providedObjectField(this, paramInt,
					pcgetAnalysisViewId());
			break;
		case 2:
			pcStateManager.providedObjectField(this, paramInt,
					pcgetRoleId());
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	public void pcProvideFields(int[] paramArrayOfInt) {
		for (int i = 0; i < paramArrayOfInt.length; i++)
			pcProvideField(paramArrayOfInt[i]);
	}
	
	protected void pcCopyField(AnalysisRole paramPC2, int paramInt) {
		int i = paramInt - pcInheritedFieldCount;
		if (i < 0)
			throw new IllegalArgumentException();
		switch (i) {
		case 0:
			pcsetAnalysisView(paramPC2
					.pcgetAnalysisView());
			break;
		case 1:
			pcsetAnalysisViewId(paramPC2
					.pcgetAnalysisViewId());
			break;
		case 2:
			pcsetRoleId(paramPC2
					.pcgetRoleId());
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Both instances must share one state manager, and that manager must not be null.
	 */
	public void pcCopyFields(Object paramObject, int[] paramArrayOfInt) {
		AnalysisRole localAnalysisRole = (AnalysisRole) paramObject;
		if (localAnalysisRole.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if (pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < paramArrayOfInt.length; i++)
			pcCopyField(localAnalysisRole, paramArrayOfInt[i]);
	}
	
	/**
	 * Return the object id held by the state manager,
	 * or null if there is no state manager.
	 *
	 * @return the object id of this instance
	 */
	public Object pcFetchObjectId() {
        return (pcStateManager == null) ? null : pcStateManager.fetchObjectId();
	}
	
	/**
	  * Return the generic context of the state manager,
	  * or null if there is no state manager.
	  *
	  * @return the generic context of this instance
	  */
	public Object pcGetGenericContext() {
		return (pcStateManager == null) ? null : pcStateManager.getGenericContext();
	}
	
	/**
	 * Return the version of this instance, or null if there is no state manager.
	 *
	 * @return an object representing the version of this instance, or null
	 */
	public Object pcGetVersion() {
		return (pcStateManager == null) ? null : pcStateManager.getVersion();
	}
	
	/**
	 * Return whether this instance has been deleted.
	 * Returns false if there is no instance manager.
	 *
	 * @return whether the instance is deleted
	 */
	public boolean pcIsDeleted() {
        return (pcStateManager == null) ? false : pcStateManager.isDeleted();
	}
	
	/**
	 * Return whether this instance has been modified.
	 * Returns false if there is no instance manager.
	 *
	 * @return dirty flag
	 */
	public boolean pcIsDirty() {
		if( null == pcStateManager) {
			return false; 
		} else {
			StateManager sm = pcStateManager;
			RedefinitionHelper.dirtyCheck(sm); 
			return sm.isDirty(); 
		}

	}
	
	/**
	 * Return whether this instance has been transactionally
	 * persisted.
	 * Returns false if there is no instance manager.
	 *
	 * @return whether the instance is persistent
	 */
	public boolean pcIsPersistent() {
		return (pcStateManager == null) ? false : pcStateManager.isPersistent();
	}
	
	/**
	 * Return whether this instance has been newly persisted.
	 * Returns false if there is no instance manager.
	 *
	 * @return whether the instance is new
	 */
	public boolean pcIsNew() {
		return (pcStateManager == null) ? false : pcStateManager.isNew();
	}
	
	/**
	 * Return whether this instance has been added to the current
	 * transaction.
	 * Returns false if there is no instance manager.
	 *
	 * @return whether the instance is transactional
	 */
	public boolean pcIsTransactional() {
		return (pcStateManager == null) ? false : pcStateManager.isTransactional();
	}
	
	/**
	 * Return the instance manager bound to this instance.
	 *
	 * @return the state manager bound to this instance
	 */
	public StateManager pcGetStateManager() {
		return pcStateManager;
	}
	
	/** Returns whether the state manager is serializing; false if there is none. */
	public boolean pcSerializing() {
		return (pcStateManager == null) ? false : pcStateManager.serializing();
	}
	
	/**
	 * The field manager calls this method to indicate that the named
	 * field has been dirtied.
	 *
	 * @param field the name of the dirtied field
	 */
	public void pcDirty(String field) {
		if(pcStateManager != null) {
			pcStateManager.dirty(field);		
		}
	}
	
	/**
	 * Replace the state manager, letting the current one decide the replacement.
	 *
	 * @throws SecurityException maybe
	 */
	public synchronized void pcReplaceStateManager (StateManager paramStateManager) throws SecurityException {
		if ( pcStateManager != null) {
			pcStateManager = pcStateManager.replaceStateManager(paramStateManager);
		} else {
			pcStateManager = paramStateManager; 
		}	
	}
	
	/**
	 * Copy the primary key fields from the given supplier
	 * into the provided <code>ObjectId</code>.
	 */
	public void pcCopyKeyFieldsToObjectId(FieldSupplier paramFieldSupplier,
			Object paramObject) {
		AnalysisRoleId localAnalysisRoleId = (AnalysisRoleId) ((ObjectId) paramObject)
				.getId();
		int i = pcInheritedFieldCount;
		localAnalysisRoleId.setAnalysisViewId((Integer) paramFieldSupplier
				.fetchObjectField((i + 1)));
		localAnalysisRoleId.setRoleId((Integer) paramFieldSupplier
				.fetchObjectField((i + 2)));
	}
	
	/**
	 * Copy the primary key fields of this instance
	 * into the provided <code>ObjectId</code>.
	 */
	public void pcCopyKeyFieldsToObjectId(Object paramObject) {
		AnalysisRoleId localAnalysisRoleId = (AnalysisRoleId) ((ObjectId) paramObject)
				.getId();
		localAnalysisRoleId.setAnalysisViewId(pcgetAnalysisViewId());
		localAnalysisRoleId.setRoleId(pcgetRoleId());
	}
	
	/**
	 * Store the primary key fields of the given <code>ObjectId</code>
	 * in the given consumer.
	 */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer paramFieldConsumer,
			Object paramObject) {
		AnalysisRoleId localAnalysisRoleId = (AnalysisRoleId) ((ObjectId) paramObject)
				.getId();
		int i = pcInheritedFieldCount;
		paramFieldConsumer.storeObjectField((i + 1), localAnalysisRoleId
				.getAnalysisViewId());
		paramFieldConsumer.storeObjectField((i + 2), localAnalysisRoleId
				.getRoleId());
	}
	
	/**
	 * Copy the primary key fields of the given <code>ObjectId</code>
	 * to this instance.
	 */
	public void pcCopyKeyFieldsFromObjectId(Object paramObject) {
		AnalysisRoleId localAnalysisRoleId = (AnalysisRoleId) ((ObjectId) paramObject)
				.getId();
		pcsetAnalysisViewId(localAnalysisRoleId
				.getAnalysisViewId());
		pcsetRoleId(localAnalysisRoleId.getRoleId());
	}
	
	/**
	 * Not supported for this id type.
	 *
	 * @throws IllegalArgumentException always
	 */
	public Object pcNewObjectIdInstance(Object paramObject) {
		throw new IllegalArgumentException("The id type \""
				+ "class net.talvomex.rssp.entity.analysis.AnalysisRole$AnalysisRoleId"
				+ "\" specfied by persistent type \"" + "class net.talvomex.rssp.entity.analysis.AnalysisRole"
				+ "\" " + "  ");
	}
	
	/**
	 * Create a new <code>ObjectId</code> for this class
	 * wrapping an empty <code>AnalysisRoleId</code>.
	 */
	public Object pcNewObjectIdInstance() {
		// Wraps an empty composite key, which pcCopyKeyFieldsToObjectId is meant to fill.
		return new ObjectId(
				(((AnalysisRole.analysisRoleClass != null) ? AnalysisRole.analysisRoleClass
				: (AnalysisRole.analysisRoleClass 
 = loadClass("net.talvomex.rssp.entity.analysis.AnalysisRole")))),
				new AnalysisRoleId());
	}
	
	protected AnalysisView pcgetAnalysisView() {
		return analysisView;
	}
	
	protected void pcsetAnalysisView(AnalysisView analysisView) {
		this.analysisView = analysisView;
	}
	
	protected Integer pcgetAnalysisViewId() {
		return analysisViewId;
	}
	
	protected void pcsetAnalysisViewId(Integer analysisViewId) {
		this.analysisViewId = analysisViewId;
	}
	
	protected Integer pcgetRoleId() {
		return roleId;
	}
	
	protected void pcsetRoleId(Integer roleId) {
		this.roleId = roleId;
	}
	
	
	/**
	 * Composite primary key of an analysis role.
	 */
    public static class AnalysisRoleId implements java.io.Serializable {
    	
    	/**
    	 * Both key parts are public fields. Equality and hashing read them through the getters.
    	 */
    	public Integer roleId;
    	public Integer getRoleId() { return roleId; }
    	public void setRoleId(Integer roleId) { this.roleId = roleId; }
    	
    	public Integer analysisViewId;
    	public Integer getAnalysisViewId() { return analysisViewId; }
    	public void setAnalysisViewId(Integer analysisViewId) { this.analysisViewId = analysisViewId; }


        /**
         * Two null parts count as equal.
         */
        @Override
		public boolean equals(Object other) {
        	if ( (this == other ) ) return true;
    		if ( !(other instanceof AnalysisRoleId) ) return false;
    		AnalysisRoleId castOther = (AnalysisRoleId) other;
            return (
                    ((this.getRoleId() == castOther.getRoleId()) 
                            || (this.getRoleId() != null && castOther.getRoleId() != null && this.getRoleId().equals(castOther.getRoleId())))
                            
                    && ((this.getAnalysisViewId() == castOther.getAnalysisViewId()) 
                    		|| (this.getAnalysisViewId() != null && castOther.getAnalysisViewId() != null && this.getAnalysisViewId().equals(castOther.getAnalysisViewId())))
                   
            );
        }
        
        /**
         * Worked example: role 5 and view 12 give 5 ^ 12 = 9. The role id is unboxed, so it must
         * be set.
         */
        @Override
		public int hashCode() {
            return this.getRoleId() 
                    ^ (this.getAnalysisViewId() == null ? 0:this.getAnalysisViewId().hashCode())
            		;
        }
        
        /**
         * Worked example: role 5 in view 12 prints "5:12".
         */
        @Override
		public String toString() {
            return this.getRoleId() + ":" + this.getAnalysisViewId();
        }
        
    	
    }

    /** Method defined for Externalizable: */
    public void readExternal(ObjectInput paramObjectInput) throws IOException,
    ClassNotFoundException {
		// The read order must mirror writeExternal: unmanaged data, detached state, state manager,
		// then the fields in index order 0, 1, 2.
		pcReadUnmanaged(paramObjectInput);
		pcSetDetachedState(paramObjectInput.readObject());
		pcReplaceStateManager((StateManager) paramObjectInput.readObject());
		pcsetAnalysisView(
		(AnalysisView) paramObjectInput.readObject());
		pcsetAnalysisViewId((Integer) paramObjectInput.readObject());
		pcsetRoleId((Integer) paramObjectInput.readObject());
	}
    
    /* perform any additional deserialization but do not perform any
     * operations that require the stateManager 
     */
    protected void pcReadUnmanaged(ObjectInput paramObjectInput)
    throws IOException, ClassNotFoundException {
	}
    
	/**
	 * This method is defined for Externalizable: 
	 * lets the state manager write a detached instance, otherwise writes
	 * the detached state and the managed fields.
	 */
	public void writeExternal(ObjectOutput paramObjectOutput)
	throws IOException {
		pcWriteUnmanaged(paramObjectOutput);
		// A managed instance may write itself entirely through the state manager, and then nothing
		// more is written here.
		if (pcStateManager != null) {
			if (pcStateManager.writeDetached(paramObjectOutput))
				return;
		} else {
			paramObjectOutput.writeObject(pcGetDetachedState());
			// A null slot is written where readExternal expects the state manager.
			paramObjectOutput.writeObject(null);
		}
		paramObjectOutput.writeObject(pcgetAnalysisView());
		paramObjectOutput.writeObject(pcgetAnalysisViewId());
		paramObjectOutput.writeObject(pcgetRoleId());
	}
	
	/* perform any additional serialization but do not perform any
	 * operations that require the stateManager 
	 */
	protected void pcWriteUnmanaged(ObjectOutput paramObjectOutput)
	throws IOException {
	}
	
	/**
	 * Return whether this instance is detached, null if it cannot be
	 * determined.
	 *
	 * @return whether the instance is detached
	 */
	public Boolean pcIsDetached() {
		// Without a state manager, a detached state other than the DESERIALIZED marker means
		// detached. Otherwise the answer is unknown, because pcisDetachedStateDefinitive always
		// returns false.
		if (pcStateManager != null)
			return (pcStateManager.isDetached()) ? Boolean.TRUE
					: Boolean.FALSE;
	      return ( pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED ) ? Boolean.TRUE :
	        pcisDetachedStateDefinitive() ? Boolean.FALSE :
	          null;
	}
	private boolean pcisDetachedStateDefinitive() {
		return false;
	}
	
	/**
	 * Transient, so default serialization does not carry it. readExternal and writeExternal handle
	 * it explicitly.
	 */
	private transient Object pcDetachedState;
	
	public Object pcGetDetachedState() {
		return pcDetachedState;
	}
	public void pcSetDetachedState(Object paramObject) {
		pcDetachedState = paramObject;
	}

    /** Clones this instance without its state manager. */
    public Object clone() throws CloneNotSupportedException {
    	// The copy is shallow. It is unmanaged, but it keeps the same view reference and the same
    	// detached state.
    	AnalysisRole localObject = (AnalysisRole) super.clone();
    	localObject.pcStateManager = null;
    	return localObject;
    }
	
}
