/*
 * Persists a scheduled report as a JPA entity that ties a report template and its settings to a
 * Quartz job. The job's trigger supplies the start time, editability and status shown in a
 * five-column table row. The public property getters and setters go through OpenJPA's state
 * manager when one is attached, calling accessingField or settingObjectField with a field index.
 * The pc-prefixed accessors touch the raw fields directly. Indices 0 to 4 follow the order of
 * pcFieldNames (id, job, reportSettings, reportTemplate, scheduledBy), and the switches, the
 * registry entry and the externalized stream all use that same order. Setting the scheduler also
 * copies it onto the job.
 */
package net.talvomex.rssp.entity.report;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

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

import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.console.commandjob.operators.AddReportCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.BaseCommandTarget;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.commands.CommandExecution;
import net.talvomex.rssp.server.commands.QuartzJob;
import net.talvomex.rssp.server.commands.QuartzJobStatus;
import net.talvomex.rssp.server.commands.QuartzTrigger;
import net.talvomex.rssp.server.commands.ReportJobExecution;

import org.apache.log4j.Logger;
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
 * This entity represents a scheduled report.<br><br>
 * This object is merely a Quartz object wrapper, holding a scheduled
 * QuartzJob mapped to reports.
 *
 */
@Entity(name = "ReportSchedule")
@Table(name = "ReportSchedule")
@DataCache(enabled = false)
public class ReportSchedule
implements TableEntity, Serializable, QuartzBaseCommand, PersistenceCapable, Externalizable {
	/**
	 * Raw field values, read and written through the pc-prefixed accessors; the public getters
	 * first let the state manager load or track the field.
	 */
	private Integer id;
	private User scheduledBy;
	private QuartzJob job;
	private ReportSettings reportSettings;
	private ReportTemplate reportTemplate;

	/**
	 * Leaves every field null; the static registration block uses it to build a prototype, and
	 * both pcNewInstance methods use it.
	 */
	public ReportSchedule() {
	}

	/**
	 * Creates a schedule with a new job and an empty trigger in the given time zone.
	 * @param reportTemplate
	 * @param reportSettings
	 * @param timeZone
	 */
	public ReportSchedule(ReportTemplate reportTemplate, ReportSettings reportSettings, TimeZone timeZone) {
		this.reportTemplate = reportTemplate;
		this.reportSettings = reportSettings;
		// The job must exist before its trigger can be set, and it is built with a back reference
		// to this schedule.
		job = new QuartzJob(this);
		job.setTrigger(new QuartzTrigger());
		job.getTrigger().setTimeZone(timeZone);
	}

	public String getActionName() {
		return "iss.menu.object.new.report";
	}

	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="ReportScheduleID")
	public Integer getId() {
		if (pcStateManager == null) {
			return pcgetId();
		}
		// Index 0 is id in pcFieldNames; the state manager is told of the access before the raw
		// value is read.
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetId();
	}

	public void setId(Integer id) {
		if (pcStateManager == null) {
			pcsetId(id);
			return;
		}
		// Hands old and new values to the state manager so the change is tracked instead of
		// written straight into the field.
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetId(), id, 0);
	}

	@ManyToOne(
			fetch=FetchType.EAGER,
			cascade={CascadeType.MERGE, CascadeType.REFRESH}
	)
	@JoinColumn(name="ReportTemplateID", nullable=false)
	public ReportTemplate getReportTemplate() {
		if (pcStateManager == null) {
			return pcgetReportTemplate();
		}
		// Index 3 is reportTemplate in pcFieldNames.
		pcStateManager.accessingField(pcInheritedFieldCount + 3);
		return pcgetReportTemplate();
	}

	public void setReportTemplate(ReportTemplate reportTemplate) {
		if (pcStateManager == null) {
			pcsetReportTemplate(reportTemplate);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetReportTemplate(), reportTemplate, 0);
	}

	@ManyToOne (
			fetch=FetchType.EAGER,
			cascade={CascadeType.MERGE, CascadeType.REFRESH, CascadeType.PERSIST}
	)
	@JoinColumn(name="ReportSettingsID", nullable=false)
	public ReportSettings getReportSettings() {
		if (pcStateManager == null) {
			return pcgetReportSettings();
		}
		// Index 2 is reportSettings in pcFieldNames.
		pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return pcgetReportSettings();
	}

	public void setReportSettings(ReportSettings reportSettings) {
		if (pcStateManager == null) {
			pcsetReportSettings(reportSettings);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetReportSettings(), reportSettings, 0);
	}

	/**
	 * Requires a non-null job; the targets come from the job, not from this entity.
	 */
	public List<BaseCommandTarget> getCommandTargets() {
		return getJob().getTargets();
	}

	public String getCategory() {
		return "CommandJobObjectRenderer.reports";
	}

	@ManyToOne( fetch = FetchType.EAGER)
	@JoinColumn(name = "SchedulerPrincipalID" )
	public User getScheduledBy() {
		if (pcStateManager == null) {
			return pcgetScheduledBy();
		}
		// Index 4 is scheduledBy in pcFieldNames.
		pcStateManager.accessingField(pcInheritedFieldCount + 4);
		return pcgetScheduledBy();
	}

	public void setScheduledBy(User scheduledBy) {
		if (pcStateManager == null) {
			pcsetScheduledBy(scheduledBy);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 4, pcgetScheduledBy(), scheduledBy, 0);
	}

	@Transient
	public Date getStartTime() {
		// With no trigger the start time is null instead of reaching getCommandSchedule.
		if (getJob().getTrigger() != null) {
			return getCommandSchedule().getStartTime();
		}
		return null;
	}

	@Transient
	public List<? extends CommandExecution> getExecution() {
		// A new single-element list wrapping this schedule is built on every call.
		return Collections.singletonList(new ReportJobExecution(this));
	}

	@Transient
	public BaseCommandOperator getCommandOperator() {
		return new AddReportCommandOperator(getActionName(), getReportTemplate());
	}

	@Transient
	public boolean isEditable() {
		// Editable only while the trigger reports itself scheduled; a job with a trigger is
		// required.
		return getCommandSchedule().isScheduled();
	}

	@Transient
	public AclPermission getPermission() {
		return null;
	}

	public CommandProcessor getCommandProcessor(ServiceFacade s) {
		return null;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || !(o instanceof ReportSchedule)) {
			return false;
		}

		final ReportSchedule that = (ReportSchedule) o;

		// Two schedules are equal when their jobs are equal or both null; id, template, settings
		// and scheduler are not compared.
		if (getJob() != null ? !getJob().equals(that.getJob()) : that.getJob() != null) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		int result = 0;
		// Hashes the job alone to agree with equals: 31 * 0 + job.hashCode() is just the job's
		// hash, and 0 when there is no job.
		result = 31 * result + (getJob() != null ? getJob().hashCode() : 0);
		return result;
	}

	/**
	 * This schedule's id
	 * @return schedule's id
	 */
	@Transient
	public Object getUniqueIdentifier() {
		return getId();
	}

	@Transient
	public QuartzTrigger getCommandSchedule() {
		return getJob().getTrigger();
	}

	public void setCommandSchedule(QuartzTrigger trigger) {
		// Replaces only the trigger on the current job, which must already exist.
		getJob().setTrigger(trigger);
	}

	@ManyToOne( cascade={CascadeType.MERGE,CascadeType.REFRESH} )
	@JoinColumn(name="ScheduledJobID")
	public QuartzJob getJob() {
		if (pcStateManager == null) {
			return pcgetJob();
		}
		// Index 1 is job in pcFieldNames.
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetJob();
	}

	public void setJob(QuartzJob job) {
		if (pcStateManager == null) {
			pcsetJob(job);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetJob(), job, 0);
	}

	public void triggerFired() { }

	/**
	 * Renders the localized misfire text, stores it as comments on the last fired record when
	 * there is one, then logs the trigger name; the job and its trigger must be non-null.
	 */
	public void triggerMisfired() {
		String message = new LocalizedMessage(
				ReportSchedule.class,  "triggerMisfired.message").safeRenderMessage();
		if (getJob().getTrigger().getLastFiredRecord() != null){
			getJob().getTrigger().getLastFiredRecord().setComments(message);
		}
		Logger.getLogger(ReportSchedule.class).error(
				"Job failed due to trigger(" +
						getJob().getTrigger().getName()+ ") misfire.  " +
						"This can happen if the next fire time on the trigger "+
				"is older than the threshold.");
	}

	public void cancel() { }

	public Object getValue(int column) {
		switch (column) {
			// Columns 0 to 4 match getColumnCount; column 1 yields this schedule itself when a
			// trigger exists, and any other index falls through to the empty string.
			case 0: return getReportSettings().getReportName();
			case 1: return (getJob().getTrigger() == null ? null
					: this);
			case 2: return getReportTemplate();
			case 3: return (getScheduledBy() == null ? null : getScheduledBy());
			// Status is looked up only with a trigger present, since getStatus reads the trigger
			// state.
			case 4: return (getJob().getTrigger() == null ?
					null : ActionJobConstants.getStatusName(getStatus()));
		}
		return "";
	}
	@Transient
	public int getStatus() {
		// The trigger state must be non-null; matching ignores case, so WAITING and waiting map
		// alike.
		String triggerState = getCommandSchedule().getTriggerState();
		if (triggerState.equalsIgnoreCase("error")) {
			return ActionJobConstants.STATUS_FAILED;
		} else if (triggerState.equalsIgnoreCase("waiting")) {
			// A waiting trigger whose last run is still IN_PROGRESS reports processing; waiting
			// with no fired record, or with a finished one, yields pending.
			if (getCommandSchedule().getLastFiredRecord() != null) {
				QuartzJobStatus lastJobStatus = getCommandSchedule().getLastFiredRecord().getStatus();
				if (lastJobStatus == QuartzJobStatus.IN_PROGRESS) {
					return ActionJobConstants.STATUS_PROCESSING;
				}
			}
			return ActionJobConstants.STATUS_PENDING;
		} else if (triggerState.equalsIgnoreCase("complete")) {
			return ActionJobConstants.STATUS_COMPLETED;
		} else if (triggerState.equalsIgnoreCase("cancelled")) {
			return ActionJobConstants.STATUS_CANCELLED;
		} else {
			// Any state not listed above maps to unknown.
			return ActionJobConstants.STATUS_UNKNOWN;
		}
	}

	public int getCommandId() {
		return CommandConstants.REPORT;
	}

	@Transient
	public Object getCommandObject() {
		// Reads the raw field without the state manager, unlike getReportTemplate.
		return reportTemplate;
	}

	public void setValue(int column, Object value) {
	}

	public int getColumnCount() {
		// Must stay in step with the cases in getValue.
		return 5;
	}



	//enhancer generated code below
	static Class class$java$lang$Integer;
	static Class class$net$iss$rssp$server$commands$QuartzJob;
	static Class class$net$iss$rssp$entity$report$ReportSettings;
	static Class class$net$iss$rssp$entity$report$ReportTemplate;
	static Class class$net$iss$rssp$entity$dash$User;
	static Class class$net$iss$rssp$entity$report$ReportSchedule;

	/**
	 * Never assigned, so it stays 0 and each absolute index equals the local one; the switches
	 * still subtract it before matching.
	 */
	private static int pcInheritedFieldCount;
	/**
	 * This order fixes each field's index and must match pcFieldTypes, pcFieldFlags and every
	 * switch below.
	 */
	private static String[] pcFieldNames = new String[] {
		"id", "job", "reportSettings", "reportTemplate", "scheduledBy"
	};
	/**
	 * Each entry resolves its class on first use and caches it in the matching static Class field.
	 */
	private static Class[] pcFieldTypes = new Class[] {
		((class$java$lang$Integer != null) ? class$java$lang$Integer
				: (class$java$lang$Integer = pcClassForName("java.lang.Integer"))),
		((class$net$iss$rssp$server$commands$QuartzJob != null) ? class$net$iss$rssp$server$commands$QuartzJob
				: (class$net$iss$rssp$server$commands$QuartzJob = pcClassForName("net.talvomex.rssp.server.commands.QuartzJob"))),
		((class$net$iss$rssp$entity$report$ReportSettings != null) ? class$net$iss$rssp$entity$report$ReportSettings
				: (class$net$iss$rssp$entity$report$ReportSettings = pcClassForName("net.talvomex.rssp.entity.report.ReportSettings"))),
		((class$net$iss$rssp$entity$report$ReportTemplate != null) ? class$net$iss$rssp$entity$report$ReportTemplate
				: (class$net$iss$rssp$entity$report$ReportTemplate = pcClassForName("net.talvomex.rssp.entity.report.ReportTemplate"))),
		((class$net$iss$rssp$entity$dash$User != null) ? class$net$iss$rssp$entity$dash$User
				: (class$net$iss$rssp$entity$dash$User = pcClassForName("net.talvomex.rssp.entity.dash.User")))
	};
	private static byte[] pcFieldFlags = new byte[] {
		26, 26, 26, 26, 26
	};
	/**
	 * Never assigned, so null is registered as the persistent superclass.
	 */
	private static Class pcPCSuperclass;
	// enhancement contract fields
	protected transient StateManager pcStateManager;
	/**
	 * Written and read explicitly by writeExternal and readExternal; pcIsDetached treats the
	 * DESERIALIZED marker here as no evidence of detachment.
	 */
	private transient Object detachedState;

	static {
		// Registers the field metadata and a prototype instance with OpenJPA when the class loads.
		PCRegistry.register((class$net$iss$rssp$entity$report$ReportSchedule != null) ? class$net$iss$rssp$entity$report$ReportSchedule
				: (class$net$iss$rssp$entity$report$ReportSchedule = pcClassForName("net.talvomex.rssp.entity.report.ReportSchedule")), pcFieldNames,
				pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ReportSchedule", new ReportSchedule());
	}

	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked Error, so it can be called
	 * from static initializers.
	 */
	static Class pcClassForName(String typeName) {
		try {
			return Class.forName(typeName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Every field but the job ends up null, because pcsetJob ignores null.
	 */
	protected void pcClearFields() {
		pcsetId(null);
		pcsetJob(null);
		pcsetReportSettings(null);
		pcsetReportTemplate(null);
		pcsetScheduledBy(null);
	}

	/**
	 * Builds an instance bound to sm and fills id from oid, which must be an IntId.
	 */
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		ReportSchedule result = new ReportSchedule();
		if (clear) { result.pcClearFields(); }
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		ReportSchedule result = new ReportSchedule();
		if (clear) { result.pcClearFields(); }
		result.pcStateManager = sm;
		return result;
	}

	/**
	 * Five managed fields, matching pcFieldNames.
	 */
	protected static int pcGetManagedFieldCount() { return 5; }

	/**
	 * Asks the state manager for field idx's new value and stores it through the raw setter; an
	 * index below the inherited count or above 4 throws IllegalArgumentException.
	 */
	public void pcReplaceField(int idx) {
		int i = idx - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();
		}
		switch (i){
		case 0:
			pcsetId((Integer)pcStateManager.replaceObjectField(this, idx));
			return;
		case 1:
			pcsetJob((QuartzJob)pcStateManager.replaceObjectField(this, idx));
			return;
		case 2:
			pcsetReportSettings((ReportSettings)pcStateManager.replaceObjectField(this, idx));
			return;
		case 3:
			pcsetReportTemplate((ReportTemplate)pcStateManager.replaceObjectField(this, idx));
			return;
		case 4:
			pcsetScheduledBy((User)pcStateManager.replaceObjectField(this, idx));
			return;
		default: throw new IllegalArgumentException();}
	}

	/**
	 * Replaces fields in array order; an invalid index stops the loop with the earlier fields
	 * already replaced.
	 */
	public void pcReplaceFields(int[] val)
	{ for (int i = 0; i < val.length; i++)
		pcReplaceField(val[i]);
	}

	/**
	 * Hands field idx's raw value to the state manager, with the same index checks as
	 * pcReplaceField.
	 */
	public void pcProvideField(int idx)
	{ int i = idx - pcInheritedFieldCount;
	if (i < 0)
		throw new IllegalArgumentException();
	switch (i) {
	case 0: pcStateManager.providedObjectField(this, idx, pcgetId()); return;

	case 1: pcStateManager.providedObjectField(this, idx, pcgetJob()); return;

	case 2: pcStateManager.providedObjectField(this, idx, pcgetReportSettings()); return;

	case 3: pcStateManager.providedObjectField(this, idx, pcgetReportTemplate()); return;

	case 4: pcStateManager.providedObjectField(this, idx, pcgetScheduledBy()); return;

	default: throw new IllegalArgumentException();
	}
	}

	public void pcProvideFields(int[] val)
	{ for (int i = 0; i < val.length; i++)
		pcProvideField(val[i]);
	}

	/**
	 * Copies one raw field from o; the setter rules still apply, so a null job in o leaves this
	 * job unchanged.
	 */
	protected void pcCopyField(ReportSchedule o, int field)
	{ int i = field - pcInheritedFieldCount;
	if (i < 0)
		throw new IllegalArgumentException();
	switch (i) {
	case 0: pcsetId(o.pcgetId()); return;

	case 1: pcsetJob(o.pcgetJob()); return;

	case 2: pcsetReportSettings(o.pcgetReportSettings()); return;

	case 3: pcsetReportTemplate(o.pcgetReportTemplate()); return;

	case 4: pcsetScheduledBy(o.pcgetScheduledBy()); return;

	default: throw new IllegalArgumentException();
	}
	}

	/**
	 * Both objects must share one state manager, and it must be non-null; a mismatch throws
	 * IllegalArgumentException before the null check is reached.
	 */
	public void pcCopyFields(Object fromObject, int[] val)
	{ ReportSchedule o = (ReportSchedule) fromObject;
	if (o.pcStateManager != pcStateManager)
		throw new IllegalArgumentException();
	if (pcStateManager == null)
		throw new IllegalStateException();
	for (int i = 0; i < val.length; i++)
		pcCopyField(o, val[i]);
	}

	public Object pcGetGenericContext()
	{ return (pcStateManager == null) ? null : pcStateManager.getGenericContext(); }

	public Object pcFetchObjectId()
	{ return (pcStateManager == null) ? null : pcStateManager.fetchObjectId(); }

	/**
	 * These queries answer false or null when no state manager is attached, that is, for an
	 * instance not under management.
	 */
	public boolean pcIsDeleted()
	{ return (pcStateManager == null) ? false : pcStateManager.isDeleted(); }

	/**
	 * Lets RedefinitionHelper check for changes first, then reports the state manager's dirty
	 * flag.
	 */
	public boolean pcIsDirty() { if (pcStateManager == null) return false; StateManager sm = pcStateManager; RedefinitionHelper.dirtyCheck(sm); return sm.isDirty(); }

	public boolean pcIsNew()
	{ return (pcStateManager == null) ? false : pcStateManager.isNew(); }

	public boolean pcIsPersistent() { return (pcStateManager == null) ? false : pcStateManager.isPersistent(); }

	public boolean pcIsTransactional()
	{ return (pcStateManager == null) ? false : pcStateManager.isTransactional(); }

	public boolean pcSerializing()
	{ return (pcStateManager == null) ? false : pcStateManager.serializing(); }

	public void pcDirty(String fieldName)
	{ if (pcStateManager != null)
		pcStateManager.dirty(fieldName); }

	public StateManager pcGetStateManager()
	{ return pcStateManager; }

	public Object pcGetVersion()
	{ return (pcStateManager == null) ? null : pcStateManager.getVersion(); }

	/**
	 * With a manager already attached, that manager decides what replaces it; only the first
	 * assignment takes sm directly, and the lock serializes concurrent replacements.
	 */
	public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException
	{ if (pcStateManager != null) { pcStateManager = pcStateManager.replaceStateManager(sm); return; } pcStateManager = sm; }

	public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) { throw new InternalException(); }

	public void pcCopyKeyFieldsToObjectId(Object oid) { throw new InternalException(); }

	/**
	 * Object ids are IntId; the int id is boxed into field 0 through the consumer.
	 */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) { IntId o = (IntId)oid;
		fc.storeObjectField(0 + pcInheritedFieldCount, new Integer(o.getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(Object oid) { IntId o = (IntId)oid;
		pcsetId(new Integer(o.getId()));
	}

	/**
	 * o must be a String; IntId builds the id from it for this class.
	 */
	public Object pcNewObjectIdInstance(Object o) { return new IntId((class$net$iss$rssp$entity$report$ReportSchedule != null) ? class$net$iss$rssp$entity$report$ReportSchedule
			: (class$net$iss$rssp$entity$report$ReportSchedule = pcClassForName("net.talvomex.rssp.entity.report.ReportSchedule")), (String) o); }

	/**
	 * Builds the id from this class and the current id value.
	 */
	public Object pcNewObjectIdInstance() { return new IntId((class$net$iss$rssp$entity$report$ReportSchedule != null) ? class$net$iss$rssp$entity$report$ReportSchedule
			: (class$net$iss$rssp$entity$report$ReportSchedule = pcClassForName("net.talvomex.rssp.entity.report.ReportSchedule")), pcgetId()); }

	protected Integer pcgetId() {
		return id;
	}
	protected void pcsetId(Integer newid) {
		id = newid;
	}

	protected QuartzJob pcgetJob() {
		return job;
	}
	protected void pcsetJob(QuartzJob newjob) {
		// a null job never replaces the current one
		if (newjob != null) {
			job = newjob;
		}
	}

	protected ReportSettings pcgetReportSettings() {
		return reportSettings;
	}
	protected void pcsetReportSettings(ReportSettings newreportSettings) {
		reportSettings = newreportSettings;
	}

	protected ReportTemplate pcgetReportTemplate() {
		return reportTemplate;
	}
	protected void pcsetReportTemplate(ReportTemplate newreportTemplate) {
		reportTemplate = newreportTemplate;
	}

	protected User pcgetScheduledBy() {
		return scheduledBy;
	}
	protected void pcsetScheduledBy(User newscheduledBy) {
		scheduledBy = newscheduledBy;
		// keep the job's scheduler in sync
		if (newscheduledBy != null && getJob() != null) {
			// getJob goes through the state manager when one is attached; a null user or a missing
			// job skips the copy.
			getJob().setScheduledBy(newscheduledBy);
		}
	}

	/**
	 * Decides in order: the state manager's answer, then a detached state other than DESERIALIZED,
	 * then a set id; with none of these it returns null, meaning it cannot tell.
	 */
	public Boolean pcIsDetached() {
		if (pcStateManager != null) {
			if (pcStateManager.isDetached()) return Boolean.TRUE;
			return Boolean.FALSE;
		}
		if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) return Boolean.TRUE;
		if (pcgetId() != null) return Boolean.TRUE;
		if (!pcisDetachedStateDefinitive()) return null;
		return Boolean.FALSE;
	}

	/**
	 * Always false, so pcIsDetached returns null rather than FALSE when it finds no evidence.
	 */
	private boolean pcisDetachedStateDefinitive() { return false; }

	public Object pcGetDetachedState() { return detachedState; }

	public void pcSetDetachedState(Object state) { detachedState = state; }

	/**
	 * No data beyond the managed fields is serialized, so these read and write nothing.
	 */
	protected void pcReadUnmanaged(ObjectInput in) throws IOException, ClassNotFoundException {  }
	protected void pcWriteUnmanaged(ObjectOutput out) throws IOException {  }
	/**
	 * Stream layout: the state manager's own detached form, or the detached state plus a null
	 * placeholder, then the five fields in index order; readExternal reads the same sequence.
	 */
	public void writeExternal(ObjectOutput out)
	throws IOException {
		pcWriteUnmanaged(out);
		if (pcStateManager != null) { if (pcStateManager.writeDetached(out)) { return; } } else { out.writeObject(pcGetDetachedState()); out.writeObject(null); }
		out.writeObject(pcgetId());
		out.writeObject(pcgetJob());
		out.writeObject(pcgetReportSettings());
		out.writeObject(pcgetReportTemplate());
		out.writeObject(pcgetScheduledBy());
	}

	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException
	{ pcReadUnmanaged(in);
	pcSetDetachedState(in.readObject());
	// For a stream written by an unmanaged instance this is the null placeholder.
	pcReplaceStateManager((StateManager) in.readObject());
	pcsetId((Integer) in.readObject());
	// A null job in the stream keeps whatever job this instance already has.
	pcsetJob((QuartzJob) in.readObject());
	pcsetReportSettings((ReportSettings) in.readObject());
	pcsetReportTemplate((ReportTemplate) in.readObject());
	// Read last, so the scheduler is copied onto the job just restored.
	pcsetScheduledBy((User) in.readObject());
	}
}
