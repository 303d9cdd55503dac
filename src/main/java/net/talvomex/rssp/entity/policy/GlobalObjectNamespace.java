/*
 * Persists a namespace string under a database-generated Integer id and implements OpenJPA's
 * PersistenceCapable contract directly. Each public getter and setter goes through pcStateManager
 * when one is attached, so the runtime can track reads and changes; otherwise it uses the raw
 * fields through the pcget/pcset helpers. Field indexes are pcInheritedFieldCount plus 0 for id
 * and plus 1 for namespace, and every index-based method (replace, provide, copy) uses that
 * mapping. Equality and hashing use only the namespace. The Externalizable methods write and read
 * the detached state, the state manager slot and both fields in a fixed order.
 */
package net.talvomex.rssp.entity.policy;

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
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

/**
 * Represents a namespace object for the global object
 *
 */
@Entity
@Table(name = "GlobalObjectNamespace")
@DataCache(enabled = false)
public class GlobalObjectNamespace implements Serializable, PersistenceCapable, Externalizable
{
    private Integer id;
    private String namespace;
    /**
     * Never assigned in this class, so it stays 0 and managed field indexes start at 0.
     */
    private static int pcInheritedFieldCount;
    /**
     * Names in index order; must stay aligned with pcFieldTypes, pcFieldFlags and the switch cases
     * that use index 0 for id and index 1 for namespace.
     */
    private static String[] pcFieldNames = {"id", "namespace"};
    /**
     * Types for id and namespace, each resolved once through class$ and cached in the static Class
     * fields below.
     */
    private static Class[] pcFieldTypes = {GlobalObjectNamespace.class$Ljava$lang$Integer != null
            ? GlobalObjectNamespace.class$Ljava$lang$Integer
            : (GlobalObjectNamespace.class$Ljava$lang$Integer = class$("java.lang.Integer")),
            GlobalObjectNamespace.class$Ljava$lang$String != null ? GlobalObjectNamespace.class$Ljava$lang$String
            : (GlobalObjectNamespace.class$Ljava$lang$String = class$("java.lang.String"))};
    private static byte[] pcFieldFlags = {26, 26};
    /**
     * Never assigned, so the class is registered with a null persistent superclass.
     */
    private static Class pcPCSuperclass;
    /**
     * Non-null while the runtime manages this instance; every accessor checks it to choose between
     * tracked and direct field access.
     */
    protected transient StateManager pcStateManager;
    static Class class$Ljava$lang$Integer;
    static Class class$Ljava$lang$String;
    static Class class$Lnet$iss$rssp$entity$policy$GlobalObjectNamespace;
    /**
     * Transient, so default serialization skips it; writeExternal writes it explicitly when no
     * state manager is attached.
     */
    private transient Object pcDetachedState;

    // registers the managed field metadata with the persistence runtime
    static
    {
        // Registering at class load gives PCRegistry the field metadata plus a template instance
        // built with the no-arg constructor.
        PCRegistry.register(class$Lnet$iss$rssp$entity$policy$GlobalObjectNamespace != null
                ? class$Lnet$iss$rssp$entity$policy$GlobalObjectNamespace
                : (class$Lnet$iss$rssp$entity$policy$GlobalObjectNamespace = class$("net.talvomex.rssp.entity.policy.GlobalObjectNamespace")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "GlobalObjectNamespace",
                new GlobalObjectNamespace());
    }

    public GlobalObjectNamespace()
    {
    }

    public GlobalObjectNamespace(String namespace)
    {
        // Goes through the setter, but no state manager is attached yet, so the value is stored
        // directly.
        setNamespace(namespace);
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Integer getId()
    {
        if (pcStateManager == null)
        {
            return pcgetId();
        }
        // Telling the state manager first lets the runtime load or record the field before the raw
        // value is returned.
        int fieldIndex = pcInheritedFieldCount + 0;
        pcStateManager.accessingField(fieldIndex);
        return pcgetId();
    }

    public void setId(Integer id)
    {
        if (pcStateManager == null)
        {
            pcsetId(id);
            return;
        }
        // The old and new values go to the state manager rather than straight into the field, so
        // the change is tracked.
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetId(), id, 0);
    }

    @Column(nullable = false)
    public String getNamespace()
    {
        if (pcStateManager == null)
        {
            return pcgetNamespace();
        }
        int fieldIndex = pcInheritedFieldCount + 1;
        pcStateManager.accessingField(fieldIndex);
        return pcgetNamespace();
    }

    public void setNamespace(String namespace)
    {
        if (pcStateManager == null)
        {
            pcsetNamespace(namespace);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetNamespace(), namespace, 0);
    }


    /**
     * Compares only the namespace, so two rows with different ids but the same namespace are
     * equal; expects a non-null namespace, matching the non-nullable column.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GlobalObjectNamespace that = (GlobalObjectNamespace) o;

        if (!getNamespace().equals(that.getNamespace())) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes the namespace alone, consistent with equals.
        return getNamespace().hashCode();
    }

    public int pcGetEnhancementContractVersion()
    {
        return 2;
    }

    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError, so the
     * static field initializers need not handle a checked exception.
     */
    static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected void pcClearFields()
    {
        pcsetId(null);
        pcsetNamespace(null);
    }

    /**
     * Builds a fresh instance, optionally nulls both fields, attaches the given state manager and
     * copies the key from the IntId into id.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields)
    {
        GlobalObjectNamespace namespace = new GlobalObjectNamespace();
        if (clearFields)
        {
            namespace.pcClearFields();
        }
        namespace.pcStateManager = stateManager;
        namespace.pcCopyKeyFieldsFromObjectId(objectId);
        return namespace;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields)
    {
        GlobalObjectNamespace namespace = new GlobalObjectNamespace();
        if (clearFields)
        {
            namespace.pcClearFields();
        }
        namespace.pcStateManager = stateManager;
        return namespace;
    }

    protected static int pcGetManagedFieldCount()
    {
        return 2;
    }

    public void pcReplaceField(int fieldIndex)
    {
        // Converts the absolute index into this class's range; with no inherited fields, index 1
        // gives relative 1 and replaces namespace, while 2 or a negative result throws.
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0)
        {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex)
        {
            case 0:
                // Pulls the replacement value from the state manager and stores it without
                // notifying the manager again.
                pcsetId((Integer) pcStateManager.replaceObjectField(this, fieldIndex));
                return;
            case 1:
                pcsetNamespace(pcStateManager.replaceStringField(this, fieldIndex));
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] fieldIndices)
    {
        for (int i = 0; i < fieldIndices.length; i++)
        {
            pcReplaceField(fieldIndices[i]);
        }
    }

    public void pcProvideField(int fieldIndex)
    {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0)
        {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex)
        {
            case 0:
                // Pushes the current raw value to the state manager without triggering
                // accessingField.
                pcStateManager.providedObjectField(this, fieldIndex, pcgetId());
                return;
            case 1:
                pcStateManager.providedStringField(this, fieldIndex, pcgetNamespace());
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] fieldIndices)
    {
        for (int i = 0; i < fieldIndices.length; i++)
        {
            pcProvideField(fieldIndices[i]);
        }
    }

    protected void pcCopyField(GlobalObjectNamespace other, int fieldIndex)
    {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0)
        {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex)
        {
            case 0:
                pcsetId(other.pcgetId());
                return;
            case 1:
                pcsetNamespace(other.pcgetNamespace());
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share the same non-null state manager; a different manager raises
     * IllegalArgumentException, and none at all raises IllegalStateException.
     */
    public void pcCopyFields(Object source, int[] fieldIndices)
    {
        GlobalObjectNamespace other = (GlobalObjectNamespace) source;
        if (other.pcStateManager != pcStateManager)
        {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null)
        {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; i++)
        {
            pcCopyField(other, fieldIndices[i]);
        }
    }

    public Object pcGetGenericContext()
    {
        if (pcStateManager == null)
        {
            return null;
        }
        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId()
    {
        if (pcStateManager == null)
        {
            return null;
        }
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted()
    {
        if (pcStateManager == null)
        {
            return false;
        }
        return pcStateManager.isDeleted();
    }

    public boolean pcIsDirty()
    {
        if (this.pcStateManager == null)
        {
            return false;
        }
        StateManager stateManager = this.pcStateManager;
        // Runs a dirty check through RedefinitionHelper before asking whether the instance is
        // dirty.
        RedefinitionHelper.dirtyCheck(stateManager);
        return stateManager.isDirty();
    }

    public boolean pcIsNew()
    {
        if (pcStateManager == null)
        {
            return false;
        }
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent()
    {
        if (pcStateManager == null)
        {
            return false;
        }
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional()
    {
        if (pcStateManager == null)
        {
            return false;
        }
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing()
    {
        if (pcStateManager == null)
        {
            return false;
        }
        return pcStateManager.serializing();
    }

    public void pcDirty(String fieldName)
    {
        if (pcStateManager == null)
        {
            return;
        }
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager()
    {
        return pcStateManager;
    }

    public Object pcGetVersion()
    {
        if (pcStateManager == null)
        {
            return null;
        }
        return pcStateManager.getVersion();
    }

    /**
     * Synchronized so concurrent replacements do not interleave; an already attached manager
     * chooses the replacement, while an unmanaged instance takes the new one directly.
     */
    public synchronized void pcReplaceStateManager(StateManager stateManager) throws SecurityException
    {
        if (this.pcStateManager != null)
        {
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
            return;
        }
        this.pcStateManager = stateManager;
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId)
    {
        // Throws InternalException on every call.
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object objectId)
    {
        // Throws InternalException on every call.
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId)
    {
        IntId id = (IntId) objectId;
        // Unboxes the IntId key and hands it to the consumer as field 0 of this class.
        consumer.storeObjectField(0 + pcInheritedFieldCount, new Integer(id.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object objectId)
    {
        IntId id = (IntId) objectId;
        pcsetId(new Integer(id.getId()));
    }

    /**
     * Builds an IntId for this class from a string key.
     */
    public Object pcNewObjectIdInstance(Object key)
    {
        return new IntId(class$Lnet$iss$rssp$entity$policy$GlobalObjectNamespace != null
                ? class$Lnet$iss$rssp$entity$policy$GlobalObjectNamespace
                : (class$Lnet$iss$rssp$entity$policy$GlobalObjectNamespace = class$("net.talvomex.rssp.entity.policy.GlobalObjectNamespace")),
                (String) key);
    }

    public Object pcNewObjectIdInstance()
    {
        // Builds an IntId from the current id value.
        return new IntId(class$Lnet$iss$rssp$entity$policy$GlobalObjectNamespace != null
                ? class$Lnet$iss$rssp$entity$policy$GlobalObjectNamespace
                : (class$Lnet$iss$rssp$entity$policy$GlobalObjectNamespace = class$("net.talvomex.rssp.entity.policy.GlobalObjectNamespace")),
                pcgetId());
    }

    protected Integer pcgetId()
    {
        return id;
    }

    protected void pcsetId(Integer id)
    {
        this.id = id;
    }

    protected String pcgetNamespace()
    {
        return namespace;
    }

    protected void pcsetNamespace(String namespace)
    {
        this.namespace = namespace;
    }

    /**
     * Managed instances defer to the state manager. Unmanaged ones are detached if they hold
     * detached state other than DESERIALIZED, or if they have an id. Otherwise
     * pcisDetachedStateDefinitive returns false, so the answer is null for unknown. For example,
     * new GlobalObjectNamespace("x") gives null, and after setId(5) it gives TRUE.
     */
    public Boolean pcIsDetached()
    {
        if (pcStateManager != null)
        {
            if (pcStateManager.isDetached())
            {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
        {
            return Boolean.TRUE;
        }
        if (pcgetId() != null)
        {
            return Boolean.TRUE;
        }
        if (!pcisDetachedStateDefinitive())
        {
            return null;
        }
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

    public void pcSetDetachedState(Object pcDetachedState)
    {
        this.pcDetachedState = pcDetachedState;
    }

    /**
     * Reads in the order the unmanaged branch of writeExternal writes: unmanaged data, detached
     * state, state manager, id, namespace.
     */
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        pcReadUnmanaged(input);
        pcSetDetachedState(input.readObject());
        pcReplaceStateManager((StateManager) input.readObject());
        pcsetId((Integer) input.readObject());
        pcsetNamespace((String) input.readObject());
    }

    /**
     * Hook with no extra data to read; it pairs with pcWriteUnmanaged.
     */
    protected void pcReadUnmanaged(ObjectInput input) throws IOException, ClassNotFoundException
    {
    }

    /**
     * A managed instance may let its state manager write the detached form and return early,
     * skipping the field writes. An unmanaged one writes its detached state and a null state
     * manager before id and namespace.
     */
    public void writeExternal(ObjectOutput output) throws IOException
    {
        pcWriteUnmanaged(output);
        if (pcStateManager != null)
        {
            if (pcStateManager.writeDetached(output))
            {
                return;
            }
        }
        else
        {
            output.writeObject(pcGetDetachedState());
            output.writeObject(null);
        }
        output.writeObject(pcgetId());
        output.writeObject(pcgetNamespace());
    }

    protected void pcWriteUnmanaged(ObjectOutput output) throws IOException
    {
    }
}
