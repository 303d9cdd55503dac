package net.talvomex.rssp.entity.analysis;

import java.io.ByteArrayInputStream;
import java.io.Externalizable;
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

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLAnalysisExportScheduleReader;
import net.talvomex.rssp.console.commandjob.CommandJobObject;
import net.talvomex.rssp.console.commandjob.operators.AnalysisExportCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.export.AnalysisExportParameters;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.BaseCommandTarget;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.CommandJobException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.commands.AnalysisDataExportJobExecution;
import net.talvomex.rssp.server.commands.CommandExecution;
import net.talvomex.rssp.server.commands.QuartzJob;
import net.talvomex.rssp.server.commands.QuartzJobStatus;
import net.talvomex.rssp.server.commands.QuartzTrigger;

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

@Entity
@Table(name="AnalysisDataExportSchedule")
@DataCache(enabled=false)
public class AnalysisDataExportSchedule implements Serializable, QuartzBaseCommand, PersistenceCapable, Externalizable {

	private Integer id;
	private User scheduledBy;
	private QuartzJob job;

	//export parameters stored in XML format
	private String exportParameterXml;

	//data stored here used for passage into constructor of exporter
	private transient AnalysisExportParameters exportParameters;
	private static final Logger log = Logger.getLogger(AnalysisDataExportSchedule.class);	

	public AnalysisDataExportSchedule( ){ }

	public AnalysisDataExportSchedule(String exportParameterXml, TimeZone currentTimeZone) {
		this.exportParameterXml = exportParameterXml;
		job = new QuartzJob(this);
		job.setTrigger( new QuartzTrigger() );
		job.getTrigger().setTimeZone(currentTimeZone);
	}

	public AnalysisDataExportSchedule(AnalysisExportParameters exportParameters, TimeZone currentTimeZone) {
		this.exportParameters = exportParameters;
		job = new QuartzJob(this);
		job.setTrigger( new QuartzTrigger() );
		job.getTrigger().setTimeZone(currentTimeZone);
	}	
	
	public AnalysisDataExportSchedule(TimeZone currentTimeZone) {
		this("", currentTimeZone);
	}

	@SuppressWarnings("unused")
	public String getActionName() {
		return "iss.menu.action.scheduleDataExport";
	}	

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)	
	@Column(name="AnalysisDataExportScheduleID")
	public Integer getId() {
		// managed instances notify the state manager before the field is read
		if (pcStateManager == null) {
			return pcgetId();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetId();
	}

	public void setId(Integer id) {
		// managed instances let the state manager record the change
		if (pcStateManager == null) {
			pcsetId(id);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetId(), id, 0);
	}

	@Column(name="ExportParameterXML")
	public String getExportParameterXml() {
		if (pcStateManager == null) {
			return pcgetExportParameterXml();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetExportParameterXml();
	}

	public void setExportParameterXml(String exportParameterXml) {
		if (pcStateManager == null) {
			pcsetExportParameterXml(exportParameterXml);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 0, pcgetExportParameterXml(), exportParameterXml, 0);
	}

	@Override
	public List<BaseCommandTarget> getCommandTargets() {
		return getJob().getTargets();
	}

	@Override
	public String getCategory() {
		return "CommandJobObjectRenderer.importExport";
	}
	
	@ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name="SchedulerPrincipalID")
	public User getScheduledBy() {
		if (pcStateManager == null) {
			return pcgetScheduledBy();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 3);
		return pcgetScheduledBy();
	}

	public void setScheduledBy(User scheduledBy) {
		if (pcStateManager == null) {
			pcsetScheduledBy(scheduledBy);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetScheduledBy(), scheduledBy, 0);
	}

	@Transient
	public Date getStartTime() {
		if (getJob().getTrigger()!=null) {
			return getCommandSchedule().getStartTime();
		}
		return null;
	}

	@Transient
	@SuppressWarnings("unused")
	public List<? extends CommandExecution> getExecution() {
		return Collections.singletonList(new AnalysisDataExportJobExecution(this));
	}

	@Transient
	@SuppressWarnings("unused")
	public BaseCommandOperator getCommandOperator() {
		return new AnalysisExportCommandOperator(getActionName(), exportParameters);
	}

	@Transient
	public AnalysisExportParameters getAnalysisExportParameters(TabContext context) {
		if (exportParameters==null &&
				exportParameterXml != null) {
			try {
				this.exportParameters = assembleAnalysisParameters(context.getObservanceColumns());
			} catch (Exception ex) {
				log.error("Unable to create exportParameters", ex);
			}
		}

		return exportParameters;
	}

	public void setAnalysisExportParameters(
			AnalysisExportParameters exportparameters) {
		this.exportParameters = exportparameters;

	}


	@Transient
	@SuppressWarnings("unused")	
	public boolean isEditable( ) {
		return getCommandSchedule().isScheduled();
	}	

	@Transient
	public AclPermission getPermission( ) {
		return PermissionUtil.EXPORT_ANALYSIS_DATA;
	}	

	@Override
	public CommandProcessor getCommandProcessor(ServiceFacade serviceFacade) {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || !(o instanceof AnalysisDataExportSchedule)) return false;

		AnalysisDataExportSchedule that = (AnalysisDataExportSchedule) o;
		if (getJob() != null ? !getJob().equals(that.getJob()): that.getJob() != null)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = 0;
		result = 31 * result + (getJob() != null ? getJob().hashCode() : 0);
		return result;
	}

	@Transient
	public Object getUniqueIdentifier() {
		return getId();
	}	

	@Transient
	@Override
	public QuartzTrigger getCommandSchedule() {
		return getJob().getTrigger();
	}

	public void setCommandSchedule(QuartzTrigger commandSchedule) {
		getJob().setTrigger(commandSchedule);
	}

	@ManyToOne(cascade={CascadeType.MERGE, CascadeType.REFRESH})
	@JoinColumn(name="ScheduledJobID")
	public QuartzJob getJob() {
		if (pcStateManager == null) {
			return pcgetJob();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return pcgetJob();
	}

	public void setJob(QuartzJob job) {
		if (pcStateManager == null) {
			pcsetJob(job);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetJob(), job, 0);
	}

	@SuppressWarnings("unused")
	public void triggerFired( ) {
		///do nothing
	}

	@SuppressWarnings("unused")
	public void triggerMisfired( ) {
		String comments = new LocalizedMessage(AnalysisDataExportSchedule.class, "triggerMisfired.message").safeRenderMessage();
		if(getJob().getTrigger().getLastFiredRecord()!=null){
			getJob().getTrigger().getLastFiredRecord().setComments(comments);
		}
		Logger.getLogger(AnalysisDataExportSchedule.class).error("Job failed due to trigger("+ getJob().getTrigger().getName() +") misfire.  This can happen if the next fire time on the trigger is older than the threshold.");
	}

	public void cancel( ) {
		///do nothing
	}	

	@Override
	public CommandJobObject getCommandObject() {
		String fileName = exportParameters != null
				? exportParameters.getOutFilePathName() : "";
				return new CommandJobObject(fileName, null);
	}

	@Override
	@Transient
	public int getStatus() {
		String status = getCommandSchedule().getTriggerState();
		if (status.equalsIgnoreCase("error")) {
			return ActionJobConstants.STATUS_FAILED;
		} else if (status.equalsIgnoreCase("waiting")) {
			if(getCommandSchedule().getLastFiredRecord()!=null){
				QuartzJobStatus jobStatus = getCommandSchedule().getLastFiredRecord().getStatus();
				if (jobStatus == QuartzJobStatus.IN_PROGRESS) {
					return ActionJobConstants.STATUS_PROCESSING;
				}
			}
			return ActionJobConstants.STATUS_PENDING;
		} else if (status.equalsIgnoreCase("complete") ) {
			return ActionJobConstants.STATUS_COMPLETED;
		} else if (status.equalsIgnoreCase("cancelled") ) {
			return ActionJobConstants.STATUS_CANCELLED;
		}else {
			return ActionJobConstants.STATUS_UNKNOWN;
		}
	}

	@Override
	public int getCommandId() {
		return CommandConstants.ANALYSIS_DATA_EXPORT;
	}	

	@Transient
	private AnalysisExportParameters assembleAnalysisParameters(List<ObservanceColumn> allColumns)
	throws CommandJobException {
		ByteArrayInputStream bais = new ByteArrayInputStream(exportParameterXml.getBytes());
		XMLAnalysisExportScheduleReader xmlReader = new XMLAnalysisExportScheduleReader();
		AnalysisExportParameters parameters;
		try {
			parameters = xmlReader.read(bais, allColumns);
		} catch (PersistenceViewTranslationException e) {
			e.printStackTrace();
			throw new CommandJobException(
					new LocalizedMessage("AnalysisExportParameters.PersistenceViewTranslationException"));
		}
		return parameters;
	}

	public Object clone() {
		AnalysisDataExportSchedule other = new AnalysisDataExportSchedule(exportParameterXml, job.getTrigger().getTimeZone());
		other.setAnalysisExportParameters((AnalysisExportParameters) exportParameters.clone());	
		return other;
	}



	/** @generated */
	@SuppressWarnings("all")
	public int pcGetEnhancementContractVersion() {
		return 2;
	}






	/** @generated */
	static Class stringClass;

	/** @generated */
	static Class integerClass;

	/** @generated */
	static Class quartzJobClass;

	/** @generated */
	static Class userClass;

	/** @generated */
	static Class analysisDataExportScheduleClass;

	/** @generated */
	@SuppressWarnings("all")
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch ( java.lang.ClassNotFoundException e ) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	/** @generated */
	protected transient StateManager pcStateManager;

	/** @generated */
	private static int pcInheritedFieldCount = 0;

	/** @generated */
	protected void pcClearFields() {
		pcsetExportParameterXml(null);
		pcsetId(null);
		pcsetJob(null);
		pcsetScheduledBy(null);
	}


	/** @generated */
	private transient Object pcDetachedState;

	/** @generated */
	@SuppressWarnings("all")
	protected static int pcGetManagedFieldCount() {
		return 4;
	}



	/** @generated */
	public void pcReplaceField(int index) {
		int i = index - pcInheritedFieldCount;
		if ( i < 0 ) throw new IllegalArgumentException();
		switch ( i ) {
		case 0:
			pcsetExportParameterXml(this.pcStateManager.replaceStringField(this, index));
			return;
		case 1:
			pcsetId((Integer) this.pcStateManager.replaceObjectField(this, index));
			return;
		case 2:
			pcsetJob((QuartzJob) this.pcStateManager.replaceObjectField(this, index));
			return;
		case 3:
			pcsetScheduledBy((User) this.pcStateManager.replaceObjectField(this, index));
			return;
		}
		throw new IllegalArgumentException();
	}


	/** @generated */
	@SuppressWarnings("all")
	public void pcReplaceFields(int[] indices) {
		for ( int i = 0; i < indices.length; i++ ) {
			pcReplaceField(indices[i]);
		}
	}


	/** @generated */
	@SuppressWarnings("all")
	public void pcProvideField(int index) {
		int i = index - pcInheritedFieldCount;
		if ( i < 0 ) throw new IllegalArgumentException();
		switch ( i ) {
		case 0:
			this.pcStateManager.providedStringField(this, index, this.exportParameterXml);
			return;
		case 1:
			this.pcStateManager.providedObjectField(this, index, this.id);
			return;
		case 2:
			this.pcStateManager.providedObjectField(this, index, this.job);
			return;
		case 3:
			this.pcStateManager.providedObjectField(this, index, this.scheduledBy);
			return;
		}
		throw new IllegalArgumentException();
	}


	/** @generated */
	@SuppressWarnings("all")
	public void pcProvideFields(int[] indices) {
		for ( int i = 0; i < indices.length; i++ ) {
			pcProvideField(indices[i]);
		}
	}

	/** @generated */
	@SuppressWarnings("all")
	protected void pcCopyField(AnalysisDataExportSchedule me, int index) {
		int i = index - pcInheritedFieldCount;
		if ( i < 0 ) throw new IllegalArgumentException();
		switch ( i ) {
		case 0:
			pcsetExportParameterXml(me.pcgetExportParameterXml());
			return;
		case 1:
			pcsetId(me.pcgetId());
			return;
		case 2:
			pcsetJob(me.pcgetJob());
			return;
		case 3:
			pcsetScheduledBy(me.pcgetScheduledBy());
			return;
		}
		throw new IllegalArgumentException();
	}

	/** @generated */
	public void pcCopyFields(Object fromObject, int[] indices) {
		AnalysisDataExportSchedule sm = (AnalysisDataExportSchedule) fromObject;
		if ( sm.pcStateManager != this.pcStateManager ) {
			throw new IllegalArgumentException();
		}
		if ( pcStateManager == null ) throw new IllegalStateException();
		for ( int i = 0; i < indices.length; i++ ) {
			pcCopyField(sm, indices[i]);
		}
	}

	/** @generated */
	@SuppressWarnings("all")
	public Object pcGetGenericContext() {
		if ( pcStateManager == null ) return null;
		return this.pcStateManager.getGenericContext();
	}

	/** @generated */
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		AnalysisDataExportSchedule result = new AnalysisDataExportSchedule();
		if ( clear ) result.pcClearFields();
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}


	/** @generated */
	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		AnalysisDataExportSchedule result = new AnalysisDataExportSchedule();
		if ( clear ) result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}


	/** @generated */
	@SuppressWarnings("all")
	public Object pcFetchObjectId() {
		if ( pcStateManager == null ) return null;
		else return this.pcStateManager.fetchObjectId();
	}

	/** @generated */
	@SuppressWarnings("all")
	public boolean pcIsDeleted() {
		if ( pcStateManager == null ) return false;
		else return this.pcStateManager.isDeleted();
	}

	/** @generated */
	@SuppressWarnings("all")
	public boolean pcIsDirty() {
		if ( pcStateManager == null ) return false;
		RedefinitionHelper.dirtyCheck(this.pcStateManager);
		return this.pcStateManager.isDirty();
	}

	/** @generated */
	@SuppressWarnings("all")
	public boolean pcIsNew() {
		if ( pcStateManager == null ) return false;
		else return this.pcStateManager.isNew();
	}

	/** @generated */
	@SuppressWarnings("all")
	public boolean pcIsPersistent() {
		if ( pcStateManager == null ) return false;
		else return this.pcStateManager.isPersistent();
	}

	/** @generated */
	@SuppressWarnings("all")
	public boolean pcIsTransactional() {
		if ( pcStateManager == null ) return false;
		else return this.pcStateManager.isTransactional();
	}

	/** @generated */
	@SuppressWarnings("all")
	public boolean pcSerializing() {
		if ( pcStateManager == null ) return false;
		else return this.pcStateManager.serializing();
	}

	/** @generated */
	@SuppressWarnings("all")
	public void pcDirty(String fieldName) {
		if ( pcStateManager == null ) return;
		this.pcStateManager.dirty(fieldName);
	}

	/** @generated */
	@SuppressWarnings("all")
	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	/** @generated */
	@SuppressWarnings("all")
	public Object pcGetVersion() {
		if ( pcStateManager == null ) return null;
		else return this.pcStateManager.getVersion();
	}


	/** @generated */
	public synchronized void pcReplaceStateManager(StateManager sm)
			throws java.lang.SecurityException {
		if ( this.pcStateManager != null )
			this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
		else this.pcStateManager = sm;
	}

	/** @generated */
	public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
		throw new InternalException();
	}

	/** @generated */
	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	}

	/** @generated */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object o) {
		IntId oid = (IntId) o;
		fc.storeObjectField(pcInheritedFieldCount + 1, new Integer(oid.getId()));
	}

	/** @generated */
	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		IntId o = (IntId) oid;
		this.id = new Integer(o.getId());
	}

	/** @generated */
	public Object pcNewObjectIdInstance(Object o) {
		return new IntId(analysisDataExportScheduleClass != null
				? analysisDataExportScheduleClass :
					(analysisDataExportScheduleClass = loadClass("net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule")), (String) o);
	}


	/** @generated */
	public Object pcNewObjectIdInstance() {
		return new IntId(analysisDataExportScheduleClass != null
				? analysisDataExportScheduleClass :
					(analysisDataExportScheduleClass = loadClass("net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule")), pcgetId());
	}


	/** @generated */
	@SuppressWarnings("all")
	protected String pcgetExportParameterXml() {
		return this.exportParameterXml;
	}

	/** @generated */
	@SuppressWarnings("all")
	protected void pcsetExportParameterXml(String exportParameterXml) {
		this.exportParameterXml = exportParameterXml;
	}

	/** @generated */
	@SuppressWarnings("all")
	protected Integer pcgetId() {
		return this.id;
	}

	/** @generated */
	@SuppressWarnings("all")
	protected void pcsetId(Integer id) {
		this.id = id;
	}

	/** @generated */
	@SuppressWarnings("all")
	protected QuartzJob pcgetJob() {
		return this.job;
	}

	/** @generated */
	@SuppressWarnings("all")
	protected void pcsetJob(QuartzJob job) {
		// a null job never replaces the current one
		if (job != null) this.job = job;
	}

	/** @generated */
	@SuppressWarnings("all")
	protected User pcgetScheduledBy() {
		return this.scheduledBy;
	}

	/** @generated */
	@SuppressWarnings("all")
	protected void pcsetScheduledBy(User scheduledBy) {
		this.scheduledBy = scheduledBy;
		if (scheduledBy != null && getJob() != null) {
			getJob().setScheduledBy(scheduledBy);
		}
	}

	/** @generated */
	@SuppressWarnings("all")
	public Boolean pcIsDetached() {
		if ( this.pcStateManager != null ) {
			if ( this.pcStateManager.isDetached() ) return Boolean.TRUE;
			else return Boolean.FALSE;
		}
		if ( this.pcGetDetachedState() != null &&
				this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED ) {
			return Boolean.TRUE;
		}
		if ( this.pcgetId() != null ) return Boolean.TRUE;
		if ( !pcisDetachedStateDefinitive()) return null;
		else return Boolean.FALSE;
	}

	/** @generated */
	@SuppressWarnings("all")
	private boolean pcisDetachedStateDefinitive() {
		return false;
	}



	/** @generated */
	@SuppressWarnings("all")
	public Object pcGetDetachedState() {
		return this.pcDetachedState;
	}

	/** @generated */
	@SuppressWarnings("all")
	public void pcSetDetachedState(Object state) {
		this.pcDetachedState = state;
	}

	/** @generated */
	@SuppressWarnings("all")
	public void readExternal(java.io.ObjectInput in)
			throws java.io.IOException, java.lang.ClassNotFoundException {
		pcReadUnmanaged(in);
		this.pcSetDetachedState(in.readObject());
		this.pcReplaceStateManager((StateManager) in.readObject());
		this.pcsetExportParameterXml((String) in.readObject());
		this.pcsetId((Integer) in.readObject());
		this.pcsetJob((QuartzJob) in.readObject());
		this.pcsetScheduledBy((User) in.readObject());
	}

	/** @generated */
	@SuppressWarnings("all")
	protected void pcReadUnmanaged(java.io.ObjectInput in)
			throws java.io.IOException, java.lang.ClassNotFoundException {
	}

	/** @generated */
	@SuppressWarnings("all")
	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
		pcWriteUnmanaged(out);
		if ( this.pcStateManager != null ) {
			if (this.pcStateManager.writeDetached(out)) return;
		}
		else {
			out.writeObject(this.pcGetDetachedState());
			out.writeObject(null);
		}
		out.writeObject(this.pcgetExportParameterXml());
		out.writeObject(this.pcgetId());
		out.writeObject(this.pcgetJob());
		out.writeObject(this.pcgetScheduledBy());
	}

	/** @generated */
	@SuppressWarnings("all")
	protected void  pcWriteUnmanaged(java.io.ObjectOutput out)
			throws java.io.IOException {
	}

	/** @generated */
	private static String[] pcFieldNames = {
		"exportParameterXml",
		"id",
		"job",
		"scheduledBy",
	};

	/** @generated */
	private static Class[] pcFieldTypes = {
		(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
		(integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer"))),
		(quartzJobClass != null ? quartzJobClass : (quartzJobClass = loadClass("net.talvomex.rssp.server.commands.QuartzJob"))),
		(userClass != null ? userClass : (userClass = loadClass("net.talvomex.rssp.entity.dash.User"))),
	};

	/** @generated */
	private static byte[] pcFieldFlags = {
		26,
		26,
		26,
		26,
	};



	/** @generated */
	private static Class pcPCSuperclass = null;


	/** @generated */
	static {
		PCRegistry.register(
				(analysisDataExportScheduleClass != null
				? analysisDataExportScheduleClass :
					(analysisDataExportScheduleClass = loadClass("net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule"))),
					pcFieldNames,
					pcFieldTypes,
					pcFieldFlags,
					pcPCSuperclass,
					"AnalysisDataExportSchedule",
					new AnalysisDataExportSchedule() );
	}
}
