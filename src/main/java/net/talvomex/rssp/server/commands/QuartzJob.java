/*
 * Stores a scheduled job that points to a command by class name and id, and turns that record into
 * a Quartz JobDetail and Trigger. Each public getter and setter checks pcStateManager: when it is
 * null the raw field is used directly, and otherwise the OpenJPA StateManager is told about the
 * access by field index, so it can load or track the value. The static block registers the field
 * names, types and flags with PCRegistry. The pcReplaceField, pcProvideField and pcCopyField
 * switches use those same indexes to move values between this object and its manager.
 * Externalizable support writes the transient command first, then the detached state and the ten
 * persistent fields in a fixed order, and readExternal reads them back in that same order.
 */
package net.talvomex.rssp.server.commands;

import java.io.Externalizable;
import java.io.Serializable;
import java.text.ParseException;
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
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.BaseCommandTarget;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.dash.User;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;
import org.quartz.JobDetail;

@Entity
@Table(name = "ScheduledJob")
@DataCache(enabled = false)
public class QuartzJob implements Serializable, PersistenceCapable, Externalizable {

    /**
     * Process-wide counter read by generateJobName; it is incremented once for each new name and
     * joined to the current time in milliseconds.
     */
    private static int nextJobName = 0;

    /**
     * Fired records for this job; the getter marks the relation as lazily loaded and ordered
     * newest first.
     */
    private List<QuartzTriggerFiredRecord> history;

    private List<BaseCommandTarget> targets;

    /**
     * Package-private; filled by the database identity column, so it stays null until the row is
     * inserted.
     */
    Integer id;

    private String name;
    private String description;
    private String commandClassname;
    /**
     * Paired with commandClassname so that toBaseCommand can rebuild a command instance carrying
     * this id.
     */
    private Integer commandId;
    private User scheduledBy;
    private String category;

    /**
     * Required relation (the join column is not nullable), which is why the command constructor
     * always creates one.
     */
    private QuartzTrigger trigger;

    /**
     * No-arg constructor; pcNewInstance and the static registration both create instances through
     * it.
     */
    public QuartzJob() {
    }

    /**
     * Copies the command's class name, id, category and scheduler and leaves description null. As
     * an example, if currentTimeMillis is 5000 and the counter was 2, the name becomes "5000-3".
     */
    public QuartzJob(QuartzBaseCommand command) {
        setCommandClassname(command.getClass().getName());
        setCommandId(command.getId());
        setName(generateJobName());
        setCategory(command.getCategory());
        setScheduledBy(command.getScheduledBy());
        setTrigger(new QuartzTrigger());

    }

    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    @Column(name="ScheduledJobId")
    public Integer getId() {
        // Unmanaged objects read the field straight away. Managed ones first report absolute index
        // 5 (id in pcFieldNames) so the manager can load the value before it is read.
        if (pcStateManager == null)
            return pcgetId();
        else {
            pcStateManager.accessingField (pcInheritedFieldCount+5);
            return pcgetId();
        }
    }

    public void setId(Integer id) {
        if (pcStateManager == null)
            pcsetId(id);
        else {
            // When managed, the field is not assigned here; the manager gets the old and new
            // values and writes the new one back through pcReplaceField.
            pcStateManager.settingObjectField(this, pcInheritedFieldCount+5, pcgetId(), id, 0);
        }
    }

    public String getName() {
        if (pcStateManager == null)
            return pcgetName();
        else {
            // Index 6 is name in pcFieldNames; each accessor's index must match that array's
            // order.
            pcStateManager.accessingField (pcInheritedFieldCount+6);
            return pcgetName();
        }
    }

    public void setName(String name) {
        if (pcStateManager == null)
            pcsetName(name);
        else {
            pcStateManager.settingStringField(this, pcInheritedFieldCount+6, pcgetName(), name, 0);
        }
    }

    public String getDescription() {
        if (pcStateManager == null)
            return pcgetDescription();
        else {
            // Index 3 is description.
            pcStateManager.accessingField (pcInheritedFieldCount+3);
            return pcgetDescription();
        }
    }

    public void setDescription(String description) {
        if (pcStateManager == null)
            pcsetDescription(description);
        else {
            pcStateManager.settingStringField(this, pcInheritedFieldCount+3, pcgetDescription(), description, 0);
        }
    }

    public String getCommandClassname() {
        if (pcStateManager == null)
            return pcgetCommandClassname();
        else {
            // Index 1 is commandClassname.
            pcStateManager.accessingField (pcInheritedFieldCount+1);
            return pcgetCommandClassname();
        }
    }

    public void setCommandClassname(String commandClassname) {
        if (pcStateManager == null)
            pcsetCommandClassname(commandClassname);
        else {
            pcStateManager.settingStringField(this, pcInheritedFieldCount+1, pcgetCommandClassname(), commandClassname, 0);
        }
    }

    public Integer getCommandId() {
        if (pcStateManager == null)
            return pcgetCommandId();
        else {
            // Index 2 is commandId.
            pcStateManager.accessingField (pcInheritedFieldCount+2);
            return pcgetCommandId();
        }
    }

    public void setCommandId(Integer commandId) {
        if (pcStateManager == null)
            pcsetCommandId(commandId);
        else {
            pcStateManager.settingObjectField(this, pcInheritedFieldCount+2, pcgetCommandId(), commandId, 0);
        }
    }
    public String getCategory() {
        if (pcStateManager == null)
            return pcgetCategory();
        else {
            // Index 0 is category; with no inherited fields the offset adds nothing.
            pcStateManager.accessingField (pcInheritedFieldCount+0);
            return pcgetCategory();
        }
    }

    public void setCategory(String category) {
        if (pcStateManager == null)
            pcsetCategory(category);
        else {
            pcStateManager.settingStringField(this, pcInheritedFieldCount+0, pcgetCategory(), category, 0);
        }
    }


    public JobDetail toJobDetail() {
        // Passes no group, and uses ApplicationServerJob as the job class for every scheduled
        // command; the data map carries what that job needs to find the command and its scheduler.
        JobDetail jd = new JobDetail(getName(),
                null,
                ApplicationServerJob.class);
        jd.setDescription(getDescription());
        jd.getJobDataMap().put("spClass", getCommandClassname());
        jd.getJobDataMap().put("spJobID", getCommandId());
        jd.getJobDataMap().put("scheduledBy", getScheduledBy());
        return jd;
    }
    /**
     * Persist is not among the cascades, so persisting a job does not cascade persist to its
     * trigger through this relation; remove, merge and refresh do cascade.
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = {
            CascadeType.REMOVE,
            CascadeType.MERGE,
            CascadeType.REFRESH
    })
    @JoinColumn(name="ScheduledJobTriggerID", nullable = false)
    public QuartzTrigger getTrigger() {
        if (pcStateManager == null)
            return pcgetTrigger();
        else {
            // Index 9 is trigger.
            pcStateManager.accessingField (pcInheritedFieldCount+9);
            return pcgetTrigger();
        }
    }
    public void setTrigger(QuartzTrigger trigger) {
        if (pcStateManager == null)
            pcsetTrigger(trigger);
        else {
            pcStateManager.settingObjectField(this, pcInheritedFieldCount+9, pcgetTrigger(), trigger, 0);
        }
    }

    @Transient
    public boolean isActive() {
        // Depends on the trigger being set; a null trigger throws NullPointerException here.
        return getTrigger().isActive();
    }

    /**
     * The owning side is the job property of BaseCommandTarget, so each target must point back to
     * this job for the link to be stored.
     */
    @OneToMany(mappedBy = "job", cascade = CascadeType.ALL)
    public List<BaseCommandTarget> getTargets() {
        if (pcStateManager == null)
            return pcgetTargets();
        else {
            // Index 8 is targets.
            pcStateManager.accessingField (pcInheritedFieldCount+8);
            return pcgetTargets();
        }
    }
    protected void setTargets(List<BaseCommandTarget> targets) {
        if (pcStateManager == null)
            pcsetTargets(targets);
        else {
            pcStateManager.settingObjectField(this, pcInheritedFieldCount+8, pcgetTargets(), targets, 0);
        }
    }

    /**
     * Sets the targets and points each of them back to this job.
     */
    @Transient
    public void setTargetsAndInitJob(List<BaseCommandTarget> targets) {
        setTargets(targets);

        // Reads back through getTargets so a managed object sees the value the manager stored; a
        // null list skips the back-linking.
        if (getTargets() != null)
        for (BaseCommandTarget bct : getTargets())
            bct.setJob(this);
    }

    @OneToMany(mappedBy = "job", fetch = FetchType.LAZY)
    @OrderBy("fireTime DESC") // newest first
    public List<QuartzTriggerFiredRecord> getHistory() {
        if (pcStateManager == null)
            return pcgetHistory();
        else {
            // Index 4 is history.
            pcStateManager.accessingField (pcInheritedFieldCount+4);
            return pcgetHistory();
        }
    }
    public void setHistory(List<QuartzTriggerFiredRecord> history) {
        if (pcStateManager == null)
            pcsetHistory(history);
        else {
            pcStateManager.settingObjectField(this, pcInheritedFieldCount+4, pcgetHistory(), history, 0);
        }
    }

    @ManyToOne
    @JoinColumn(name="ScheduledByPrincipalID", nullable = false)
    public User getScheduledBy() {
        if (pcStateManager == null)
            return pcgetScheduledBy();
        else {
            // Index 7 is scheduledBy.
            pcStateManager.accessingField (pcInheritedFieldCount+7);
            return pcgetScheduledBy();
        }
    }

    public void setScheduledBy(User scheduledBy) {
        if (pcStateManager == null)
            pcsetScheduledBy(scheduledBy);
        else {
            pcStateManager.settingObjectField(this, pcInheritedFieldCount+7, pcgetScheduledBy(), scheduledBy, 0);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so subclasses of QuartzJob can compare equal.
        if (o == null || !(o instanceof QuartzJob)) return false;

        QuartzJob that = (QuartzJob) o;

        // Only command class name, command id and job name decide equality; id, trigger, targets
        // and history are ignored, and null matches null.
        if (getCommandClassname() != null ? !getCommandClassname().equals(that.getCommandClassname()) : that.getCommandClassname() != null)
            return false;
        if (getCommandId() != null ? !getCommandId().equals(that.getCommandId()) : that.getCommandId() != null)
            return false;
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, in the 31-multiplier form, so equal jobs hash
        // alike.
        int result = getName() != null ? getName().hashCode() : 0;
        result = 31 * result + (getCommandClassname() != null ? getCommandClassname().hashCode() : 0);
        result = 31 * result + (getCommandId() != null ? getCommandId().hashCode() : 0);
        return result;
    }

    private synchronized String generateJobName() {
        return String.valueOf(System.currentTimeMillis()+"-"+(++nextJobName));
    }

    /**
     * Creates the command by reflection through its public no-arg constructor and sets only its
     * id. A class that is not a BaseCommand fails with ClassCastException, and the three checked
     * failures are wrapped as IllegalStateException.
     */
    protected BaseCommand toBaseCommand() {
        try {
            final Class<?> cls = Class.forName(getCommandClassname());
            BaseCommand baseCommand = (BaseCommand)cls.newInstance();
            baseCommand.setId(getCommandId());
            return baseCommand;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Not one of the ten persistent fields, but still serialized by pcWriteUnmanaged and
     * pcReadUnmanaged.
     */
    private QuartzBaseCommand command;

    @Transient
    public QuartzBaseCommand getCommand() {
        return command;
    }

    @Transient
    public void setCommand(QuartzBaseCommand command) {
        // Sets the back-link on the command before keeping it; a null argument throws
        // NullPointerException.
        command.setJob(this);
        this.command = command;
    }

    public org.quartz.Trigger toTrigger() throws ParseException {
        // The trigger builds the Quartz trigger from this job, so the job's name and fields must
        // already be set.
        return getTrigger().toTrigger(this);
    }

    public void cancel() {
        getTrigger().cancel();
    }

    /**
     * Transient holder for the state OpenJPA attaches on detach; pcIsDetached and writeExternal
     * read it.
     */
    private transient Object pcDetachedState;

    public Object pcGetDetachedState ()
    {
        return pcDetachedState;
    }

    public void pcSetDetachedState (Object state)
    {
        pcDetachedState = state;
    }

    /**
     * Builds an instance bound to sm and copies the key from the IntId oid into id; clear nulls
     * all ten fields first.
     */
    public PersistenceCapable pcNewInstance (StateManager sm, Object oid, boolean clear)
    {
        QuartzJob result = new QuartzJob ();
        if (clear) {
            result.pcClearFields ();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId (oid);
        return result;
    }

    public PersistenceCapable pcNewInstance (StateManager sm, boolean clear)
    {
        QuartzJob result = new QuartzJob ();
        if (clear) {
            result.pcClearFields ();
        }
        result.pcStateManager = sm;
        return result;
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        // Reports which version of the PersistenceCapable contract these methods follow.
        return 2;
    }

    /**
     * Class objects cached on first use by the lazy lookups in pcFieldTypes and
     * pcNewObjectIdInstance.
     */
    static java.lang.Class stringClass;
    static java.lang.Class integerClass;
    static java.lang.Class listClass;
    static java.lang.Class userClass;
    static java.lang.Class quartzTriggerClass;
    static java.lang.Class quartzJobClass;
    /**
     * No persistent superclass, so absolute and local field indexes are the same.
     */
    private static int pcInheritedFieldCount = 0;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can run
     * inside static initializers.
     */
    static java.lang.Class loadClass(String name) {
        try {
            return java.lang.Class.forName(name);
        }
        catch (ClassNotFoundException  e) {
            throw new NoClassDefFoundError(e.getMessage());
        } // end of try-catch
    }

    /**
     * Alphabetical. Each position is the field index used by the accessors, the switches and
     * readExternal and writeExternal, so adding a field means updating all of them and
     * pcGetManagedFieldCount.
     */
    private static String[] pcFieldNames = new String [] {"category", "commandClassname", "commandId", "description", "history", "id", "name", "scheduledBy", "targets", "trigger"
    };
    /**
     * Declared type of each field, in the same order as pcFieldNames.
     */
    private static Class[] pcFieldTypes = new Class [] {((QuartzJob.stringClass != null)?QuartzJob.stringClass:(QuartzJob.stringClass = QuartzJob.loadClass ("java.lang.String"))), ((QuartzJob.stringClass != null)?QuartzJob.stringClass:(QuartzJob.stringClass = QuartzJob.loadClass ("java.lang.String"))), ((QuartzJob.integerClass != null)?QuartzJob.integerClass:(QuartzJob.integerClass = QuartzJob.loadClass ("java.lang.Integer"))), ((QuartzJob.stringClass != null)?QuartzJob.stringClass:(QuartzJob.stringClass = QuartzJob.loadClass ("java.lang.String"))), ((QuartzJob.listClass != null)?QuartzJob.listClass:(QuartzJob.listClass = QuartzJob.loadClass ("java.util.List"))), ((QuartzJob.integerClass != null)?QuartzJob.integerClass:(QuartzJob.integerClass = QuartzJob.loadClass ("java.lang.Integer"))), ((QuartzJob.stringClass != null)?QuartzJob.stringClass:(QuartzJob.stringClass = QuartzJob.loadClass ("java.lang.String"))), ((QuartzJob.userClass != null)?QuartzJob.userClass:(QuartzJob.userClass = QuartzJob.loadClass ("net.talvomex.rssp.entity.dash.User"))), ((QuartzJob.listClass != null)?QuartzJob.listClass:(QuartzJob.listClass = QuartzJob.loadClass ("java.util.List"))), ((QuartzJob.quartzTriggerClass != null)?QuartzJob.quartzTriggerClass:(QuartzJob.quartzTriggerClass = QuartzJob.loadClass ("net.talvomex.rssp.server.commands.QuartzTrigger")))
    };
    /**
     * One flag byte per field, in the same order as pcFieldNames.
     */
    private static byte[] pcFieldFlags = new byte[] {26, 26, 26, 26, 05, 26, 26, 26, 05, 26
    };
    private static Class pcPCSuperclass = null;

    static {
        // Registers metadata and a prototype instance when the class loads, before any instance is
        // managed.
        QuartzJob.quartzJobClass = QuartzJob.loadClass("net.talvomex.rssp.server.commands.QuartzJob");
        PCRegistry.register(QuartzJob.quartzJobClass, pcFieldNames, pcFieldTypes, pcFieldFlags, QuartzJob.pcPCSuperclass, "QuartzJob", new QuartzJob ());
    }

    /**
     * Uses the raw setters, so clearing does not notify any state manager.
     */
    protected void pcClearFields ()
    {
        pcsetCategory(null);
        pcsetCommandClassname(null);
        pcsetCommandId(null);
        pcsetDescription(null);
        pcsetHistory(null);
        pcsetId(null);
        pcsetName(null);
        pcsetScheduledBy(null);
        pcsetTargets(null);
        pcsetTrigger(null);
    }


    protected static int pcGetManagedFieldCount ()
    {
        // Must equal the length of pcFieldNames.
        return 10;
    }

    /**
     * Transient; null means the object is new or unmanaged, and every accessor branches on it.
     */
    protected transient StateManager pcStateManager;

    public void pcReplaceField (int field)
    {
        // Converts the absolute index to a local one; a negative value would be an inherited
        // field, and there are none.
        int idx = field - pcInheritedFieldCount;
        if (idx < 0) {
            throw new IllegalArgumentException ();
        }
        switch (idx) {
            case 0:
                // Asks the manager for the value and stores it with the raw setter, skipping the
                // public setter's interception.
                pcsetCategory (pcStateManager.replaceStringField (this, field));
                break;
            case 1:
                pcsetCommandClassname (pcStateManager.replaceStringField (this, field));
                break;
            case 2:
                pcsetCommandId ((Integer) pcStateManager.replaceObjectField (this, field));
                break;
            case 3:
                pcsetDescription (pcStateManager.replaceStringField (this, field));
                break;
            case 4:
                pcsetHistory ((List) pcStateManager.replaceObjectField (this, field));
                break;
            case 5:
                pcsetId ((Integer) pcStateManager.replaceObjectField (this, field));
                break;
            case 6:
                pcsetName (pcStateManager.replaceStringField (this, field));
                break;
            case 7:
                pcsetScheduledBy ((User) pcStateManager.replaceObjectField (this, field));
                break;
            case 8:
                pcsetTargets ((List) pcStateManager.replaceObjectField (this, field));
                break;
            case 9:
                pcsetTrigger ((QuartzTrigger) pcStateManager.replaceObjectField (this, field));
                break;
            default:
                throw new IllegalArgumentException ();
        }
    }


    /**
     * Applies pcReplaceField to each index in array order.
     */
    public void pcReplaceFields (int [] fields)
    {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField (fields[i]);
        }
    }


    /**
     * Works the opposite way to pcReplaceField, giving the manager each raw current value by
     * index.
     */
    public void pcProvideField (int field)
    {
        int idx = field - pcInheritedFieldCount;
        if (idx < 0) {
            throw new IllegalArgumentException ();
        }
        switch (idx) {
            case 0:
                pcStateManager.providedStringField (this, field, pcgetCategory ());
                break;
            case 1:
                pcStateManager.providedStringField (this, field, pcgetCommandClassname ());
                break;
            case 2:
                pcStateManager.providedObjectField (this, field, pcgetCommandId ());
                break;
            case 3:
                pcStateManager.providedStringField (this, field, pcgetDescription ());
                break;
            case 4:
                pcStateManager.providedObjectField (this, field, pcgetHistory ());
                break;
            case 5:
                pcStateManager.providedObjectField (this, field, pcgetId ());
                break;
            case 6:
                pcStateManager.providedStringField (this, field, pcgetName ());
                break;
            case 7:
                pcStateManager.providedObjectField (this, field, pcgetScheduledBy ());
                break;
            case 8:
                pcStateManager.providedObjectField (this, field, pcgetTargets ());
                break;
            case 9:
                pcStateManager.providedObjectField (this, field, pcgetTrigger ());
                break;
            default:
                throw new IllegalArgumentException ();
        }
    }


    public void pcProvideFields (int [] fields)
    {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField (fields[i]);
        }
    }


    /**
     * Copies one raw field from copy into this object by local index, without manager callbacks.
     */
    protected void pcCopyField (QuartzJob copy, int field)
    {
        int idx = field - pcInheritedFieldCount;
        if (idx < 0) {
            throw new IllegalArgumentException ();
        }
        switch (idx) {
            case 0:
                pcsetCategory (copy.pcgetCategory ());
                break;
            case 1:
                pcsetCommandClassname (copy.pcgetCommandClassname ());
                break;
            case 2:
                pcsetCommandId (copy.pcgetCommandId ());
                break;
            case 3:
                pcsetDescription (copy.pcgetDescription ());
                break;
            case 4:
                pcsetHistory (copy.pcgetHistory ());
                break;
            case 5:
                pcsetId (copy.pcgetId ());
                break;
            case 6:
                pcsetName (copy.pcgetName ());
                break;
            case 7:
                pcsetScheduledBy (copy.pcgetScheduledBy ());
                break;
            case 8:
                pcsetTargets (copy.pcgetTargets ());
                break;
            case 9:
                pcsetTrigger (copy.pcgetTrigger ());
                break;
            default:
                throw new IllegalArgumentException ();
        }
    }


    public void pcCopyFields (Object fromObject, int [] fields)
    {
        QuartzJob copy = (QuartzJob) fromObject;
        // Both objects must share the same manager, and it must be non-null; otherwise the copy is
        // refused before any field changes.
        if (copy.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException ();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException ();
        }
        for (int i = 0; i < fields.length; i++) {
            pcCopyField (copy, fields[i]);
        }
    }


    public java.lang.Object pcGetGenericContext ()
    {
        if (pcStateManager == null) {
            // The methods below answer from the manager, returning null or false when unmanaged.
            return null;
        }
        return pcStateManager.getGenericContext ();
    }


    public java.lang.Object pcFetchObjectId ()
    {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.fetchObjectId ();
    }


    public boolean pcIsDeleted ()
    {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isDeleted ();
    }


    public boolean pcIsDirty ()
    {
        if (pcStateManager == null) {
            return false;
        }
        StateManager sm = pcStateManager;
        // Lets OpenJPA run its dirty check on the manager first, so sm.isDirty reflects the latest
        // changes.
        RedefinitionHelper.dirtyCheck (sm);
        return sm.isDirty ();
    }


    public boolean pcIsNew ()
    {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isNew ();
    }


    public boolean pcIsPersistent ()
    {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isPersistent ();
    }


    public boolean pcIsTransactional ()
    {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isTransactional ();
    }


    public boolean pcSerializing ()
    {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.serializing ();
    }


    public void pcDirty (java.lang.String fieldName)
    {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty (fieldName);
    }


    public org.apache.openjpa.enhance.StateManager pcGetStateManager ()
    {
        return pcStateManager;
    }


    public java.lang.Object pcGetVersion ()
    {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getVersion ();
    }


    /**
     * When a manager already exists, it is asked to replace itself and its return value is kept;
     * otherwise sm is simply set.
     */
    public synchronized void pcReplaceStateManager (org.apache.openjpa.enhance.StateManager sm)
            throws java.lang.SecurityException
    {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager (sm);
        }
        else {
            pcStateManager = sm;
        }
    }


    public void pcCopyKeyFieldsToObjectId (org.apache.openjpa.enhance.FieldSupplier fs,
                                           java.lang.Object _oid)
    {
        // Copying key fields into an object id is not supported; ids come from
        // pcNewObjectIdInstance.
        throw new InternalException ();
    }


    public void pcCopyKeyFieldsToObjectId (java.lang.Object _oid)
    {
        throw new InternalException ();
    }


    public void pcCopyKeyFieldsFromObjectId (org.apache.openjpa.enhance.FieldConsumer fc,
                                             java.lang.Object _oid)
    {
        // The oid must be an IntId; its int value goes to field 5, which is id.
        IntId o = (IntId) _oid;
        fc.storeObjectField (5 + pcInheritedFieldCount, Integer.valueOf (o.getId ()));
    }


    public void pcCopyKeyFieldsFromObjectId (java.lang.Object _oid)
    {
        IntId o = (IntId) _oid;
        // Direct variant: unwraps the IntId into id with the raw setter.
        pcsetId (Integer.valueOf (o.getId ()));
    }


    public java.lang.Object pcNewObjectIdInstance (java.lang.Object o)
    {
        // Builds the IntId for this class from the id's string form.
        return new IntId ((QuartzJob.quartzJobClass != null) ? QuartzJob.quartzJobClass : (QuartzJob.quartzJobClass = QuartzJob.loadClass ("net.talvomex.rssp.server.commands.QuartzJob")), (String) o);
    }


    public java.lang.Object pcNewObjectIdInstance ()
    {
        // Builds the IntId from the current raw id.
        return new IntId ((QuartzJob.quartzJobClass != null) ? QuartzJob.quartzJobClass : (QuartzJob.quartzJobClass = QuartzJob.loadClass ("net.talvomex.rssp.server.commands.QuartzJob")), pcgetId ());
    }

    /**
     * Raw accessors from here on touch only the field; callbacks and serialization use them so
     * they never call back into the manager.
     */
    protected java.lang.String pcgetCategory ()
    {
        return category;
    }


    protected void pcsetCategory (java.lang.String _category)
    {
        this.category = _category;
    }


    protected java.lang.String pcgetCommandClassname ()
    {
        return commandClassname;
    }


    protected void pcsetCommandClassname (java.lang.String _commandClassname)
    {
        this.commandClassname = _commandClassname;
    }


    protected java.lang.Integer pcgetCommandId ()
    {
        return commandId;
    }


    protected void pcsetCommandId (java.lang.Integer _commandId)
    {
        this.commandId = _commandId;
    }


    protected java.lang.String pcgetDescription ()
    {
        return description;
    }


    protected void pcsetDescription (java.lang.String _description)
    {
        this.description = _description;
    }


    protected java.util.List pcgetHistory ()
    {
        return history;
    }


    protected void pcsetHistory (java.util.List _history)
    {
        this.history = _history;
    }


    protected java.lang.Integer pcgetId ()
    {
        return id;
    }


    protected void pcsetId (java.lang.Integer _id)
    {
        this.id = _id;
    }


    protected java.lang.String pcgetName ()
    {
        return name;
    }


    protected void pcsetName (java.lang.String _name)
    {
        this.name = _name;
    }


    protected net.talvomex.rssp.entity.dash.User pcgetScheduledBy ()
    {
        return scheduledBy;
    }


    protected void pcsetScheduledBy (net.talvomex.rssp.entity.dash.User _scheduledBy)
    {
        this.scheduledBy = _scheduledBy;
    }


    protected java.util.List pcgetTargets ()
    {
        return targets;
    }


    protected void pcsetTargets (java.util.List _targets)
    {
        this.targets = _targets;
    }


    protected net.talvomex.rssp.server.commands.QuartzTrigger pcgetTrigger ()
    {
        return trigger;
    }


    protected void pcsetTrigger (net.talvomex.rssp.server.commands.QuartzTrigger _trigger)
    {
        this.trigger = _trigger;
    }


    public java.lang.Boolean pcIsDetached ()
    {
        // The decision runs in order: a manager answers directly; otherwise a detached-state
        // object other than the DESERIALIZED marker means detached.
        if (pcStateManager != null) {
            if (pcStateManager.isDetached ()) {
                return Boolean.TRUE;
            }
            else {
                return Boolean.FALSE;
            }
        }
        if ((pcGetDetachedState () != null) && (pcGetDetachedState () != PersistenceCapable.DESERIALIZED)) {
            return Boolean.TRUE;
        }
        // A non-null id is taken as a sign the object was persisted before.
        if (pcgetId () != null) {
            return Boolean.TRUE;
        }
        // Always false here, so an unmanaged object without detached state or id, such as a fresh
        // new QuartzJob(), gets null, meaning unknown.
        if (pcisDetachedStateDefinitive ()) {
            return Boolean.FALSE;
        }
        return null;
    }


    private boolean pcisDetachedStateDefinitive ()
    {
        return false;
    }


    public void readExternal (java.io.ObjectInput in)
            throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // Reads in the same order writeExternal writes: command, detached state, state manager,
        // then fields 0 to 9.
        pcReadUnmanaged (in);
        pcSetDetachedState (in.readObject ());
        pcReplaceStateManager ((org.apache.openjpa.enhance.StateManager) in.readObject ());
        pcsetCategory ((String) in.readObject ());
        pcsetCommandClassname ((String) in.readObject ());
        pcsetCommandId ((Integer) in.readObject ());
        pcsetDescription ((String) in.readObject ());
        pcsetHistory ((List) in.readObject ());
        // Right after the history list (field 4) is set, the manager is told, so it can handle
        // that deserialized field.
        if (pcStateManager != null) {
            pcStateManager.proxyDetachedDeserialized (4);
        }
        pcsetId ((Integer) in.readObject ());
        pcsetName ((String) in.readObject ());
        pcsetScheduledBy ((User) in.readObject ());
        pcsetTargets ((List) in.readObject ());
        // The same step for the targets list, field 8.
        if (pcStateManager != null) {
            pcStateManager.proxyDetachedDeserialized (8);
        }
        pcsetTrigger ((QuartzTrigger) in.readObject ());
    }


    /**
     * Restores the transient command written first by pcWriteUnmanaged.
     */
    protected void pcReadUnmanaged (java.io.ObjectInput in)
            throws java.io.IOException, java.lang.ClassNotFoundException
    {
        command = (net.talvomex.rssp.entity.QuartzBaseCommand) in.readObject ();
    }


    public void writeExternal (java.io.ObjectOutput out)
            throws java.io.IOException
    {
        // The unmanaged command always comes first, whatever path follows.
        pcWriteUnmanaged (out);
        if (pcStateManager != null) {
            // When the manager writes the detached form itself it returns true, and nothing more
            // is written here.
            if (pcStateManager.writeDetached (out)) {
                return;
            }
        }
        else {
            // Unmanaged objects write the detached state and a null manager, matching the two
            // slots readExternal reads before the fields.
            out.writeObject (pcGetDetachedState ());
            out.writeObject (null);
        }
        // Fields in pcFieldNames order; readExternal depends on this exact order.
        out.writeObject (pcgetCategory ());
        out.writeObject (pcgetCommandClassname ());
        out.writeObject (pcgetCommandId ());
        out.writeObject (pcgetDescription ());
        out.writeObject (pcgetHistory ());
        out.writeObject (pcgetId ());
        out.writeObject (pcgetName ());
        out.writeObject (pcgetScheduledBy ());
        out.writeObject (pcgetTargets ());
        out.writeObject (pcgetTrigger ());
    }


    protected void pcWriteUnmanaged (java.io.ObjectOutput out)
            throws java.io.IOException
    {
        // Serializes the transient command so it survives the round trip.
        out.writeObject (command);
    }

}
