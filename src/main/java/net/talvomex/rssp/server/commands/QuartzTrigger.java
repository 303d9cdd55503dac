/*
 * Stores the schedule of a job as a JPA entity and turns it into a Quartz Trigger when asked. Each
 * persistent property goes through a public accessor: with no OpenJPA StateManager attached it
 * reads or writes the field directly through the protected pcget/pcset pair, and otherwise it
 * first reports the access or change to the manager by field index. The transient
 * deployImmediately flag is driven by two raw setters: clearing the start time makes the trigger
 * immediate, and setting a cron expression makes it not immediate. createTrigger uses that flag
 * and the cron expression to choose between a SimpleTrigger and a CronTrigger, and initNextFire
 * and updateNextFire use that trigger's first fire time to fill the next-fire record. The
 * remaining pc* members carry out the PersistenceCapable and Externalizable contracts, handling
 * fields in one fixed index order.
 */
package net.talvomex.rssp.server.commands;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;
import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * A QuartzTrigger captures the idea of a repeating job
 * running at a given time
 */
@Entity
@Table(name="ScheduledJobTrigger")
@DataCache(enabled =false)
public class QuartzTrigger implements Serializable, Cloneable, PersistenceCapable, Externalizable {


    private Integer id;
    private String name;
    private String description;
    private Integer priority;

    /**
     * Trigger states are stored as plain strings; isActive, isScheduled, isEventDriven and
     * setEventDrivenTrigger compare the stored state against these constants.
     */
    public static final String STATE_ERROR = "error";
    public static final String STATE_WAITING = "waiting";
    public static final String STATE_COMPLETE = "complete";
    public static final String STATE_CANCELED = "cancelled";
    public static final String STATE_EVENT_DRIVEN = "eventdriven";

    /**
     * A new trigger starts as waiting, so isActive and isScheduled are true until the state is
     * changed.
     */
    private String triggerState = STATE_WAITING;
    
    // Always use access methods
    private Date startTime;
    private Date endTime;
    private String cronExpression;

    /**
     * Next pending run; createTrigger copies its fire time into the Quartz trigger, and a cron
     * trigger also starts from it.
     */
    private QuartzTriggerFiredRecord nextFireRecord;

    /**
     * Most recent run; its fire time becomes the Quartz trigger's previous fire time.
     */
    private QuartzTriggerFiredRecord lastFiredRecord;
    /**
     * Shared by every instance, including those built by pcNewInstance and the registry prototype,
     * so each construction uses up one number.
     */
    private static int nextTriggerId = 0;
    /**
     * Not persisted, so after loading it holds whatever the last pcsetStartTime or
     * pcsetCronExpression call left in it.
     */
    private transient boolean deployImmediately;

    /**
     * Only the zone ID string is persisted; getTimeZone resolves it on each call.
     */
    private String timeZoneID;


    /**
     * setStartTime(null) reaches pcsetStartTime, which already marks the trigger immediate, and
     * each instance gets a fresh generated name.
     */
    public QuartzTrigger() {
    	setStartTime(null);
        deployImmediately = true;
        setName(generateTriggerName());
    }


	@Override
	public QuartzTrigger clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the copy shares the Date and fired-record objects with this
		// trigger.
		QuartzTrigger ret = (QuartzTrigger) super.clone();
		// Detaching the copy from the manager makes its accessors act on its own fields and keeps
		// changes to the copy from being reported as changes to this object.
		ret.pcStateManager = null;
		return ret;
	}

    @Id
    @Column(name="ScheduledJobTriggerId")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Integer getId() {
        // Unmanaged objects skip the manager. Managed ones call accessingField first so OpenJPA
        // can load the field if needed; index 3 is the position of "id" in pcFieldNames.
        if (pcStateManager == null)
            return pcgetId();
        pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return pcgetId();
    }

    public void setId(Integer id) {
        if (pcStateManager == null) {
            pcsetId(id);
            return;
        }
        // The manager receives both the old and the new value and performs the store itself,
        // normally calling back into pcReplaceField.
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetId(), id, 0);
    }

    public String getName() {
        if (pcStateManager == null)
            return pcgetName();
        pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return pcgetName();
    }

    public void setName(String name) {
        if (pcStateManager == null) {
            pcsetName(name);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 5, pcgetName(), name, 0);
    }

    public String getDescription() {
        if (pcStateManager == null)
            return pcgetDescription();
        pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return pcgetDescription();
    }

    public void setDescription(String description) {
        if (pcStateManager == null) {
            pcsetDescription(description);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetDescription(), description, 0);
    }

    public Integer getPriority() {
        if (pcStateManager == null)
            return pcgetPriority();
        pcStateManager.accessingField(pcInheritedFieldCount + 7);
        return pcgetPriority();
    }

    public void setPriority(Integer priority) {
        if (pcStateManager == null) {
            pcsetPriority(priority);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 7, pcgetPriority(), priority, 0);
    }

    public String getTriggerState() {
        if (pcStateManager == null)
            return pcgetTriggerState();
        pcStateManager.accessingField(pcInheritedFieldCount + 10);
        return pcgetTriggerState();
    }

    public void setTriggerState(String triggerState) {
        if (pcStateManager == null) {
            pcsetTriggerState(triggerState);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 10, pcgetTriggerState(), triggerState, 0);
    }

    public Date getStartTime() {
        if (pcStateManager == null)
            return pcgetStartTime();
        pcStateManager.accessingField(pcInheritedFieldCount + 8);
        return pcgetStartTime();
    }

    /**
     * Protected because start time and immediacy are tied together; callers use updateStartTime or
     * setStartTimeToNow.
     */
    protected void setStartTime(Date startTime) {
    	if (pcStateManager == null) {
    		pcsetStartTime(startTime);
    		return;
    	}
    	pcStateManager.settingObjectField(this, pcInheritedFieldCount + 8, pcgetStartTime(), startTime, 0);
    }
    
    /**
     * Update the start time for the next firing of this 
     * job
     * @param startTime
     */
    public void updateStartTime(Date startTime) {
    	// A null start makes the trigger immediate again through pcsetStartTime; a non-null start
    	// clears immediacy.
    	setStartTime(startTime);
    	if(getNextFireRecord() != null)  {
    		// Keeps the pending run in step with the start; a null start puts the pending run at
    		// the current time.
    		getNextFireRecord().setFireTime(startTime == null ? new Date() : startTime);
    	}
    }
    
    public void setStartTimeToNow() { 
        // The state is reset first, so a cancelled or completed trigger becomes waiting again
        // before it is rescheduled for now.
        setTriggerState(STATE_WAITING);
    	updateStartTime(new Date());
    }

    public Date getEndTime() {
        if (pcStateManager == null)
            return pcgetEndTime();
        pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return pcgetEndTime();
    }

    public void setEndTime(Date endTime) {
        if (pcStateManager == null) {
            pcsetEndTime(endTime);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetEndTime(), endTime, 0);
    }



    public String getCronExpression() {
        if (pcStateManager == null)
            return pcgetCronExpression();
        pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return pcgetCronExpression();
    }

    /**
     * On the unmanaged path an invalid expression throws ParseException before any assignment,
     * leaving the old expression and immediacy unchanged.
     */
    public void setCronExpression(String cronExpression) throws ParseException {
        if (pcStateManager == null) {
            pcsetCronExpression(cronExpression);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 0, pcgetCronExpression(), cronExpression, 0);
    }

    @Transient
    public boolean isCron() {
    	// Reads the field directly, without notifying the state manager.
    	return cronExpression != null;
    }

    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "NextScheduledJobRunID")
    public QuartzTriggerFiredRecord getNextFireRecord() {
        if (pcStateManager == null)
            return pcgetNextFireRecord();
        pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return pcgetNextFireRecord();
    }

    public void setNextFireRecord(QuartzTriggerFiredRecord nextFireRecord) {
        if (pcStateManager == null) {
            pcsetNextFireRecord(nextFireRecord);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 6, pcgetNextFireRecord(), nextFireRecord, 0);
    }

    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "LastScheduledJobRunID")
    public QuartzTriggerFiredRecord getLastFiredRecord() {
        if (pcStateManager == null)
            return pcgetLastFiredRecord();
        pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return pcgetLastFiredRecord();
    }

    public void setLastFiredRecord(QuartzTriggerFiredRecord lastFiredRecord) {
        if (pcStateManager == null) {
            pcsetLastFiredRecord(lastFiredRecord);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 4, pcgetLastFiredRecord(), lastFiredRecord, 0);
    }
    
    @Transient
    public TimeZone getTimeZone() {
    	// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a bad stored ID
    	// gives GMT rather than an error.
    	return getTimeZoneID() == null ? null : TimeZone.getTimeZone(getTimeZoneID());
    }

    public void setTimeZone(TimeZone timeZone) {
        // Stores only the ID; a null zone throws NullPointerException.
        setTimeZoneID(timeZone.getID());
    }


    @Column(name = "TimeZone")
    public String getTimeZoneID() {
        if (pcStateManager == null)
            return pcgetTimeZoneID();
        pcStateManager.accessingField(pcInheritedFieldCount + 9);
        return pcgetTimeZoneID();
    }

    public void setTimeZoneID(String timeZoneID) {
        if (pcStateManager == null) {
            pcsetTimeZoneID(timeZoneID);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 9, pcgetTimeZoneID(), timeZoneID, 0);
    }


    @Transient
    public boolean isImmediate() {
        return deployImmediately;
    }

    @Transient
    public void setImmediate(boolean deployImmediately) {
        this.deployImmediately = deployImmediately;
    }

    /**
     * Create a quartz trigger that represents this
     * structure
     */
	public Trigger toTrigger(QuartzJob job) throws ParseException {
    	// Builds the Quartz trigger under this trigger's own generated or assigned name, in group
    	// "DEFAULT".
    	return createTrigger(job, getName());
    }

    public Trigger createTrigger(QuartzJob job, String name) throws ParseException {

    	// Immediate triggers get a SimpleTrigger with no start time passed in, whatever cron
    	// expression is stored.
    	if(isImmediate()) {
            SimpleTrigger trigger = new SimpleTrigger(name, "DEFAULT");
            // Previous and next fire times come from the fired records, and each is null when its
            // record is missing.
            trigger.setPreviousFireTime(getLastFiredRecord() == null ? null : getLastFiredRecord().getFireTime());
            trigger.setNextFireTime(getNextFireRecord() == null ? null : getNextFireRecord().getFireTime());
            trigger.setMisfireInstruction(4);
    		return trigger;
    	}else {
	        // A non-immediate trigger without a cron expression fires once, at its stored start
	        // time.
	        if(getCronExpression() == null) {
	            SimpleTrigger trigger = new SimpleTrigger(name, "DEFAULT",
	                                                      getStartTime());
	            trigger.setPreviousFireTime(getLastFiredRecord() == null ? null : getLastFiredRecord().getFireTime());
	            trigger.setNextFireTime(getNextFireRecord() == null ? null : getNextFireRecord().getFireTime());
	            trigger.setMisfireInstruction(4);
	            return trigger;
	        } else {

	            // A cron trigger resumes from the pending run when there is one. For example, with
	            // a start at 09:00 and a next record at 12:00, the CronTrigger is built with 12:00
	            // as its start.
	            Date startTime = getNextFireRecord() == null ?
	                             getStartTime() :
	                             getNextFireRecord().getFireTime();
	            // The end time comes from the trigger the job returns, and the cron expression is
	            // read from the field without the state manager.
	            CronTrigger trigger = new CronTrigger(name, "DEFAULT", job.getName(),
	                                                  "DEFAULT", startTime,
	                                                  job.getTrigger().getEndTime(),
	                                                  cronExpression);
	            trigger.setMisfireInstruction(2);
	            trigger.setPreviousFireTime(getLastFiredRecord() == null ? null : getLastFiredRecord().getFireTime());
	            trigger.setNextFireTime(getNextFireRecord() == null ? null : getNextFireRecord().getFireTime());
	            return trigger;
	        }
    	}
	}

    @Transient
    public boolean isActive() {
        // Exact, case-sensitive match; a null state is not active, unlike in isScheduled.
        return STATE_WAITING.equals(getTriggerState());
    }

    @Transient
    public Calendar getStartTimeAsCalendar() {
    	if(isImmediate()) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(getStartTime());
        return cal;
    }

    public void updateNextFire() throws ParseException {
        System.out.println("Updating for " + this);
        QuartzTriggerFiredRecord nextFire = getNextFireRecord();
        // Needs an existing next-fire record, because the job to rebuild the trigger with is taken
        // from it.
        Trigger t = toTrigger(nextFire.getJob());
        // A null calendar means no Quartz calendar exclusions are applied when the first fire time
        // is computed.
        t.computeFirstFireTime(null);
        // The result is written into the record the field points to, replacing the record's
        // previous fire time.
        nextFireRecord.setFireTime(t.getNextFireTime());
        System.out.println(" Setting next fire time to " + nextFireRecord.getFireTime());
    }

    @Transient
    public void initNextFire(QuartzJob job) throws ParseException {
    	// Event-driven triggers get a pending record with no fire time, marked as waiting for
    	// events rather than for a clock time.
    	if(isEventDriven()) {
            QuartzTriggerFiredRecord nextFireRecord = new QuartzTriggerFiredRecord(job, this, null);
            nextFireRecord.setStatus(QuartzJobStatus.WAITING_FOR_EVENTS);
            setNextFireRecord(nextFireRecord);
    	}else {
	    	// A missing start becomes now. Because that start is non-null it also clears
	    	// immediacy, so a trigger without a cron expression then builds a SimpleTrigger that
	    	// starts now.
	    	if(getStartTime() == null) updateStartTime(new Date());
	    	Trigger trigger = toTrigger(job);
	        trigger.computeFirstFireTime(null);
	        // Quartz returns a null first fire time when no firing is left, for example when the
	        // end time is already past; the trigger is then marked complete and no record is
	        // created.
	        if(trigger.getNextFireTime() != null) {
	            this.setNextFireRecord(new QuartzTriggerFiredRecord(job, this, trigger.getNextFireTime()));
	    		setTriggerState(STATE_WAITING);
	        }else {
	        	setTriggerState(STATE_COMPLETE);
	        }
    	}
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() equality means a subclass instance never equals a QuartzTrigger.
        if (o == null || getClass() != o.getClass()) return false;

        QuartzTrigger that = (QuartzTrigger) o;

        // Identity here is description, name and state only, so two triggers with different ids or
        // schedules can still be equal.
        if (getDescription() != null ? !getDescription().equals(that.getDescription()) :
            that.getDescription() != null) return false;
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null)
            return false;
        if (getTriggerState() != null ? !getTriggerState().equals(that.getTriggerState()) :
            that.getTriggerState() != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three properties equals compares, so equal triggers get equal hash
        // codes.
        int result = getName() != null ? getName().hashCode() : 0;
        result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
        result = 31 * result + (getTriggerState() != null ? getTriggerState().hashCode() : 0);
        return result;
    }

    private synchronized String generateTriggerName() {
        // Joins the current millisecond count and the incremented counter with a hyphen; for
        // example, the third trigger created gets a name ending in "-3".
        return String.valueOf(System.currentTimeMillis() + "-" + ++nextTriggerId);
    }

    /**
     *  Is the trigger scheduled? Returns false if
     *  the trigger has been canceled or is stopped
     */
    @Transient
	public boolean isScheduled() {
		// Unlike isActive, a null state counts as scheduled and "waiting" is matched ignoring
		// case.
		return getTriggerState() == null || STATE_WAITING.equalsIgnoreCase(getTriggerState());

	}


	public void cancel() {
		setTriggerState(STATE_CANCELED);
		// Also marks the pending run cancelled, so the trigger must already have a next-fire
		// record.
		getNextFireRecord().setStatus(QuartzJobStatus.CANCELED);
	}

	@Transient
	public boolean isEventDriven() {
		return STATE_EVENT_DRIVEN.equalsIgnoreCase(getTriggerState());
	}

	public void setEventDrivenTrigger(boolean eventDriven) {
		// Passing false does nothing, and a cancelled trigger stays cancelled even when true is
		// passed.
		if(eventDriven && !STATE_CANCELED.equalsIgnoreCase(getTriggerState())) {
			setTriggerState(STATE_EVENT_DRIVEN);
			// An event-driven trigger is not immediate, so it does not fall into the immediate
			// branch of createTrigger.
			deployImmediately = false;	
		}
	}
	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	/**
	 * Returns a Class instance for the given String, or throws a
	 * java.lang.NoClassDefFoundError if the class cannot be found.
	 */
	static Class classForName(String name) {
		// Turns the checked ClassNotFoundException into an error, so the class lookups in static
		// field initialisers can run without a try block.
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Resets every persistent field to null through the raw setters. The order matters for
	 * immediacy: pcsetCronExpression(null) sets it to false, then pcsetStartTime(null) sets it
	 * back to true, so a cleared instance ends up immediate.
	 */
	protected void pcClearFields() {

		try {
			pcsetCronExpression((java.lang.String) null);
			pcsetDescription((java.lang.String) null);
			pcsetEndTime((java.util.Date) null);
			pcsetId((java.lang.Integer) null);
			pcsetLastFiredRecord((net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord) null);
			pcsetName((java.lang.String) null);
			pcsetNextFireRecord((net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord) null);
			pcsetPriority((java.lang.Integer) null);
			pcsetStartTime((java.util.Date) null);
			pcsetTimeZoneID((java.lang.String) null);
			pcsetTriggerState((java.lang.String) null);
		} catch (final Throwable t) {
			// pcsetCronExpression declares ParseException; rethrow passes it on without wrapping
			// it.
			throw rethrow(t);
		}

	}

	public PersistenceCapable pcNewInstance(StateManager pcStateManager,
			Object id, boolean clear) {
		// The constructor runs first and assigns a generated name, which the optional clear then
		// wipes.
		QuartzTrigger result = new QuartzTrigger();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = pcStateManager;
		// Fills in the id from the OpenJPA IntId so the new instance already carries its key.
		result.pcCopyKeyFieldsFromObjectId(id);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager pcStateManager,
			boolean clear) {
		QuartzTrigger result = new QuartzTrigger();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = pcStateManager;
		return result;
	}

	/**
	 * Null while the object is unmanaged; every accessor and most pc* queries branch on it.
	 */
	protected transient StateManager pcStateManager;
	/**
	 * Zero because there is no persistent superclass, so absolute field indices equal the local
	 * indices 0 to 10.
	 */
	private static int pcInheritedFieldCount = 0;
	static Class stringClass;
	static Class dateClass;
	static Class integerClass;
	static Class firedRecordClass;
	static Class quartzTriggerClass;
	/**
	 * Alphabetical, and its positions are the field indices used everywhere else: cronExpression
	 * 0, description 1, endTime 2, id 3, lastFiredRecord 4, name 5, nextFireRecord 6, priority 7,
	 * startTime 8, timeZoneID 9, triggerState 10.
	 */
	private static String[] pcFieldNames = { "cronExpression", "description",
			"endTime", "id", "lastFiredRecord", "name", "nextFireRecord",
			"priority", "startTime", "timeZoneID", "triggerState" };
	/**
	 * Same order as pcFieldNames; each class is looked up once and cached in its static field, and
	 * the later entries reuse the cached value.
	 */
	private static Class[] pcFieldTypes = {
			stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
			stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
			dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")),
			integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")),
			firedRecordClass != null ? firedRecordClass : ( firedRecordClass =  classForName("net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord")),
			stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
			firedRecordClass != null ? firedRecordClass : ( firedRecordClass =  classForName("net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord")),
			integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")),
			dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")),
			stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
			stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) };
	private static byte[] pcFieldFlags = { 26, 26, 26, 26, 26, 26, 26, 26, 26,
			26, 26 };
	/**
	 * Null, matching the zero inherited field count.
	 */
	private static Class pcPCSuperclass;


	protected static int pcGetManagedFieldCount() {
		// Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags.
		return 11;
	}

	public void pcReplaceField(int index) {
		try {
			// Converts the absolute index to a local one; negative or out-of-range values throw
			// IllegalArgumentException.
			int i = index - pcInheritedFieldCount;
			if (i < 0)
				throw new IllegalArgumentException();
			switch (i) {
			case 0:
				// Pulls the value from the state manager and stores it through the raw setter, so
				// a cron value is validated again and a start value recomputes immediacy.
				pcsetCronExpression(pcStateManager
						.replaceStringField(this, index));
				return;
			case 1:
				pcsetDescription(pcStateManager
						.replaceStringField(this, index));
				return;
			case 2:
				pcsetEndTime((java.util.Date) pcStateManager
						.replaceObjectField(this, index));
				return;
			case 3:
				pcsetId((java.lang.Integer) pcStateManager.replaceObjectField(
						this, index));
				return;
			case 4:
				pcsetLastFiredRecord((net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord) pcStateManager
						.replaceObjectField(this, index));
				return;
			case 5:
				pcsetName(pcStateManager
						.replaceStringField(this, index));
				return;
			case 6:
				pcsetNextFireRecord((net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord) pcStateManager
						.replaceObjectField(this, index));
				return;
			case 7:
				pcsetPriority((java.lang.Integer) pcStateManager
						.replaceObjectField(this, index));
				return;
			case 8:
				pcsetStartTime((java.util.Date) pcStateManager
						.replaceObjectField(this, index));
				return;
			case 9:
				pcsetTimeZoneID(pcStateManager
						.replaceStringField(this, index));
				return;
			case 10:
				pcsetTriggerState(pcStateManager
						.replaceStringField(this, index));
				return;
			}
			throw new IllegalArgumentException();
		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Replaces each listed field in array order; an invalid index stops the loop partway.
	 */
	public void pcReplaceFields(int[] indices) {
		for (int indx = 0; indx < indices.length; indx++)
			pcReplaceField(indices[indx]);

	}

	public void pcProvideField(int index) {
		// The reverse of pcReplaceField: hands the current raw value of one field to the state
		// manager under the same index.
		int i = index - pcInheritedFieldCount;
		if (i < 0)
			throw new IllegalArgumentException();
		switch (i) {
		case 0:
			pcStateManager.providedStringField(this, index,
					pcgetCronExpression());
			return;
		case 1:
			pcStateManager
					.providedStringField(this, index, pcgetDescription());
			return;
		case 2:
			pcStateManager.providedObjectField(this, index, pcgetEndTime());
			return;
		case 3:
			pcStateManager.providedObjectField(this, index, pcgetId());
			return;
		case 4:
			pcStateManager.providedObjectField(this, index,
					pcgetLastFiredRecord());
			return;
		case 5:
			pcStateManager.providedStringField(this, index, pcgetName());
			return;
		case 6:
			pcStateManager.providedObjectField(this, index,
					pcgetNextFireRecord());
			return;
		case 7:
			pcStateManager.providedObjectField(this, index, pcgetPriority());
			return;
		case 8:
			pcStateManager.providedObjectField(this, index, pcgetStartTime());
			return;
		case 9:
			pcStateManager.providedStringField(this, index, pcgetTimeZoneID());
			return;
		case 10:
			pcStateManager.providedStringField(this, index,
					pcgetTriggerState());
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] indices) {
		for (int i = 0; i < indices.length; i++)
			pcProvideField(indices[i]);

	}

	/**
	 * Copies one raw field from another instance; a shallow copy, so Dates and records are shared.
	 */
	protected void pcCopyField(QuartzTrigger obj, int index) {
		try {
			int i = index - pcInheritedFieldCount;
			if (i < 0)
				throw new IllegalArgumentException();
			switch (i) {
			case 0:
				pcsetCronExpression(obj.pcgetCronExpression());
				return;
			case 1:
				pcsetDescription(obj.pcgetDescription());
				return;
			case 2:
				pcsetEndTime(obj.pcgetEndTime());
				return;
			case 3:
				pcsetId(obj.pcgetId());
				return;
			case 4:
				pcsetLastFiredRecord(obj.pcgetLastFiredRecord());
				return;
			case 5:
				pcsetName(obj.pcgetName());
				return;
			case 6:
				pcsetNextFireRecord(obj.pcgetNextFireRecord());
				return;
			case 7:
				pcsetPriority(obj.pcgetPriority());
				return;
			case 8:
				pcsetStartTime(obj.pcgetStartTime());
				return;
			case 9:
				pcsetTimeZoneID(obj.pcgetTimeZoneID());
				return;
			case 10:
				pcsetTriggerState(obj.pcgetTriggerState());
				return;
			}
			throw new IllegalArgumentException();
		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	public void pcCopyFields(Object t, int[] indices) {
		QuartzTrigger o = (QuartzTrigger) t;
		// Both objects must be managed by the same state manager, and that manager must be
		// non-null.
		if (o.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if (pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < indices.length; i++)
			pcCopyField(o, indices[i]);

	}

	public Object pcGetGenericContext() {
		if (pcStateManager == null)
			return null;
		else
			return pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		if (pcStateManager == null)
			return null;
		else
			return pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.isDeleted();
	}

	public boolean pcIsDirty() {
		if (pcStateManager == null)
			return false;
		StateManager sm = pcStateManager;
		// Lets OpenJPA compare field values for changes before isDirty is asked, rather than
		// relying only on reported sets.
		RedefinitionHelper.dirtyCheck(sm);
		return sm.isDirty();
	}

	public boolean pcIsNew() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.serializing();
	}

	public void pcDirty(String field) {
		if (pcStateManager == null)
			return;
		else {
			pcStateManager.dirty(field);
			return;
		}
	}

	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	public Object pcGetVersion() {
		if (pcStateManager == null)
			return null;
		else
			return pcStateManager.getVersion();
	}

	public synchronized void pcReplaceStateManager(StateManager sm)
			throws SecurityException {
		// An existing manager decides what replaces it; only an unmanaged object takes the new
		// manager directly.
		if (pcStateManager != null)
			pcStateManager = pcStateManager.replaceStateManager(sm);
		else
			pcStateManager = sm;
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
		// Copying key fields into an object id is not supported here; any call throws
		// InternalException.
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
		// The object id must be an IntId, otherwise the cast throws ClassCastException; its int
		// value is boxed and stored at index 3, the id field.
		IntId o = (IntId) oid;
		consumer.storeObjectField(pcInheritedFieldCount + 3,
				new Integer(o.getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		IntId o = (IntId) oid;
		pcsetId(new Integer(o.getId()));
	}

	public Object pcNewObjectIdInstance(Object o) {
		// Builds an IntId for this class from a string form of the key.
		return new IntId(
				quartzTriggerClass != null
						? quartzTriggerClass
						: ( quartzTriggerClass = classForName("net.talvomex.rssp.server.commands.QuartzTrigger")),
				(String) o);
	}

	/**
	 * Builds an IntId from the current id; with a null id the IntId constructor receives null.
	 */
	public Object pcNewObjectIdInstance() {
		return new IntId(
				quartzTriggerClass != null
						? quartzTriggerClass
						: ( quartzTriggerClass = classForName("net.talvomex.rssp.server.commands.QuartzTrigger")),
				pcgetId());
	}

	protected String pcgetCronExpression() {
		return cronExpression;
	}

	protected void pcsetCronExpression(String val) throws ParseException {
		// Constructing a CronExpression only validates the string; a bad value throws
		// ParseException before the field changes.
		if (val != null)
			new CronExpression(val);
		cronExpression = val;
		// Any assignment, including null, leaves the trigger non-immediate, so set the cron
		// expression before the start time when both change.
		setImmediate(false);
	}

	protected String pcgetDescription() {
		return description;
	}

	protected void pcsetDescription(String val) {
		description = val;
	}

	protected Date pcgetEndTime() {
		return endTime;
	}

	protected void pcsetEndTime(Date val) {
		endTime = val;
	}

	protected Integer pcgetId() {
		return id;
	}

	protected void pcsetId(Integer val) {
		id = val;
	}

	protected QuartzTriggerFiredRecord pcgetLastFiredRecord() {
		return lastFiredRecord;
	}

	protected void pcsetLastFiredRecord(QuartzTriggerFiredRecord val) {
		lastFiredRecord = val;
	}

	protected String pcgetName() {
		return name;
	}

	protected void pcsetName(String val) {
		name = val;
	}

	protected QuartzTriggerFiredRecord pcgetNextFireRecord() {
		return nextFireRecord;
	}

	protected void pcsetNextFireRecord(QuartzTriggerFiredRecord val) {
		nextFireRecord = val;
	}

	protected Integer pcgetPriority() {
		return priority;
	}

	protected void pcsetPriority(Integer val) {
		priority = val;
	}

	protected Date pcgetStartTime() {
		return startTime;
	}

	protected void pcsetStartTime(Date val) {
		startTime = val;
		// A null start time is what marks a trigger as immediate.
		setImmediate(val == null);
	}

	protected String pcgetTimeZoneID() {
		return timeZoneID;
	}

	protected void pcsetTimeZoneID(String val) {
		timeZoneID = val;
	}

	protected String pcgetTriggerState() {
		return triggerState;
	}

	protected void pcsetTriggerState(String val) {
		triggerState = val;
	}

	public Boolean pcIsDetached() {

		// A managed object asks its manager. An unmanaged one counts as detached if it has real
		// detached state or already has an id.
		if (pcStateManager != null)
			if (pcStateManager.isDetached())
				return Boolean.TRUE;
			else
				return Boolean.FALSE;
		else if (pcGetDetachedState() != null
				&& pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
			return Boolean.TRUE;
		else if (pcgetId() != null)
			return Boolean.TRUE;
		// With no id and no detached state the answer is unknown, so null is returned rather than
		// false.
		if (!pcisDetachedStateDefinitive())
			return null;
		else
			return Boolean.FALSE;
	}

	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	private transient Object pcDetachedState;

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	public void pcSetDetachedState(Object state) {
		pcDetachedState = state;
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		try {
			// Reads values in exactly the order writeExternal writes them: detached state, state
			// manager, then the fields by index.
			pcReadUnmanaged(in);
			pcSetDetachedState(in.readObject());
			pcReplaceStateManager((StateManager) in.readObject());
			pcsetCronExpression((java.lang.String) in.readObject());
			pcsetDescription((java.lang.String) in.readObject());
			pcsetEndTime((java.util.Date) in.readObject());
			// Called after the Date fields at indices 2 and 8, so the manager can process each
			// Date value just read.
			if (pcStateManager != null)
				pcStateManager.proxyDetachedDeserialized(2);
			pcsetId((java.lang.Integer) in.readObject());
			pcsetLastFiredRecord((net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord) in.readObject());
			pcsetName((java.lang.String) in.readObject());
			pcsetNextFireRecord((net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord) in.readObject());
			pcsetPriority((java.lang.Integer) in.readObject());
			// Goes through pcsetStartTime, so immediacy is restored from the stored start time
			// rather than read from the stream.
			pcsetStartTime((java.util.Date) in.readObject());
			if (pcStateManager != null)
				pcStateManager.proxyDetachedDeserialized(8);
			pcsetTimeZoneID((java.lang.String) in.readObject());
			pcsetTriggerState((java.lang.String) in.readObject());
			return;
		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	protected void pcReadUnmanaged(ObjectInput in) throws IOException,
			ClassNotFoundException {
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		pcWriteUnmanaged(out);
		// When the manager reports it wrote the detached form itself, nothing more is written.
		if (pcStateManager != null) {
			if (pcStateManager.writeDetached(out))
				return;
		} else {
			out.writeObject(pcGetDetachedState());
			// A null in the state manager slot means readExternal receives a null manager and the
			// object stays unmanaged.
			out.writeObject(null);
		}
		out.writeObject(pcgetCronExpression());
		out.writeObject(pcgetDescription());
		out.writeObject(pcgetEndTime());
		out.writeObject(pcgetId());
		out.writeObject(pcgetLastFiredRecord());
		out.writeObject(pcgetName());
		out.writeObject(pcgetNextFireRecord());
		out.writeObject(pcgetPriority());
		out.writeObject(pcgetStartTime());
		out.writeObject(pcgetTimeZoneID());
		out.writeObject(pcgetTriggerState());
	}

	protected void pcWriteUnmanaged(ObjectOutput out) throws IOException {
	}

	private static <T extends Throwable> RuntimeException rethrow(
			Throwable paramThrowable) throws T {
		// The generic cast lets a checked exception leave methods that do not declare it, and the
		// RuntimeException return type lets callers write "throw rethrow(t)".
		throw (T) paramThrowable;
	}

	static {
		// Registers the field names, types and flags with OpenJPA, along with a prototype instance
		// that pcNewInstance can be called on.
		PCRegistry
				.register(
						quartzTriggerClass != null
								? quartzTriggerClass
								: ( quartzTriggerClass = classForName("net.talvomex.rssp.server.commands.QuartzTrigger")),
						pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
						"QuartzTrigger", new QuartzTrigger());
	}
}
