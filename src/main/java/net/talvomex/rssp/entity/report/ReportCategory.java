/*
 * Persists a named report category with an integer identity key and a system flag through JPA, and
 * implements OpenJPA's PersistenceCapable contract inside the class itself. The public getters and
 * setters first check pcStateManager. With none attached they read or write the fields directly.
 * Otherwise they report the access or change to the StateManager by field index (0 id, 1 name, 2
 * system), and the StateManager moves values through pcProvideField and pcReplaceField on those
 * same indices. Equality, hashing and ordering use only the name, and Externalizable serialization
 * writes a fixed sequence that readExternal must read back in the same order.
 */
package net.talvomex.rssp.entity.report;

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

@Entity(name = "ReportCategory")
@Table(name = "ReportCategory")
@DataCache(enabled = false)
public class ReportCategory implements Serializable, Comparable, PersistenceCapable, Externalizable {

    /**
     * Backing fields for managed indices 0, 1 and 2; the constructor, equals, toString and
     * compareTo touch categoryName directly, bypassing any StateManager.
     */
    private Integer id;
    private String categoryName;
    private boolean isSystem;

    public ReportCategory() {
    }

    /**
     * A new instance has no StateManager, so assigning the field directly needs no change
     * tracking.
     */
    public ReportCategory(String categoryName) {
        this.categoryName = categoryName;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ReportCategoryID")
    public Integer getId() {
        // With no StateManager the object is unmanaged, so the field is returned as it stands;
        // otherwise accessingField gives OpenJPA a chance to load the field before it is read.
        if (this.pcStateManager == null) {
            return this.pcgetId();
        }
        this.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return this.pcgetId();
    }

    public void setId(Integer id) {
        if (this.pcStateManager == null) {
            this.pcsetId(id);
            return;
        }
        // Passes the old and new value so the StateManager can record the change; with a manager
        // attached, the field is not assigned in this method.
        this.pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, this.pcgetId(), id, 0);
    }

    @Column(name = "ReportCategoryI18nKey")
    public String getName() {
        if (this.pcStateManager == null) {
            return this.pcgetName();
        }
        this.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return this.pcgetName();
    }

    @Column(name = "IsSystem")
    public boolean isSystem() {
        if (this.pcStateManager == null) {
            return this.pcisSystem();
        }
        this.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return this.pcisSystem();
    }

    public void setSystem(boolean isSystem) {
        if (this.pcStateManager == null) {
            this.pcsetSystem(isSystem);
            return;
        }
        this.pcStateManager.settingBooleanField(this, pcInheritedFieldCount + 2, this.pcisSystem(), isSystem, 0);
    }

    public void setName(String categoryName) {
        if (this.pcStateManager == null) {
            this.pcsetName(categoryName);
            return;
        }
        this.pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, this.pcgetName(), categoryName, 0);
    }

    /**
     * Equality depends on the name alone, so two categories named "Sales" with ids 1 and 2 are
     * equal; anything that is not a ReportCategory is unequal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ReportCategory) {
            return this.categoryName.equals(((ReportCategory) obj).getName());
        }
        return false;
    }

    public String toString() {
        return this.categoryName;
    }

    /**
     * With result starting at 0 this reduces to the name's hash, or 0 for a null name, which keeps
     * it consistent with the name-only equals.
     */
    public int hashCode() {
        int result = 0;
        result = 31 * result + (this.getName() != null ? this.getName().hashCode() : 0);
        return result;
    }

    /**
     * Orders case-insensitively by lowercasing both names: "Sales" against "reports" compares
     * "sales" with "reports" and yields a positive value; any other type throws
     * UnsupportedOperationException.
     */
    public int compareTo(Object o) {
        if (o instanceof ReportCategory) {
            return this.categoryName.toLowerCase().compareTo(((ReportCategory) o).getName().toLowerCase());
        } else {
            throw new UnsupportedOperationException("Cannot compare ReportCategory to " + o.getClass());
        }
    }

    // OpenJPA enhancement: state tracking and field metadata registered with PCRegistry
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    static Class integerClass;
    static Class stringClass;
    static Class reportCategoryClass;
    /**
     * Never assigned and pcPCSuperclass is null, so it stays 0 and the index arithmetic below
     * yields the absolute indices 0 to 2.
     */
    private static int pcInheritedFieldCount;
    /**
     * Parallel to pcFieldTypes and pcFieldFlags; the order must match the switch cases in
     * pcReplaceField, pcProvideField and pcCopyField and the count from pcGetManagedFieldCount.
     */
    private static String[] pcFieldNames = new String[]{"id", "name", "system"};
    /**
     * Each Class is resolved once through classForName and cached in the static field for later
     * lookups.
     */
    private static Class[] pcFieldTypes = new Class[]{ integerClass != null?integerClass: ( integerClass = classForName("java.lang.Integer")), stringClass != null?stringClass: ( stringClass = classForName("java.lang.String")), Boolean.TYPE};
    private static byte[] pcFieldFlags = new byte[]{(byte)26, (byte)26, (byte)26};
    private static Class pcPCSuperclass = null;

    static {
        // Runs when the class loads, handing the field metadata, the alias "ReportCategory" and a
        // prototype instance to PCRegistry.
        PCRegistry.register(reportCategoryClass != null ? reportCategoryClass : ( reportCategoryClass = classForName("net.talvomex.rssp.entity.report.ReportCategory")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ReportCategory", new ReportCategory());
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 2;
    }


    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so it can be
     * called from static field initializers.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Resets every managed field to its Java default; the pcNewInstance overloads call it when
     * clear is true.
     */
    protected void pcClearFields() {
        this.pcsetId((Integer) null);
        this.pcsetName((String) null);
        this.pcsetSystem(false);
    }

    /**
     * The oid must be an IntId, since pcCopyKeyFieldsFromObjectId casts it to one to fill in the
     * id.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clear) {
        ReportCategory value = new ReportCategory();
        if (clear) value.pcClearFields();

        value.pcStateManager = stateManager;
        value.pcCopyKeyFieldsFromObjectId(oid);
        return value;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clear) {
        ReportCategory value = new ReportCategory();
        if (clear) value.pcClearFields();

        value.pcStateManager = stateManager;
        return value;
    }

    protected static int pcGetManagedFieldCount() {
        return 3;
    }

    public void pcReplaceField(int fieldIndex) {
        // Converts a global index to a local one; a negative or out-of-range result throws
        // IllegalArgumentException.
        int i = fieldIndex - pcInheritedFieldCount;
        if (i >= 0) {

            switch (i) {
                case 0:
                    // Takes the new value from the StateManager and stores it with the raw setter,
                    // so no change is reported back.
                    this.pcsetId((Integer) this.pcStateManager.replaceObjectField(this, fieldIndex));
                    return;
                case 1:
                    this.pcsetName(this.pcStateManager.replaceStringField(this, fieldIndex));
                    return;
                case 2:
                    this.pcsetSystem(this.pcStateManager.replaceBooleanField(this, fieldIndex));
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Works through the indices in order; an invalid index throws, and replacements made before it
     * stay applied.
     */
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcReplaceField(fieldIndices[i]);
        }
    }

    /**
     * Pushes the current raw value of the field out to the StateManager, the reverse of
     * pcReplaceField.
     */
    public void pcProvideField(int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i >= 0) {

            switch (i) {
                case 0:
                    this.pcStateManager.providedObjectField(this, fieldIndex, this.pcgetId());
                    return;
                case 1:
                    this.pcStateManager.providedStringField(this, fieldIndex, this.pcgetName());
                    return;
                case 2:
                    this.pcStateManager.providedBooleanField(this, fieldIndex, this.pcisSystem());
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcProvideField(fieldIndices[i]);
        }
    }

    /**
     * Copies the raw value from another instance without involving either StateManager.
     */
    protected void pcCopyField(ReportCategory val, int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i >= 0) {

            switch (i) {
                case 0:
                    this.pcsetId(val.pcgetId());
                    return;
                case 1:
                    this.pcsetName(val.pcgetName());
                    return;
                case 2:
                    this.pcsetSystem(val.pcisSystem());
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object obj, int[] fieldIndices) {
        ReportCategory objTest = (ReportCategory) obj;
        // Both objects must share one StateManager, and it must be non-null: if they differ this
        // throws IllegalArgumentException, and if both are null it throws IllegalStateException.
        if (objTest.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        } else if (this.pcStateManager == null) {
            throw new IllegalStateException();
        } else {
            for (int i = 0; i < fieldIndices.length; ++i) {
                this.pcCopyField(objTest, fieldIndices[i]);
            }
        }
    }

    public Object pcGetGenericContext() {
        return this.pcStateManager == null ? null : this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        return this.pcStateManager == null ? null : this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        return this.pcStateManager == null ? false : this.pcStateManager.isDeleted();
    }

    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        } else {
            StateManager sm = this.pcStateManager;
            // Runs OpenJPA's dirty check on the manager before asking whether the instance is
            // dirty.
            RedefinitionHelper.dirtyCheck(sm);
            return this.pcStateManager.isDirty();
        }
    }

    public boolean pcIsNew() {
        return this.pcStateManager == null ? false : this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        return this.pcStateManager == null ? false : this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        return this.pcStateManager == null ? false : this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        return this.pcStateManager == null ? false : this.pcStateManager.serializing();
    }

    public void pcDirty(String fieldName) {
        if (this.pcStateManager != null) this.pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        return this.pcStateManager == null ? null : this.pcStateManager.getVersion();
    }

    /**
     * The current manager decides its replacement; only an unmanaged instance takes sm directly,
     * and synchronization keeps concurrent swaps from interleaving.
     */
    public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        } else {
            this.pcStateManager = sm;
        }

    }

    /**
     * Both overloads throw InternalException, so key fields are never copied into an object id
     * through this class.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object obj) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        // Expects an IntId and stores its int as an Integer at index 0 through the consumer
        // instead of setting the field.
        IntId o = (IntId) oid;
        fc.storeObjectField(0 + pcInheritedFieldCount, new Integer(o.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object obj) {
        IntId o = (IntId) obj;
        this.pcsetId(new Integer(o.getId()));
    }

    public Object pcNewObjectIdInstance(Object obj) {
        // Builds an IntId from the key's string form; the next overload builds one from the
        // current id.
        return new IntId(reportCategoryClass != null ? reportCategoryClass : (reportCategoryClass = classForName("net.talvomex.rssp.entity.report.ReportCategory")), (String) obj);
    }

    public Object pcNewObjectIdInstance() {
        return new IntId(reportCategoryClass != null ? reportCategoryClass : (reportCategoryClass = classForName("net.talvomex.rssp.entity.report.ReportCategory")), this.pcgetId());
    }

    protected Integer pcgetId() {
        return this.id;
    }

    protected void pcsetId(Integer id) {
        this.id = id;
    }

    protected String pcgetName() {
        return this.categoryName;
    }

    protected void pcsetName(String categoryName) {
        this.categoryName = categoryName;
    }

    protected boolean pcisSystem() {
        return this.isSystem;
    }

    protected void pcsetSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    /**
     * Gives a three-way answer. A StateManager decides when one is attached. Otherwise, stored
     * detached state other than DESERIALIZED, or a non-null id, means TRUE. Failing both, null
     * means unknown, because pcisDetachedStateDefinitive returns false. For example, new
     * ReportCategory("x") with no manager gives null, and after setId(5) it gives TRUE.
     */
    public Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            return this.pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        } else if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        } else {
            Object oid = this.pcgetId();
            if (oid != null) {
                return Boolean.TRUE;
            } else {
                return this.pcisDetachedStateDefinitive() ? Boolean.FALSE : null;
            }
        }
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        this.pcDetachedState = state;
    }

    /**
     * Reads name and system, then detached state, StateManager, id, name and system, mirroring the
     * order writeExternal writes them.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.pcReadUnmanaged(in);
        this.pcSetDetachedState(in.readObject());
        this.pcReplaceStateManager((StateManager) in.readObject());
        this.pcsetId((Integer) in.readObject());
        this.pcsetName((String) in.readObject());
        this.pcsetSystem(in.readBoolean());
    }

    protected void pcReadUnmanaged(ObjectInput in) throws IOException, ClassNotFoundException {
        this.categoryName = (String) in.readObject();
        this.isSystem = in.readBoolean();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        this.pcWriteUnmanaged(out);
        // If writeDetached returns true, the manager has written the rest of the stream itself and
        // nothing more is written here.
        if (this.pcStateManager != null) {
            // the state manager may write the detached form itself
            if (this.pcStateManager.writeDetached(out)) {
                return;
            }
        } else {
            // An unmanaged instance writes its detached state and a null placeholder where
            // readExternal expects the StateManager.
            out.writeObject(this.pcGetDetachedState());
            out.writeObject((Object) null);
        }
        out.writeObject(this.pcgetId());
        out.writeObject(this.pcgetName());
        out.writeBoolean(this.pcisSystem());
    }

    protected void pcWriteUnmanaged(ObjectOutput out) throws IOException {
        out.writeObject(this.categoryName);
        out.writeBoolean(this.isSystem);
    }
}
