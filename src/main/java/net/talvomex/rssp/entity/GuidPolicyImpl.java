/*
 * Persists a policy document record identified by a guid, a schema namespace and a schema version,
 * with its content held in a linked BinaryData entity, and lets OpenJPA manage it through a
 * StateManager. Each persistent property accessor first checks pcStateManager. When none is
 * attached, the raw field is used directly; otherwise the state manager is told about the read or
 * write by field index, so it can load the field or record the change. The document type and the
 * read-only and hidden flags are not persisted, but they travel with the object through
 * writeExternal and readExternal. The document type is resolved lazily from the server role cache
 * using the namespace and version.
 */
package net.talvomex.rssp.entity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.persistence.CascadeType;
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

import net.talvomex.rssp.server.ServerSideRoleManager;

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
 * Rows live in PolicyDocumentCollection, and the OpenJPA data cache is switched off for this
 * entity, so loaded instances are not kept in that cache.
 */
@Entity
@Table(name = "PolicyDocumentCollection")
@DataCache(enabled = false)
public class GuidPolicyImpl extends PolicyObjectImpl implements Serializable, GuidPolicy, PersistenceCapable, Externalizable {
    /**
     * Managed fields use fixed local indices that follow the alphabetical order of pcFieldNames:
     * binaryData 0, guid 1, id 2, namespace 3, schemaVersion 4, each offset by
     * pcInheritedFieldCount.
     */
    private Integer id;
    private String guid;
    private SchemaNamespace namespace;
    private String schemaVersion;

    /**
     * Not persisted; it is filled by the constructor or lazily by getDocumentType, and it is
     * carried only through externalization, together with readOnly and hidden.
     */
    private DocumentType documentType;
    private boolean readOnly;
    private boolean hidden;
    private BinaryData binaryData;

    public GuidPolicyImpl() {
    }

    /**
     * The type must be non-null here, because namespace is still unset and the lookup fallback in
     * getDocumentType would dereference it. Namespace and schema version are copied from the
     * type's memento before the BinaryData is built from that same memento and given the bytes.
     */
    public GuidPolicyImpl(String guid, DocumentType type, byte[] binaryData) {
        this.guid = guid;
        this.documentType = type;
        this.namespace = new SchemaNamespace(getDocumentTypeMemento().getNamespace());
        this.schemaVersion = getDocumentTypeMemento().getSchemaVersion();
        this.binaryData = new BinaryData(getDocumentTypeMemento());
        this.binaryData.setContent(binaryData);
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "PolicyDocumentCollectionID")
    public Integer getId() {
        // Without a state manager the field is read as is; with one, accessingField on index
        // pcInheritedFieldCount + 2 lets the manager load the value before the raw read.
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
        // Passing both the old and the new value lets the state manager record the change, rather
        // than the field being written directly.
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetId(), id, 0);
    }

    public String getGuid() {
        if (pcStateManager == null)
            return pcgetGuid();
        pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return pcgetGuid();
    }

    public void setGuid(String guid) {
        if (pcStateManager == null) {
            pcsetGuid(guid);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetGuid(), guid, 0);
    }

    @Transient
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Transient
    public boolean isHidden() {
        // The document type is consulted only when the local flag is false, because ||
        // short-circuits; that call may trigger the role cache lookup.
        return hidden || getDocumentType().isHidden();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Eager fetch loads the content along with the policy, and CascadeType.ALL carries persist,
     * merge and remove of this entity over to its BinaryData; the join column may be null.
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = {CascadeType.ALL})
    @JoinColumn(name = "BinaryDataID", nullable = true)
    public BinaryData getBinaryData() {
        if (pcStateManager == null)
            return pcgetBinaryData();
        pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return pcgetBinaryData();
    }

    public void setBinaryData(BinaryData binaryData) {
        if (pcStateManager == null) {
            pcsetBinaryData(binaryData);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetBinaryData(), binaryData, 0);
    }

    /**
     * The non-nullable join column means a stored row must reference a SchemaNamespace, and no
     * cascade is declared, so the namespace must already be persistent.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "NamespaceID", nullable = false)
    public SchemaNamespace getNamespace() {
        if (pcStateManager == null)
            return pcgetNamespace();
        pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return pcgetNamespace();
    }

    public void setNamespace(SchemaNamespace namespace) {
        if (pcStateManager == null) {
            pcsetNamespace(namespace);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetNamespace(), namespace, 0);
    }

    public String getSchemaVersion() {
        if (pcStateManager == null)
            return pcgetSchemaVersion();
        pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return pcgetSchemaVersion();
    }

    public void setSchemaVersion(String schemaVersion) {
        if (pcStateManager == null) {
            pcsetSchemaVersion(schemaVersion);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 4, pcgetSchemaVersion(), schemaVersion, 0);
    }

    @Transient
    public DocumentTypeMemento getDocumentTypeMemento() {
        // Prefers the resolved type's memento. getDocumentType already attempts the lookup, so the
        // fallback that rebuilds a memento from namespace and version is used only when that
        // lookup yields null.
        if (getDocumentType() != null) {
            return getDocumentType().getTypeMemento();
        } else {
            return new DocumentTypeMemento(getNamespace().getNamespace(), getSchemaVersion());
        }
    }

    @Transient
    public DocumentType getDocumentType() {
        // Resolves the type once and caches it; a null result is not cached, so each later call
        // repeats the role cache lookup. This path needs a non-null namespace.
        if (this.documentType == null) {
            this.documentType = ServerSideRoleManager.getInstance().getRoleCache().getDocumentType(new DocumentTypeMemento(getNamespace().getNamespace(), getSchemaVersion()));
        }
        return this.documentType;
    }

    @Transient
    public List<UsageScope> getUsageScopes() {
        // No usage scopes apply here, and the returned list is the immutable shared empty list.
        return Collections.emptyList();
    }

    public String toString() {
        // Joins the namespace's own toString and the version with '#'; for example, a namespace
        // rendering as urn:a and version 1.0 give urn:a#1.0.
        return getNamespace() + "#" + getSchemaVersion();
    }

    /**
     * Equality rests on namespace, schema version and guid, not on the database id, so an unsaved
     * copy can equal a persisted one. The getClass comparison keeps subclasses unequal, and going
     * through the getters lets a state manager load fields before they are compared.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GuidPolicyImpl that = (GuidPolicyImpl) o;
        if (getNamespace() != null ? !getNamespace().equals(that.getNamespace()) : that.getNamespace() != null)
            return false;
        if (getSchemaVersion() != null ? !getSchemaVersion().equals(that.getSchemaVersion()) : that.getSchemaVersion() != null)
            return false;
        if (getGuid() != null ? !getGuid().equals(that.getGuid()) : that.getGuid() != null)
            return false;

        return true;
    }

    public int hashCode() {
        // Hashes the same three fields as equals, in the order guid, namespace, version, with the
        // multiplier 31, so equal objects hash alike; a null field contributes 0.
        int result = getGuid() != null ? getGuid().hashCode() : 0;
        result = 31 * result + (getNamespace() != null ? getNamespace().hashCode() : 0);
        result = 31 * result + (getSchemaVersion() != null ? getSchemaVersion().hashCode() : 0);
        return result;
    }

    /**
     * Base offset added to the local indices 0 to 4 to form the absolute indices exchanged with
     * the state manager.
     */
    private static int pcInheritedFieldCount;
    static Class binaryDataClass;
    static Class stringClass;
    static Class integerClass;
    static Class schemaNamespaceClass;
    private static String[] pcFieldNames = new String[]{"binaryData", "guid", "id", "namespace", "schemaVersion"};
    /**
     * Types line up position by position with pcFieldNames. Each Class is looked up once and
     * cached in the static fields above, and stringClass is reused for both guid and
     * schemaVersion.
     */
    private static Class[] pcFieldTypes = new Class[]{binaryDataClass == null ? binaryDataClass = classForName("net.talvomex.rssp.entity.BinaryData") : binaryDataClass, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass, integerClass == null ? integerClass = classForName("java.lang.Integer") : integerClass, schemaNamespaceClass == null ? schemaNamespaceClass = classForName("net.talvomex.rssp.entity.SchemaNamespace") : schemaNamespaceClass, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass,};
    private static byte[] pcFieldFlags = new byte[]{26, 26, 26, 26, 26,};
    private static Class pcPCSuperclass;

    /**
     * Null while the object is unmanaged, and every managed accessor branches on it; it is
     * transient, so it is never written by default serialization.
     */
    protected transient StateManager pcStateManager;
    static Class guidPolicyImplClass;

    static {
        // Registers the field names, types, flags, superclass and a prototype instance with
        // PCRegistry when the class loads, so the registry can later call pcNewInstance on that
        // prototype.
        PCRegistry.register(guidPolicyImplClass == null ? guidPolicyImplClass = classForName("net.talvomex.rssp.entity.GuidPolicyImpl") : guidPolicyImplClass, GuidPolicyImpl.pcFieldNames, GuidPolicyImpl.pcFieldTypes, GuidPolicyImpl.pcFieldFlags, GuidPolicyImpl.pcPCSuperclass, "GuidPolicyImpl", new GuidPolicyImpl());
    }

    public int pcGetEnhancementContractVersion() {
        return 2;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so the static initializers above
     * need no checked-exception handling.
     */
    static Class classForName(String aClassName) {
        try {
            return Class.forName(aClassName);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Nulls only the five managed fields; documentType, readOnly and hidden keep whatever the
     * constructor left.
     */
    protected void pcClearFields() {
        pcsetBinaryData(null);
        pcsetGuid(null);
        pcsetId(null);
        pcsetNamespace(null);
        pcsetSchemaVersion(null);
    }

    /**
     * Builds a fresh instance bound to the given state manager and fills id from the oid, which
     * must be an IntId or the cast in pcCopyKeyFieldsFromObjectId fails.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clear) {
        GuidPolicyImpl instance = new GuidPolicyImpl();
        if (clear)
            instance.pcClearFields();
        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(oid);
        return instance;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clear) {
        GuidPolicyImpl instance = new GuidPolicyImpl();
        if (clear)
            instance.pcClearFields();
        instance.pcStateManager = stateManager;
        return instance;
    }

    protected static int pcGetManagedFieldCount() {
        return GuidPolicyImpl.pcFieldNames.length;
    }

    public void pcReplaceField(int index) {
        // Converts the absolute index to a local one. For example, with pcInheritedFieldCount 3,
        // index 5 gives 2 and replaces id, while index 2 gives -1 and is rejected, as is any local
        // value above 4.
        int i = index - pcInheritedFieldCount;
        if (i < 0)
            throw new IllegalArgumentException();
        switch (i) {
            case 0:
                // Each case asks the state manager for the value and stores it through the raw
                // setter, so the public setter's change notification is not raised again.
                pcsetBinaryData((BinaryData) pcStateManager.replaceObjectField(this, index));
                return;
            case 1:
                pcsetGuid(pcStateManager.replaceStringField(this, index));
                return;
            case 2:
                pcsetId((Integer) pcStateManager.replaceObjectField(this, index));
                return;
            case 3:
                pcsetNamespace((SchemaNamespace) pcStateManager.replaceObjectField(this, index));
                return;
            case 4:
                pcsetSchemaVersion(pcStateManager.replaceStringField(this, index));
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++)
            pcReplaceField(fields[i]);
    }

    /**
     * Works in the reverse direction from pcReplaceField: it hands the raw field value to the
     * state manager, using the String variant for guid and schemaVersion and the Object variant
     * for the rest.
     */
    public void pcProvideField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0)
            throw new IllegalArgumentException();
        switch (i) {
            case 0:
                pcStateManager.providedObjectField(this, index, pcgetBinaryData());
                return;
            case 1:
                pcStateManager.providedStringField(this, index, pcgetGuid());
                return;
            case 2:
                pcStateManager.providedObjectField(this, index, pcgetId());
                return;
            case 3:
                pcStateManager.providedObjectField(this, index, pcgetNamespace());
                return;
            case 4:
                pcStateManager.providedStringField(this, index, pcgetSchemaVersion());
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++)
            pcProvideField(fields[i]);
    }

    /**
     * Copies the raw value from another instance at the same index without involving the state
     * manager; indices are checked exactly as in pcReplaceField.
     */
    protected void pcCopyField(GuidPolicyImpl from, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0)
            throw new IllegalArgumentException();
        switch (i) {
            case 0:
                pcsetBinaryData(from.pcgetBinaryData());
                return;
            case 1:
                pcsetGuid(from.pcgetGuid());
                return;
            case 2:
                pcsetId(from.pcgetId());
                return;
            case 3:
                pcsetNamespace(from.pcgetNamespace());
                return;
            case 4:
                pcsetSchemaVersion(from.pcgetSchemaVersion());
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object fromObject, int[] fields) {
        GuidPolicyImpl other = (GuidPolicyImpl) fromObject;
        // Both instances must share the same non-null state manager. The shared-manager check runs
        // first, so two unmanaged instances pass it and then fail with IllegalStateException.
        if (other.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if (pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < fields.length; i++)
            pcCopyField(other, fields[i]);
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
        // Lets RedefinitionHelper run its dirty check on the state manager before the dirty flag
        // is read.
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

    /**
     * Synchronized so concurrent replacements do not interleave. An already attached manager
     * chooses the manager to use through replaceStateManager, and only an unmanaged instance takes
     * sm directly.
     */
    public synchronized void pcReplaceStateManager(StateManager sm)
            throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
            return;
        }
        pcStateManager = sm;
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fm, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm, Object oid) {
        // The oid must be an IntId; its int id is boxed and stored through the consumer at the
        // absolute index of id.
        IntId o = (IntId) oid;
        fm.storeObjectField(2 + pcInheritedFieldCount, new Integer(o
                .getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        IntId o = (IntId) oid;
        pcsetId(new Integer(o.getId()));
    }

    /**
     * Builds the object id from its string form; the argument is cast to String, so any other type
     * fails here.
     */
    public Object pcNewObjectIdInstance(Object oid) {
        return new IntId(guidPolicyImplClass == null ? guidPolicyImplClass = classForName("net.talvomex.rssp.entity.GuidPolicyImpl") : guidPolicyImplClass, (String) oid);
    }

    public Object pcNewObjectIdInstance() {
        return new IntId(guidPolicyImplClass == null ? guidPolicyImplClass = classForName("net.talvomex.rssp.entity.GuidPolicyImpl") : guidPolicyImplClass, pcgetId());
    }

    /**
     * Raw accessors make no state manager call, so reads through them trigger no loading and
     * writes are not tracked.
     */
    protected BinaryData pcgetBinaryData() {
        return binaryData;
    }

    protected void pcsetBinaryData(BinaryData binaryData) {
        this.binaryData = binaryData;
    }

    protected String pcgetGuid() {
        return guid;
    }

    protected void pcsetGuid(String guid) {
        this.guid = guid;
    }

    protected Integer pcgetId() {
        return id;
    }

    protected void pcsetId(Integer id) {
        this.id = id;
    }

    protected SchemaNamespace pcgetNamespace() {
        return namespace;
    }

    protected void pcsetNamespace(SchemaNamespace namespace) {
        this.namespace = namespace;
    }

    protected String pcgetSchemaVersion() {
        return schemaVersion;
    }

    protected void pcsetSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /**
     * With a state manager, that manager decides. Otherwise a stored detached state other than the
     * DESERIALIZED marker, or a non-null id, means detached. With neither,
     * pcisDetachedStateDefinitive returns false, so a new object with a null id and no detached
     * state yields null, meaning undetermined.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached())
                return Boolean.TRUE;
            return Boolean.FALSE;
        }
        if ((pcGetDetachedState() != null)
                && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
            return Boolean.TRUE;
        if (pcgetId() != null)
            return Boolean.TRUE;
        if (!pcisDetachedStateDefinitive())
            return null;
        return Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    /**
     * Transient; it crosses externalization only through the explicit writes and reads in
     * writeExternal and readExternal.
     */
    private transient Object pcDetachedState;

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object o) {
        pcDetachedState = o;
    }

    /**
     * Reads in exactly the order writeExternal writes: unmanaged fields, detached state, state
     * manager, then the five managed fields in index order. Changing either method means changing
     * both.
     */
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        pcReadUnmanaged(in);
        pcSetDetachedState(in.readObject());
        // On a freshly deserialized instance pcStateManager is null, so the object read here is
        // simply assigned.
        pcReplaceStateManager((StateManager) in.readObject());
        pcsetBinaryData((BinaryData) in.readObject());
        pcsetGuid((String) in.readObject());
        pcsetId((Integer) in.readObject());
        pcsetNamespace((SchemaNamespace) in.readObject());
        pcsetSchemaVersion((String) in.readObject());
    }

    protected void pcReadUnmanaged(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // Must mirror pcWriteUnmanaged: documentType as an object, then readOnly and hidden as
        // booleans.
        documentType = (DocumentType) in.readObject();
        readOnly = in.readBoolean();
        hidden = in.readBoolean();
    }

    public void writeExternal(ObjectOutput out)
            throws IOException {
        pcWriteUnmanaged(out);
        // With a state manager attached, writeDetached returning true ends the method before the
        // managed fields are written; otherwise the fields follow directly.
        if (pcStateManager != null) {
            if (pcStateManager.writeDetached(out))
                return;
        } else {
            // Writes the detached state and then a null for the state manager, so the two matching
            // readObject calls in readExternal line up.
            out.writeObject(pcGetDetachedState());
            out.writeObject(null);
        }
        out.writeObject(pcgetBinaryData());
        out.writeObject(pcgetGuid());
        out.writeObject(pcgetId());
        out.writeObject(pcgetNamespace());
        out.writeObject(pcgetSchemaVersion());
    }

    protected void pcWriteUnmanaged(ObjectOutput out)
            throws IOException {
        out.writeObject(documentType);
        out.writeBoolean(readOnly);
        out.writeBoolean(hidden);
    }

}
