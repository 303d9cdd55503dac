package net.talvomex.rssp.entity.report;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import net.talvomex.rssp.entity.dash.User;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

/**
 * A SiteProtector user who is e-mailed the reports made with the given report settings.
 */
@Entity
@Table(name = "ReportSettingsEmailUser")
public class ReportSettingsEmailUser implements Serializable, PersistenceCapable, Externalizable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private ReportSettings reportSettings;
	private User user;

	public ReportSettingsEmailUser() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ReportSettingsEmailUserID")
	public Integer getId() {
		if (pcStateManager == null)
			return pcgetId();
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetId();
	}

	public void setId(Integer id) {
		if (pcStateManager == null) {
			pcsetId(id);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetId(), id, 0);
	}

	@ManyToOne
	@JoinColumn(name = "ReportSettingsID", nullable = false)
	public ReportSettings getReportSettings() {
		if (pcStateManager == null)
			return pcgetReportSettings();
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetReportSettings();
	}

	public void setReportSettings(ReportSettings reportSettings) {
		if (pcStateManager == null) {
			pcsetReportSettings(reportSettings);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetReportSettings(), reportSettings, 0);
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "PrincipalID", nullable = false)
	public User getUser() {
		if (pcStateManager == null)
			return pcgetUser();
		pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return pcgetUser();
	}

	public void setUser(User user) {
		if (pcStateManager == null) {
			pcsetUser(user);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetUser(), user, 0);
	}


	/*enhanced + */
	protected transient StateManager pcStateManager;
	private transient Object pcDetachedState;
	private static int pcInheritedFieldCount;
	/**
	 * The order of pcFieldNames (alphabetical) fixes the field indexes that the accessors, the
	 * switches below and pcFieldTypes and pcFieldFlags use.
	 */
	private static String[] pcFieldNames = { "id", "reportSettings", "user" };
	private static Class[] pcFieldTypes = { classForName("java.lang.Integer"), classForName("net.talvomex.rssp.entity.report.ReportSettings"), classForName("net.talvomex.rssp.entity.dash.User") };
	private static byte[] pcFieldFlags = { 26, 10, 10 };
	private static Class pcPCSuperclass;
	static Class thisClass;

	static {
		PCRegistry.register(thisClass = classForName("net.talvomex.rssp.entity.report.ReportSettingsEmailUser"), pcFieldNames, pcFieldTypes,
				pcFieldFlags, pcPCSuperclass, "ReportSettingsEmailUser", new ReportSettingsEmailUser());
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
		pcsetId(null);
		pcsetReportSettings(null);
		pcsetUser(null);
	}

	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		ReportSettingsEmailUser result = new ReportSettingsEmailUser();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		ReportSettingsEmailUser result = new ReportSettingsEmailUser();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}

	protected static int pcGetManagedFieldCount() {
		return 3;
	}

	public void pcReplaceField(int fieldIndex) {
		switch (fieldIndex - pcInheritedFieldCount) {
		case 0:
			pcsetId((Integer) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 1:
			pcsetReportSettings((ReportSettings) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 2:
			pcsetUser((User) pcStateManager.replaceObjectField(this, fieldIndex));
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
			pcStateManager.providedObjectField(this, fieldIndex, pcgetId());
			return;
		case 1:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetReportSettings());
			return;
		case 2:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetUser());
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] fieldIndexes) {
		for (int i = 0; i < fieldIndexes.length; i++)
			pcProvideField(fieldIndexes[i]);
	}

	protected void pcCopyField(ReportSettingsEmailUser other, int fieldIndex) {
		switch (fieldIndex - pcInheritedFieldCount) {
		case 0:
			pcsetId(other.pcgetId());
			return;
		case 1:
			pcsetReportSettings(other.pcgetReportSettings());
			return;
		case 2:
			pcsetUser(other.pcgetUser());
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object obj, int[] fieldIndexes) {
		ReportSettingsEmailUser other = (ReportSettingsEmailUser) obj;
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
		fieldConsumer.storeObjectField(0 + pcInheritedFieldCount, Integer.valueOf(((IntId) oid).getId()));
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

	protected Integer pcgetId() {
		return this.id;
	}

	protected void pcsetId(Integer id) {
		this.id = id;
	}

	protected ReportSettings pcgetReportSettings() {
		return this.reportSettings;
	}

	protected void pcsetReportSettings(ReportSettings reportSettings) {
		this.reportSettings = reportSettings;
	}

	protected User pcgetUser() {
		return this.user;
	}

	protected void pcsetUser(User user) {
		this.user = user;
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
		pcsetId((Integer) in.readObject());
		pcsetReportSettings((ReportSettings) in.readObject());
		pcsetUser((User) in.readObject());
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
		out.writeObject(pcgetId());
		out.writeObject(pcgetReportSettings());
		out.writeObject(pcgetUser());
	}

	protected void pcWriteUnmanaged(ObjectOutput out) throws IOException {

	}
	/*enhanced - */
}
