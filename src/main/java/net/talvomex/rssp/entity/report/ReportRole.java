/*
 * Persists the link between a role and a report template as a JPA entity keyed by the pair roleId
 * and reportTemplateId, with the nested ReportRoleId holding that pair and the template itself
 * loaded eagerly through the same ReportTemplateID column. Each public accessor touches its field
 * directly when no state manager is attached, and otherwise goes through the OpenJPA StateManager,
 * which addresses the three persistent fields by index: 0 reportTemplate, 1 reportTemplateId, 2
 * roleId. The static block registers those names, types and indexes with PCRegistry, and the pc*
 * methods let the runtime build instances, move field values by index and copy key fields to and
 * from an ObjectId. Externalization writes the detached state and a state manager slot before the
 * fields, and readExternal reads them back in that order.
 */
package net.talvomex.rssp.entity.report;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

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
@Table (name = "ReportRole")
@IdClass(ReportRole.ReportRoleId.class)
@DataCache(enabled = false)
public class ReportRole implements Externalizable, Serializable, Cloneable, PersistenceCapable  {
    // Composite key class named by @IdClass; its two public fields carry the same names and types
    // as the entity's @Id properties, and pcNewObjectIdInstance wraps a fresh empty one inside an
    // ObjectId.
    public static class ReportRoleId implements Serializable {
        public Integer roleId;
        public Integer reportTemplateId;

        public Integer getRoleId() {
            return this.roleId;
        }

        public void setRoleId(Integer roleId) {
            this.roleId = roleId;
        }

        public Integer getReportTemplateId() {
            return this.reportTemplateId;
        }

        public void setReportTemplateId(final Integer reportTemplateId) {
            this.reportTemplateId = reportTemplateId;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this)
                return true;

            if (!(obj instanceof ReportRoleId))
                return false;

            ReportRoleId k = (ReportRoleId) obj;

            // The == test covers both-null and same-instance cases, so two keys with null roleId
            // still match; equals is only consulted when the references differ.
            return (this.roleId == k.roleId || (this.roleId != null && this.roleId.equals(k.roleId)))
                    && (this.reportTemplateId == k.reportTemplateId || (reportTemplateId != null && this.reportTemplateId.equals(k.reportTemplateId)));
        }

        @Override
        public int hashCode() {
            // XOR of the two hashes, so roleId 5 with reportTemplateId 7 gives 5 ^ 7 = 2; a null
            // template contributes 0.
            return this.roleId
                    ^ ((reportTemplateId == null) ? 0 : reportTemplateId.hashCode());
        }

        @Override
        public String toString() {
            // Renders roleId then template id, for example "5:7".
            return roleId + ":" + reportTemplateId;
        }
    }

    // Maps the same ReportTemplateID column as reportTemplateId below, so the relation and the
    // plain key field describe one value.
    private ReportTemplate reportTemplate;
    private Integer reportTemplateId;
    private Integer roleId;


    // Accessors notify the state manager when the instance is managed.
    @Id
    @Column (name = "RoleID", nullable = false)
    public Integer getRoleId() {
        // Unmanaged instances read the field as is; a managed one first tells the state manager
        // which index is being read so it can load it.
        if (pcStateManager == null) {
            return pcgetRoleId();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return pcgetRoleId();
    }

    public void setRoleId(Integer roleId1) {
        if (pcStateManager == null) {
            pcsetRoleId(roleId1);
            return;
        }
        // When managed, the setter never writes the field itself: it hands the old and new values
        // to the state manager, which can then deliver the value back through pcReplaceField.
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetRoleId(), roleId1, 0);
    }

    @Id
    @Column (name = "ReportTemplateID", nullable = false)
    public Integer getReportTemplateId() {
        if (pcStateManager == null) {
            return pcgetReportTemplateId();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return pcgetReportTemplateId();
    }

    public void setReportTemplateId(Integer reportTemplateId) {
        if (pcStateManager == null) {
            pcsetReportTemplateId(reportTemplateId);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetReportTemplateId(), reportTemplateId, 0);
    }

    // MERGE and REFRESH cascade to the template; persist and remove do not, and the template is
    // fetched together with this row.
    @ManyToOne (cascade = { CascadeType.MERGE, CascadeType.REFRESH }, fetch = FetchType.EAGER )
    @JoinColumn (name = "ReportTemplateID", nullable = false)
    public ReportTemplate getReportTemplate() {
        if (pcStateManager == null) {
            return pcgetReportTemplate();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return pcgetReportTemplate();
    }

    public void setReportTemplate(ReportTemplate reportTemplate) {
        if (pcStateManager == null) {
            pcsetReportTemplate(reportTemplate);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetReportTemplate(), reportTemplate, 0);
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof ReportRole))
            return false;

        ReportRole k = (ReportRole) other;

        // Matches on the template id and, null-safely, on roleId; the relation object itself is
        // not compared.
        return (getReportTemplateId().equals(k.getReportTemplateId())
                && (getRoleId() == null ? k.getRoleId() == null : getRoleId().equals(k.getRoleId())));
    }

    // Same fields as equals, combined as 31 * templateHash + roleId: template 7 and role 5 give 31
    // * 7 + 5 = 222.
    public int hashCode() {
        int result = 0;

        result = 31 * result + (getReportTemplateId() != null ? getReportTemplateId().hashCode() : 0);
        result = 31 * result + getRoleId();

        return result;
    }

    public int pcGetEnhancementContractVersion()
    {
        return 2;
    }

    // Turns the checked ClassNotFoundException into an Error so the lookup can sit inside static
    // field initializers and the static block.
    static Class loadClass(final String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Resets all three persistent fields to null.
    protected void pcClearFields()
    {
        pcsetReportTemplate(null);
        pcsetReportTemplateId(null);
        pcsetRoleId(null);
    }

    public PersistenceCapable pcNewInstance (final StateManager pcStateManager, final Object pcOid, final boolean pcCheckInheritance)
    {
        final ReportRole result = new ReportRole();

        // When the caller asks for an inheritance check, the new instance starts with every
        // persistent field cleared.
        if (pcCheckInheritance) result.pcClearFields();

        result.pcStateManager = pcStateManager;
        // Fills roleId and reportTemplateId from the supplied ObjectId, which must wrap a
        // ReportRoleId or the casts below fail.
        result.pcCopyKeyFieldsFromObjectId(pcOid);

        return result;
    }

    public PersistenceCapable pcNewInstance (final StateManager pcStateManager, final boolean pcCheckInheritance)
    {
        final ReportRole result = new ReportRole();

        if (pcCheckInheritance) result.pcClearFields();

        result.pcStateManager = pcStateManager;

        return result;
    }

    // No persistent superclass exists (pcPCSuperclass is null), so this stays 0 and every absolute
    // field index equals the local index 0 to 2.
    private static int pcInheritedFieldCount = 0;

    protected static int pcGetManagedFieldCount()
    {
        return 3;
    }

    // Converts the absolute index to a local one and asks the state manager for that field's new
    // value; any index outside 0 to 2 throws IllegalArgumentException.
    public void pcReplaceField(final int pcFieldIndex)
    {
        final int i = pcFieldIndex - pcInheritedFieldCount;

        if (i < 0) throw new IllegalArgumentException();

        switch (i)
        {
            case 0:
                pcsetReportTemplate((ReportTemplate) pcStateManager.replaceObjectField(this, pcFieldIndex));
                break;
            case 1:
                pcsetReportTemplateId((Integer) pcStateManager.replaceObjectField(this, pcFieldIndex));
                break;
            case 2:
                pcsetRoleId((Integer) pcStateManager.replaceObjectField(this, pcFieldIndex));
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(final int[] pcFieldIndices)
    {
        for (int i = 0; i < pcFieldIndices.length; i++)
        {
            pcReplaceField(pcFieldIndices[i]);
        }
    }

    // Mirror of pcReplaceField: pushes the current value of the indexed field to the state manager
    // instead of pulling one.
    public void pcProvideField(final int pcFieldIndex)
    {
        final int i = pcFieldIndex - pcInheritedFieldCount;

        if (i < 0) throw new IllegalArgumentException();

        switch (i)
        {
            case 0:
                pcStateManager.providedObjectField(this, pcFieldIndex, (Object) pcgetReportTemplate());
                break;
            case 1:
                pcStateManager.providedObjectField(this, pcFieldIndex, (Object) pcgetReportTemplateId());
                break;
            case 2:
                pcStateManager.providedObjectField(this, pcFieldIndex, (Object) pcgetRoleId());
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(final int[] pcFieldIndices)
    {
        for (int i = 0; i < pcFieldIndices.length; i++)
        {
            pcProvideField(pcFieldIndices[i]);
        }
    }

    // Copies one field straight from another instance without notifying any state manager.
    protected void pcCopyField(final ReportRole pc, final int pcFieldIndex)
    {
        final int i = pcFieldIndex - pcInheritedFieldCount;

        if (i < 0) throw new IllegalArgumentException();

        switch (i)
        {
            case 0:
                pcsetReportTemplate(pc.pcgetReportTemplate());
                break;
            case 1:
                pcsetReportTemplateId(pc.pcgetReportTemplateId());
                break;
            case 2:
                pcsetRoleId(pc.pcgetRoleId());
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(final Object pc, final int[] fieldIndices)
    {
        // Copying is allowed only between instances sharing one state manager, and the check below
        // also requires that manager to exist.
        if (((ReportRole) pc).pcStateManager != this.pcStateManager) throw new IllegalArgumentException();

        if (this.pcStateManager == null) throw new IllegalStateException();

        for (int i = 0; i < fieldIndices.length; i++)
        {
            pcCopyField((ReportRole) pc, fieldIndices[i]);
        }
    }

    public Object pcGetGenericContext()
    {
        if (pcStateManager == null) return null;

        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId()
    {
        if (pcStateManager == null) return null;

        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted()
    {
        if (pcStateManager == null) return false;

        return pcStateManager.isDeleted();
    }

    public boolean pcIsDirty()
    {
        if (pcStateManager == null) return false;

        // Lets the redefinition helper run its dirty check before the state manager reports
        // whether anything changed.
        RedefinitionHelper.dirtyCheck(pcStateManager);

        return pcStateManager.isDirty();
    }

    public boolean pcIsNew()
    {
        if (pcStateManager == null) return false;

        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent()
    {
        if (pcStateManager == null) return false;

        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional()
    {
        if (pcStateManager == null) return false;

        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing()
    {
        if (pcStateManager == null) return false;

        return pcStateManager.serializing();
    }

    public void pcDirty(String pcFieldName)
    {
        if (pcStateManager == null) return;

        pcStateManager.dirty(pcFieldName);
    }

    public StateManager pcGetStateManager()
    {
        return pcStateManager;
    }

    public Object pcGetVersion()
    {
        if (pcStateManager == null) return null;

        return pcStateManager.getVersion();
    }

    // Transient, so plain Java serialization never carries it; writeExternal writes an explicit
    // slot for it instead.
    protected transient StateManager pcStateManager;

    public synchronized void pcReplaceStateManager(final StateManager sm)
            throws SecurityException
    {
        // An existing manager decides which manager takes over by returning it from
        // replaceStateManager; only an unmanaged instance adopts sm directly.
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    public void pcCopyKeyFieldsToObjectId(final FieldSupplier fm, final Object oid)
    {
        // The oid must be an ObjectId wrapping a ReportRoleId; the key values are read from the
        // field supplier at indexes 1 and 2.
        final ReportRoleId o = (ReportRoleId) ((ObjectId) oid).getId();

        o.setReportTemplateId((Integer) fm.fetchObjectField(1 + pcInheritedFieldCount));
        o.setRoleId((Integer) fm.fetchObjectField(2 + pcInheritedFieldCount));
    }

    public void pcCopyKeyFieldsToObjectId(final Object oid)
    {
        final ReportRoleId o = (ReportRoleId) ((ObjectId) oid).getId();

        o.setReportTemplateId(pcgetReportTemplateId());
        o.setRoleId(pcgetRoleId());
    }

    // Reverse direction: the key values in the id are handed to the consumer at the same indexes 1
    // and 2.
    public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fm, final Object oid)
    {
        ReportRoleId o = (ReportRoleId) ((ObjectId) oid).getId();

        fm.storeObjectField(1 + pcInheritedFieldCount, o.getReportTemplateId());
        fm.storeObjectField(2 + pcInheritedFieldCount, o.getRoleId());
    }

    // Writes the key straight into this instance's fields without notifying a state manager;
    // pcNewInstance relies on this.
    public void pcCopyKeyFieldsFromObjectId(final Object oid)
    {
        final ReportRoleId o = (ReportRoleId) ((ObjectId) oid).getId();

        pcsetReportTemplateId(o.getReportTemplateId());
        pcsetRoleId(o.getRoleId());
    }

    // Building an id from another object is not supported here; this overload always throws.
    public Object pcNewObjectIdInstance(final Object oid)
    {
        throw new IllegalArgumentException("The id type \"class net.talvomex.rssp.entity.report.ReportRole$ReportRoleId\" specfied by persistent type \"class net.talvomex.rssp.entity.report.ReportRole\"   ");
    }

    // Creates an ObjectId for this class around an empty ReportRoleId, caching the Class object in
    // reportRoleClass on first use.
    public Object pcNewObjectIdInstance()
    {
        return new ObjectId(reportRoleClass != null ? reportRoleClass : (reportRoleClass = ReportRole.loadClass("net.talvomex.rssp.entity.report.ReportRole")), new ReportRoleId());
    }

    protected ReportTemplate pcgetReportTemplate()
    {
        return this.reportTemplate;
    }

    protected void pcsetReportTemplate(ReportTemplate param)
    {
        this.reportTemplate = param;
    }

    protected Integer pcgetReportTemplateId()
    {
        return this.reportTemplateId;
    }

    protected void pcsetReportTemplateId(Integer param)
    {
        this.reportTemplateId = param;
    }

    protected Integer pcgetRoleId()
    {
        return this.roleId;
    }

    protected void pcsetRoleId(Integer param)
    {
        this.roleId = param;
    }

    // Order here defines the field indexes used by every switch above and must stay in step with
    // pcFieldTypes, pcFieldFlags and pcGetManagedFieldCount.
    private static final String[] pcFieldNames = { "reportTemplate", "reportTemplateId", "roleId" };
    // Static initializers run in textual order, so these arrays are built before the static block
    // below hands them to PCRegistry.
    private static final Class[] pcFieldTypes = { (ReportRole.reportTemplateClass != null ? ReportRole.reportTemplateClass : (ReportRole.reportTemplateClass = loadClass("net.talvomex.rssp.entity.report.ReportTemplate"))), (ReportRole.integerClass != null ? ReportRole.integerClass : (ReportRole.integerClass = loadClass("java.lang.Integer"))), (ReportRole.integerClass != null ? ReportRole.integerClass : (ReportRole.integerClass = loadClass("java.lang.Integer"))) };
    private static final byte[] pcFieldFlags = { 26, 26, 26 };
    private static final Class pcPCSuperclass = null;

    static Class reportTemplateClass;
    static Class integerClass;
    static Class reportRoleClass;

    // Transient marker for detachment, read by pcIsDetached and written explicitly by
    // writeExternal.
    private transient Object pcDetachedState;

    // Returns a three-way answer: a managed instance asks its state manager, and an unmanaged one
    // is detached only when it holds a detached state other than DESERIALIZED.
    public Boolean pcIsDetached()
    {
        if (pcStateManager != null)
        {
            if (pcStateManager.isDetached()) return Boolean.TRUE;

            return Boolean.FALSE;
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) return Boolean.TRUE;

        // pcisDetachedStateDefinitive returns false, so an unmanaged instance with no usable
        // detached state yields null, meaning unknown, rather than FALSE.
        if (!pcisDetachedStateDefinitive()) return null;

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

    public void pcSetDetachedState(Object o)
    {
        pcDetachedState = o;
    }

    static
    {
        // Runs once at class initialization and registers names, types, flags, a null superclass,
        // the alias "ReportRole" and a prototype instance with the registry.
        PCRegistry.register(reportRoleClass != null ? reportRoleClass : (reportRoleClass = loadClass("net.talvomex.rssp.entity.report.ReportRole")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ReportRole", new ReportRole());
    }

    // Reads values in exactly the order writeExternal writes them: unmanaged data, detached state,
    // state manager slot, then the three fields by index.
    public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
    {
        pcReadUnmanaged(oi);

        pcSetDetachedState(oi.readObject());

        // The slot written for an unmanaged instance is null, so a deserialized copy is attached
        // to whatever manager was serialized, or none.
        pcReplaceStateManager((StateManager) oi.readObject());

        pcsetReportTemplate((ReportTemplate) oi.readObject());
        pcsetReportTemplateId((Integer) oi.readObject());
        pcsetRoleId((Integer) oi.readObject());
    }

    protected void pcReadUnmanaged(final ObjectInput oi) throws IOException, ClassNotFoundException
    {
    }

    public void writeExternal(ObjectOutput oo) throws IOException
    {
        pcWriteUnmanaged(oo);

        // A managed instance lets its state manager write the stream first; when writeDetached
        // returns true the method returns without writing the fields, and when it returns false
        // the fields follow.
        if (pcStateManager != null)
        {
            if (!pcStateManager.writeDetached(oo))
            {
            }
            else return;
        }
        else
        {
            oo.writeObject(pcGetDetachedState());
            // Placeholder for the state manager slot, keeping the layout readExternal expects.
            oo.writeObject(null);
        }

        oo.writeObject(pcgetReportTemplate());
        oo.writeObject(pcgetReportTemplateId());
        oo.writeObject(pcgetRoleId());
    }

    protected void pcWriteUnmanaged(final ObjectOutput oo) throws IOException
    {
    }

    public Object clone() throws CloneNotSupportedException {
        final ReportRole copy = (ReportRole) super.clone();
        // Object.clone copies every field, including the detached state; only the state manager
        // link is dropped so the copy starts unmanaged.
        copy.pcStateManager = null;
        return copy;
    }
}
