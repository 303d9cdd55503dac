package net.talvomex.rssp.entity.report;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

/**
 * The settings a report is run with: its name and description, the values of its parameters, its
 * chart, and whom the finished report is e-mailed to (SiteProtector users and further addresses,
 * comma separated), with or without the report attached.
 */
@Entity
@Table(name = "ReportSettings")
public class ReportSettings implements Serializable, Cloneable, PersistenceCapable, Externalizable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String reportName;
	private String reportDescription;
	private String emailAddresses;
	private boolean emailAsAttachment;
	private boolean sendNotification;
	private List<ReportParameter> parameters = new ArrayList<ReportParameter>();
	private ChartSettings chartSettings;
	private Set<ReportSettingsEmailUser> emailUsers = new HashSet<ReportSettingsEmailUser>();

	public ReportSettings() {
	}

	public ReportSettings(String reportName, String reportDescription) {
		this.reportName = reportName;
		this.reportDescription = reportDescription;
	}

	@OneToOne(mappedBy = "reportSettings", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	public ChartSettings getChartSettings() {
		if (pcStateManager == null)
			return pcgetChartSettings();
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetChartSettings();
	}

	public void setChartSettings(ChartSettings chartSettings) {
		if (pcStateManager == null) {
			pcsetChartSettings(chartSettings);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetChartSettings(), chartSettings, 0);
	}

	@Column(name = "EmailAddresses")
	public String getEmailAddresses() {
		if (pcStateManager == null)
			return pcgetEmailAddresses();
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetEmailAddresses();
	}

	public void setEmailAddresses(String emailAddresses) {
		if (pcStateManager == null) {
			pcsetEmailAddresses(emailAddresses);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetEmailAddresses(), emailAddresses, 0);
	}

	@Column(name = "EmailAsAttachment")
	public boolean isEmailAsAttachment() {
		if (pcStateManager == null)
			return pcgetEmailAsAttachment();
		pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return pcgetEmailAsAttachment();
	}

	public void setEmailAsAttachment(boolean emailAsAttachment) {
		if (pcStateManager == null) {
			pcsetEmailAsAttachment(emailAsAttachment);
			return;
		}
		pcStateManager.settingBooleanField(this, pcInheritedFieldCount + 2, pcgetEmailAsAttachment(), emailAsAttachment, 0);
	}

	@OneToMany(mappedBy = "reportSettings", fetch = FetchType.EAGER)
	public Set<ReportSettingsEmailUser> getEmailUsers() {
		if (pcStateManager == null)
			return pcgetEmailUsers();
		pcStateManager.accessingField(pcInheritedFieldCount + 3);
		return pcgetEmailUsers();
	}

	public void setEmailUsers(Set<ReportSettingsEmailUser> emailUsers) {
		if (pcStateManager == null) {
			pcsetEmailUsers(emailUsers);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetEmailUsers(), emailUsers, 0);
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ReportSettingsID")
	public Integer getId() {
		if (pcStateManager == null)
			return pcgetId();
		pcStateManager.accessingField(pcInheritedFieldCount + 4);
		return pcgetId();
	}

	public void setId(Integer id) {
		if (pcStateManager == null) {
			pcsetId(id);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 4, pcgetId(), id, 0);
	}

	@OneToMany(mappedBy = "reportSettings", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	public List<ReportParameter> getParameters() {
		if (pcStateManager == null)
			return pcgetParameters();
		pcStateManager.accessingField(pcInheritedFieldCount + 5);
		return pcgetParameters();
	}

	public void setParameters(List<ReportParameter> parameters) {
		if (pcStateManager == null) {
			pcsetParameters(parameters);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 5, pcgetParameters(), parameters, 0);
	}

	@Column(name = "ReportDescription")
	public String getReportDescription() {
		if (pcStateManager == null)
			return pcgetReportDescription();
		pcStateManager.accessingField(pcInheritedFieldCount + 6);
		return pcgetReportDescription();
	}

	public void setReportDescription(String reportDescription) {
		if (pcStateManager == null) {
			pcsetReportDescription(reportDescription);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 6, pcgetReportDescription(), reportDescription, 0);
	}

	@Column(name = "ReportName")
	public String getReportName() {
		if (pcStateManager == null)
			return pcgetReportName();
		pcStateManager.accessingField(pcInheritedFieldCount + 7);
		return pcgetReportName();
	}

	public void setReportName(String reportName) {
		if (pcStateManager == null) {
			pcsetReportName(reportName);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 7, pcgetReportName(), reportName, 0);
	}

	@Column(name = "SendNotification")
	public boolean isSendNotification() {
		if (pcStateManager == null)
			return pcgetSendNotification();
		pcStateManager.accessingField(pcInheritedFieldCount + 8);
		return pcgetSendNotification();
	}

	public void setSendNotification(boolean sendNotification) {
		if (pcStateManager == null) {
			pcsetSendNotification(sendNotification);
			return;
		}
		pcStateManager.settingBooleanField(this, pcInheritedFieldCount + 8, pcgetSendNotification(), sendNotification, 0);
	}

	public boolean shouldSendNotification() {
		return isSendNotification();
	}

	public void addParameter(ReportParameter parameter) {
		getParameters().add(parameter);
	}

	/**
	 * @return the parameters by name
	 */
	@Transient
	public Map<String, ReportParameter> getParametersMap() {
		Map<String, ReportParameter> map = new HashMap<String, ReportParameter>();
		for (ReportParameter parameter : getParameters()) {
			map.put(parameter.getName(), parameter);
		}
		return map;
	}

	/**
	 * Creates an unmanaged copy without an id, with copies of the parameters, chart settings and
	 * e-mail users tied to the copy, so persisting it creates new rows.
	 */
	public Object clone() {
		ReportSettings copy = new ReportSettings(getReportName(), getReportDescription());
		copy.setEmailAddresses(getEmailAddresses());
		copy.setEmailAsAttachment(isEmailAsAttachment());
		copy.setSendNotification(isSendNotification());
		for (ReportParameter parameter : getParameters()) {
			ReportParameter parameterCopy = (ReportParameter) parameter.clone();
			parameterCopy.setReportSettings(copy);
			copy.addParameter(parameterCopy);
		}
		if (getChartSettings() != null) {
			ChartSettings chartCopy = (ChartSettings) getChartSettings().clone();
			chartCopy.setReportSettings(copy);
			copy.setChartSettings(chartCopy);
		}
		for (ReportSettingsEmailUser emailUser : getEmailUsers()) {
			ReportSettingsEmailUser userCopy = new ReportSettingsEmailUser();
			userCopy.setUser(emailUser.getUser());
			userCopy.setReportSettings(copy);
			copy.getEmailUsers().add(userCopy);
		}
		return copy;
	}

	/*enhanced + */
	protected transient StateManager pcStateManager;
	private transient Object pcDetachedState;
	private static int pcInheritedFieldCount;
	/**
	 * The order of pcFieldNames (alphabetical) fixes the field indexes that the accessors, the
	 * switches below and pcFieldTypes and pcFieldFlags use.
	 */
	private static String[] pcFieldNames = { "chartSettings", "emailAddresses", "emailAsAttachment", "emailUsers", "id", "parameters", "reportDescription", "reportName", "sendNotification" };
	private static Class[] pcFieldTypes = { classForName("net.talvomex.rssp.entity.report.ChartSettings"), classForName("java.lang.String"), boolean.class, classForName("java.util.Set"), classForName("java.lang.Integer"), classForName("java.util.List"), classForName("java.lang.String"), classForName("java.lang.String"), boolean.class };
	private static byte[] pcFieldFlags = { 10, 26, 26, 5, 26, 5, 26, 26, 26 };
	private static Class pcPCSuperclass;
	static Class thisClass;

	static {
		PCRegistry.register(thisClass = classForName("net.talvomex.rssp.entity.report.ReportSettings"), pcFieldNames, pcFieldTypes,
				pcFieldFlags, pcPCSuperclass, "ReportSettings", new ReportSettings());
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	protected void pcClearFields() {
		pcsetChartSettings(null);
		pcsetEmailAddresses(null);
		pcsetEmailAsAttachment(false);
		pcsetEmailUsers(null);
		pcsetId(null);
		pcsetParameters(null);
		pcsetReportDescription(null);
		pcsetReportName(null);
		pcsetSendNotification(false);
	}

	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		ReportSettings result = new ReportSettings();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		ReportSettings result = new ReportSettings();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}

	protected static int pcGetManagedFieldCount() {
		return 9;
	}

	public void pcReplaceField(int fieldIndex) {
		switch (fieldIndex - pcInheritedFieldCount) {
		case 0:
			pcsetChartSettings((ChartSettings) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 1:
			pcsetEmailAddresses(pcStateManager.replaceStringField(this, fieldIndex));
			return;
		case 2:
			pcsetEmailAsAttachment(pcStateManager.replaceBooleanField(this, fieldIndex));
			return;
		case 3:
			pcsetEmailUsers((Set) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 4:
			pcsetId((Integer) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 5:
			pcsetParameters((List) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 6:
			pcsetReportDescription(pcStateManager.replaceStringField(this, fieldIndex));
			return;
		case 7:
			pcsetReportName(pcStateManager.replaceStringField(this, fieldIndex));
			return;
		case 8:
			pcsetSendNotification(pcStateManager.replaceBooleanField(this, fieldIndex));
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int[] fieldIndexes) {
		for (int i = 0; i < fieldIndexes.length; i++)
			pcReplaceField(fieldIndexes[i]);
	}

	public void pcProvideField(int fieldIndex) {
		switch (fieldIndex - pcInheritedFieldCount) {
		case 0:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetChartSettings());
			return;
		case 1:
			pcStateManager.providedStringField(this, fieldIndex, pcgetEmailAddresses());
			return;
		case 2:
			pcStateManager.providedBooleanField(this, fieldIndex, pcgetEmailAsAttachment());
			return;
		case 3:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetEmailUsers());
			return;
		case 4:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetId());
			return;
		case 5:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetParameters());
			return;
		case 6:
			pcStateManager.providedStringField(this, fieldIndex, pcgetReportDescription());
			return;
		case 7:
			pcStateManager.providedStringField(this, fieldIndex, pcgetReportName());
			return;
		case 8:
			pcStateManager.providedBooleanField(this, fieldIndex, pcgetSendNotification());
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] fieldIndexes) {
		for (int i = 0; i < fieldIndexes.length; i++)
			pcProvideField(fieldIndexes[i]);
	}

	protected void pcCopyField(ReportSettings other, int fieldIndex) {
		switch (fieldIndex - pcInheritedFieldCount) {
		case 0:
			pcsetChartSettings(other.pcgetChartSettings());
			return;
		case 1:
			pcsetEmailAddresses(other.pcgetEmailAddresses());
			return;
		case 2:
			pcsetEmailAsAttachment(other.pcgetEmailAsAttachment());
			return;
		case 3:
			pcsetEmailUsers(other.pcgetEmailUsers());
			return;
		case 4:
			pcsetId(other.pcgetId());
			return;
		case 5:
			pcsetParameters(other.pcgetParameters());
			return;
		case 6:
			pcsetReportDescription(other.pcgetReportDescription());
			return;
		case 7:
			pcsetReportName(other.pcgetReportName());
			return;
		case 8:
			pcsetSendNotification(other.pcgetSendNotification());
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object obj, int[] fieldIndexes) {
		ReportSettings other = (ReportSettings) obj;
		if (other.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if (pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < fieldIndexes.length; i++)
			pcCopyField(other, fieldIndexes[i]);
	}

	public Object pcGetGenericContext() {
		return pcStateManager == null ? null : pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		return pcStateManager == null ? null : pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		return pcStateManager != null && pcStateManager.isDeleted();
	}

	public boolean pcIsDirty() {
		if (pcStateManager == null)
			return false;
		StateManager sm = pcStateManager;
		RedefinitionHelper.dirtyCheck(sm);
		return sm.isDirty();
	}

	public boolean pcIsNew() {
		return pcStateManager != null && pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		return pcStateManager != null && pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		return pcStateManager != null && pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		return pcStateManager != null && pcStateManager.serializing();
	}

	public void pcDirty(String fieldName) {
		if (pcStateManager != null)
			pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	public Object pcGetVersion() {
		return pcStateManager == null ? null : pcStateManager.getVersion();
	}

	public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
		if (pcStateManager != null) {
			pcStateManager = pcStateManager.replaceStateManager(sm);
			return;
		}
		pcStateManager = sm;
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object oid) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object oid) {
		fieldConsumer.storeObjectField(4 + pcInheritedFieldCount, Integer.valueOf(((IntId) oid).getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		pcsetId(Integer.valueOf(((IntId) oid).getId()));
	}

	public Object pcNewObjectIdInstance(Object o) {
		return new IntId(thisClass, (String) o);
	}

	public Object pcNewObjectIdInstance() {
		return new IntId(thisClass, pcgetId());
	}

	protected ChartSettings pcgetChartSettings() {
		return this.chartSettings;
	}

	protected void pcsetChartSettings(ChartSettings chartSettings) {
		this.chartSettings = chartSettings;
	}

	protected String pcgetEmailAddresses() {
		return this.emailAddresses;
	}

	protected void pcsetEmailAddresses(String emailAddresses) {
		this.emailAddresses = emailAddresses;
	}

	protected boolean pcgetEmailAsAttachment() {
		return this.emailAsAttachment;
	}

	protected void pcsetEmailAsAttachment(boolean emailAsAttachment) {
		this.emailAsAttachment = emailAsAttachment;
	}

	protected Set<ReportSettingsEmailUser> pcgetEmailUsers() {
		return this.emailUsers;
	}

	protected void pcsetEmailUsers(Set<ReportSettingsEmailUser> emailUsers) {
		this.emailUsers = emailUsers;
	}

	protected Integer pcgetId() {
		return this.id;
	}

	protected void pcsetId(Integer id) {
		this.id = id;
	}

	protected List<ReportParameter> pcgetParameters() {
		return this.parameters;
	}

	protected void pcsetParameters(List<ReportParameter> parameters) {
		this.parameters = parameters;
	}

	protected String pcgetReportDescription() {
		return this.reportDescription;
	}

	protected void pcsetReportDescription(String reportDescription) {
		this.reportDescription = reportDescription;
	}

	protected String pcgetReportName() {
		return this.reportName;
	}

	protected void pcsetReportName(String reportName) {
		this.reportName = reportName;
	}

	protected boolean pcgetSendNotification() {
		return this.sendNotification;
	}

	protected void pcsetSendNotification(boolean sendNotification) {
		this.sendNotification = sendNotification;
	}

	public Boolean pcIsDetached() {
		if (pcStateManager != null)
			return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
		if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
			return Boolean.TRUE;
		if (pcgetId() != null)
			return Boolean.TRUE;
		return null;
	}

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	public void pcSetDetachedState(Object state) {
		pcDetachedState = state;
	}

	/**
	 * The read order mirrors writeExternal: unmanaged data, detached state, state manager, then
	 * the managed fields in index order.
	 */
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		pcReadUnmanaged(in);
		pcSetDetachedState(in.readObject());
		pcReplaceStateManager((StateManager) in.readObject());
		pcsetChartSettings((ChartSettings) in.readObject());
		pcsetEmailAddresses((String) in.readObject());
		pcsetEmailAsAttachment(in.readBoolean());
		pcsetEmailUsers((Set) in.readObject());
		if (pcStateManager != null)
			pcStateManager.proxyDetachedDeserialized(3);
		pcsetId((Integer) in.readObject());
		pcsetParameters((List) in.readObject());
		if (pcStateManager != null)
			pcStateManager.proxyDetachedDeserialized(5);
		pcsetReportDescription((String) in.readObject());
		pcsetReportName((String) in.readObject());
		pcsetSendNotification(in.readBoolean());
	}

	protected void pcReadUnmanaged(ObjectInput in) throws IOException, ClassNotFoundException {

	}

	public void writeExternal(ObjectOutput out) throws IOException {
		pcWriteUnmanaged(out);
		if (pcStateManager != null) {
			if (pcStateManager.writeDetached(out))
				return;
		} else {
			out.writeObject(pcGetDetachedState());
			out.writeObject(null);
		}
		out.writeObject(pcgetChartSettings());
		out.writeObject(pcgetEmailAddresses());
		out.writeBoolean(pcgetEmailAsAttachment());
		out.writeObject(pcgetEmailUsers());
		out.writeObject(pcgetId());
		out.writeObject(pcgetParameters());
		out.writeObject(pcgetReportDescription());
		out.writeObject(pcgetReportName());
		out.writeBoolean(pcgetSendNotification());
	}

	protected void pcWriteUnmanaged(ObjectOutput out) throws IOException {

	}
	/*enhanced - */
}
