/*
 * Persistent JPA entity for a permission target, made of a name and a display name with a database
 * identity key, which also implements OpenJPA's PersistenceCapable contract in its own methods.
 * Each getter and setter checks pcStateManager. When it is null the object is a plain bean and the
 * pc* accessors touch the fields directly. When it is set, reads are reported to the state manager
 * and writes go through it, and it calls back into pcReplaceField or pcProvideField by field
 * index. Static initialisers describe the three managed fields and register the class with
 * PCRegistry when it loads, and Externalizable serialisation writes and reads the fields in one
 * fixed order that both sides must share.
 */
package net.talvomex.rssp.security.acl;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

@Entity
@Table(name="PermissionTarget")
public class PermissionTargetValue implements Serializable, PersistenceCapable, Externalizable
{
    /**
     * Database identity key. It stays null until the entity is persisted, because IDENTITY
     * generation leaves key assignment to the database.
     */
    private Integer id;
    /**
     * Lookup key: equals and hashCode compare only this value, and PermissionMapperImpl indexes
     * its targets by it.
     */
    private String name;
    private String targetDisplayName;
    
    public PermissionTargetValue()
    {
    }

    /**
     * Builds an unsaved target with a null id, so pcIsDetached on it returns null unless detached
     * state has been set.
     */
    public PermissionTargetValue(String name, String displayName)
    {
        this.name = name;
        this.targetDisplayName = displayName;
    }

    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    @Column(name="PermissionTargetID")
    public Integer getID()
    {
        // Without a state manager there is nothing to notify, so the field is read directly.
        if (pcStateManager == null)
            return this.pcgetID();
        // Index 0 matches position 0 in pcFieldNames. pcInheritedFieldCount offsets it past
        // superclass fields and is 0 here, because nothing in this class assigns it.
        int field = pcInheritedFieldCount + 0;
        // Reports the read before returning the value, letting the state manager act first, for
        // example by loading the field.
        pcStateManager.accessingField(field);
        return this.pcgetID();
    }

    /**
     * Public accessor for name.
     */
    @Column(name="PermissionTargetName")    
    public String getName()
    {
        if (pcStateManager == null)
            return this.pcgetName();
        // Name is managed field 1, the second entry of pcFieldNames.
        int field = pcInheritedFieldCount + 1;
        pcStateManager.accessingField(field);
        return this.pcgetName();
    }

    @Override
    public boolean equals(Object other)
    {
        if(this == other)
            return true;
        if(!(other instanceof PermissionTargetValue))
        {
            return false;
        } else
        {
            PermissionTargetValue p = (PermissionTargetValue)other;
            // Identity is by name alone, so two rows with different ids but the same name are
            // equal. The other object's name is read through getName, which reports the access to
            // that object's state manager.
            return name.equals(p.getName());
        }
    }

    @Override
    public int hashCode()
    {
        // Hashes the same value that equals compares, so equal targets always produce equal hash
        // codes.
        return name.hashCode();
    }
    @Column(name="TargetDisplayName")
    public String getTargetDisplayName()
    {
        if (pcStateManager == null)
            return this.pcgetTargetDisplayName();
        // Display name is managed field 2.
        int field = pcInheritedFieldCount + 2;
        pcStateManager.accessingField(field);
        return this.pcgetTargetDisplayName();
    }

    /*
     * JPA Framework setters
     */
    protected void setID(Integer value) {
        if (pcStateManager == null) {
            this.pcsetID(value);
            return;
        }
        // Hands the index, the current value and the new value to the state manager, which then
        // decides how the field is written.
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetID(), value, 0);
    }

    protected void setName(String value) {
        if (pcStateManager == null) {
            this.pcsetName(value);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetName(), value, 0);
    }

    protected void setTargetDisplayName(String value) {
        if (pcStateManager == null) {
            this.pcsetTargetDisplayName(value);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 2, pcgetTargetDisplayName(), value, 0);
    }
    public int pcGetEnhancementContractVersion()
    {
        return 2;
    }

    /*
     * OpenJPA Reflective methods
     */
    
    protected Integer pcgetID()
    {
        return id;
    }

    protected void pcsetID(Integer value)
    {
        id = value;
    }

    protected String pcgetName()
    {
        return name;
    }

    protected void pcsetName(String value)
    {
        name = value;
    }

    protected String pcgetTargetDisplayName()
    {
        return targetDisplayName;
    }

    protected void pcsetTargetDisplayName(String value)
    {
        targetDisplayName = value;
    }

    /*
     * OpenJPA bytecode enhancement of persistent beans. The persistent fields
     * are accessed through the pcget and pcset methods.
     */    

    private static int pcInheritedFieldCount;
    /**
     * Per-field metadata kept in the order of the field numbers used throughout this class: 0 id,
     * 1 name, 2 targetDisplayName.
     */
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    /**
     * Left null because the class declares no persistent superclass.
     */
    private static Class pcPCSuperclass;
    /**
     * Must come before the registration block below. Static initialisers run in source order, so
     * PCRegistry.register would otherwise receive null arrays.
     */
    static
    {
        pcFieldNames = new String[] { "iD", "name", "targetDisplayName" };
        pcFieldTypes = (new Class[] { java.lang.Integer.class, java.lang.String.class, java.lang.String.class });
        pcFieldFlags = (new byte[] { 26, 26, 26});
    }

    //load the class only once instead of repeatedly
    private static Class permissionTargetValueClass;
    static{
        // Registers the metadata together with a prototype instance whose pcNewInstance methods
        // create further instances. The class reference is cached for later object-id creation.
        PCRegistry.register(permissionTargetValueClass != null ? permissionTargetValueClass : (permissionTargetValueClass = loadClass("net.talvomex.rssp.security.acl.PermissionTargetValue")),
            pcFieldNames,
            pcFieldTypes,
            pcFieldFlags,
            pcPCSuperclass,
            "PermissionTargetValue",
            new PermissionTargetValue());
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the method can be
     * called from static initialisers and expressions.
     */
    static Class loadClass (String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Null for a plain bean and set by pcReplaceStateManager or pcNewInstance. Both fields are
     * transient and are written only explicitly by writeExternal.
     */
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    /**
     * Resets all three managed fields through the pcset methods, bypassing the state manager.
     */
    protected void pcClearFields()
    {
        pcsetID(null);
        pcsetName(null);
        pcsetTargetDisplayName(null);
    }

    /**
     * Builds an instance bound to sm. forInit clears the fields first, and then the id is filled
     * from oid, which must be an IntId.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean forInit)
    {
        PermissionTargetValue pc = new PermissionTargetValue();
        if (forInit)
            pc.pcClearFields();
        pc.pcStateManager = sm;
        pc.pcCopyKeyFieldsFromObjectId(oid);
        return pc;
    }

    protected static int pcGetManagedFieldCount()
    {
        return 3;
    }

    public void pcReplaceField(int index)
    {
        // Converts the absolute index to this class's 0-based field number. For example, with
        // pcInheritedFieldCount at 0, index 1 selects name.
        int relative = index - pcInheritedFieldCount;
        if (relative < 0)
            throw new IllegalArgumentException();
        switch (relative)
        {
        case 0:
            // Takes the new value from the state manager and stores it directly, avoiding the
            // setter's round trip back to that same state manager.
            pcsetID((Integer)pcStateManager.replaceObjectField(this, index));
            return;

        case 1:
            pcsetName(pcStateManager.replaceStringField(this, index));
            return;

        case 2:
            pcsetTargetDisplayName(pcStateManager.replaceStringField(this, index));
            return;
        }
        // Indices past the three managed fields are rejected here, and negative ones are rejected
        // above.
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int fields[])
    {
        for (int i = 0; i < fields.length; i++)
            pcReplaceField(fields[i]);
    }

    /**
     * The reverse of pcReplaceField: it hands the indexed field's current value to the state
     * manager.
     */
    public void pcProvideField(int index)
    {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0)
            throw new IllegalArgumentException();
        switch (relative)
        {
        case 0:
            pcStateManager.providedObjectField(this, index, pcgetID());
            return;

        case 1:
            pcStateManager.providedStringField(this, index, pcgetName());
            return;

        case 2:
            pcStateManager.providedStringField(this, index, pcgetTargetDisplayName());
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int fields[])
    {
        for (int i = 0; i < fields.length; i++)
            pcProvideField(fields[i]);
    }

    /**
     * Copies one field from pc into this object without notifying the state manager.
     */
    protected void pcCopyField(PermissionTargetValue pc, int index)
    {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0)
            throw new IllegalArgumentException();
        switch (relative)
        {
        case 0:
            pcsetID(pc.pcgetID());
            return;

        case 1:
            pcsetName(pc.pcgetName());
            return;

        case 2:
            pcsetTargetDisplayName(pc.pcgetTargetDisplayName());
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcCopyFields(Object fromObject, int fields[])
    {
        PermissionTargetValue pc = (PermissionTargetValue)fromObject;
        // Both objects must share a state manager and it must be non-null. Two unmanaged instances
        // pass this check but then fail the next one.
        if (pc.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if (pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < fields.length; i++)
            pcCopyField(pc, fields[i]);
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid)
    {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid)
    {
        throw new InternalException();
    }

    /**
     * Stores the IntId's int key into field 0, the id, through the consumer.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid)
    {
        IntId o = (IntId)oid;
        fc.storeObjectField(0 + pcInheritedFieldCount, new Integer(o.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid)
    {
        IntId o = (IntId)oid;
        pcsetID(new Integer(o.getId()));
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean forInit)
    {
        PermissionTargetValue pc = new PermissionTargetValue();
        if (forInit)
            pc.pcClearFields();
        pc.pcStateManager = sm;
        return pc;
    }

    public Object pcNewObjectIdInstance(Object oid)
    {
        return new IntId(permissionTargetValueClass != null ? permissionTargetValueClass : (permissionTargetValueClass = loadClass("net.talvomex.rssp.security.acl.PermissionTargetValue")), (String)oid);
    }

    public Object pcNewObjectIdInstance()
    {
        // Builds the object id from the current id value, loading the class reference if the
        // static cache is still empty.
        return new IntId(permissionTargetValueClass != null ? permissionTargetValueClass : (permissionTargetValueClass = loadClass("net.talvomex.rssp.security.acl.PermissionTargetValue")), pcgetID());
    }

    public Object pcGetGenericContext()
    {
        return pcStateManager != null ? pcStateManager.getGenericContext() : null;
    }

    public Object pcFetchObjectId()
    {
        return pcStateManager != null ? pcStateManager.fetchObjectId() : null;
    }

    public boolean pcIsDeleted()
    {
        return pcStateManager != null ? pcStateManager.isDeleted() : false;
    }

    /**
     * Runs the dirty check on the state manager before asking whether it is dirty.
     */
    public boolean pcIsDirty()
    {
        if (pcStateManager == null)
            return false;
        org.apache.openjpa.enhance.StateManager sm = pcStateManager;
        RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }

    public boolean pcIsNew()
    {
        return pcStateManager != null ? pcStateManager.isNew() : false;
    }

    public boolean pcIsPersistent()
    {
        return pcStateManager != null ? pcStateManager.isPersistent() : false;
    }

    public boolean pcIsTransactional()
    {
        return pcStateManager != null ? pcStateManager.isTransactional() : false;
    }

    public boolean pcSerializing()
    {
        return pcStateManager != null ? pcStateManager.serializing() : false;
    }

    public void pcDirty(String fieldName)
    {
        if (pcStateManager == null)
        {
            return;
        } else
        {
            pcStateManager.dirty(fieldName);
            return;
        }
    }

    public StateManager pcGetStateManager()
    {
        return pcStateManager;
    }

    public Object pcGetVersion()
    {
        return pcStateManager != null ? pcStateManager.getVersion() : null;
    }

    /**
     * An attached state manager decides its own replacement, so the stored result may differ from
     * sm. Synchronized so that concurrent replacements do not interleave.
     */
    public synchronized void pcReplaceStateManager(StateManager sm)
        throws SecurityException
    {
        if (pcStateManager != null)
        {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else
        {
            pcStateManager = sm;
        }
    }

    public Boolean pcIsDetached()
    {
        if (pcStateManager != null)
            return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        // Without a state manager the instance counts as detached if its detached state is
        // anything other than null or DESERIALIZED, or if it has an id. Because && binds tighter
        // than ||, a non-null id alone is enough.
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED || pcgetID() != null)
            return Boolean.TRUE;
        else
            return pcisDetachedStateDefinitive() ? Boolean.FALSE : null;
    }

    /**
     * Always false, so pcIsDetached returns null rather than FALSE when it cannot decide.
     */
    private boolean pcisDetachedStateDefinitive()
    {
        return false;
    }

    public Object pcGetDetachedState()
    {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state)
    {
        pcDetachedState = state;
    }

    /**
     * Reads in exactly the order writeExternal writes: unmanaged id, detached state, state
     * manager, then id, name and display name.
     */
    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        pcReadUnmanaged(in);
        pcSetDetachedState(in.readObject());
        // Attaches through pcReplaceStateManager, so an instance that already has a state manager
        // delegates the replacement to it.
        pcReplaceStateManager((StateManager)in.readObject());
        pcsetID((Integer)in.readObject());
        pcsetName((String)in.readObject());
        pcsetTargetDisplayName((String)in.readObject());
    }

    protected void pcReadUnmanaged(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        id = (Integer)in.readObject();
    }

    public void writeExternal(ObjectOutput out)
        throws IOException
    {
        pcWriteUnmanaged(out);
        // A managed instance lets the state manager write its detached form. If that call returns
        // true, the field values are not written again.
        if (pcStateManager != null)
        {
            if (pcStateManager.writeDetached(out))
                return;
        } else
        {
            // An unmanaged instance writes its detached state and a null state manager, so
            // readExternal attaches no state manager.
            out.writeObject(pcGetDetachedState());
            out.writeObject(null);
        }
        // The id is written a second time after pcWriteUnmanaged. readExternal reads both copies,
        // and the later one is the value kept.
        out.writeObject(pcgetID());
        out.writeObject(pcgetName());
        out.writeObject(pcgetTargetDisplayName());
    }

    protected void pcWriteUnmanaged(ObjectOutput out)
        throws IOException
    {
        out.writeObject(id);
    }

}
