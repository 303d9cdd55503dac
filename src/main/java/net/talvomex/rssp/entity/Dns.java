package net.talvomex.rssp.entity;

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
 * The DNS name of a network interface.
 */
@DataCache(enabled = false)
@Entity
@Table(name = "DNS")
public class Dns implements Serializable, PersistenceCapable, Externalizable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String dnsname;

	public Dns() {
	}

	public Dns(String dnsname) {
		this.dnsname = dnsname;
	}

	@Column(name = "DNSName")
	public String getDnsname() {
		if (pcStateManager == null)
			return pcgetDnsname();
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetDnsname();
	}

	public void setDnsname(String dnsname) {
		if (pcStateManager == null) {
			pcsetDnsname(dnsname);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 0, pcgetDnsname(), dnsname, 0);
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "DNSID")
	public Integer getId() {
		if (pcStateManager == null)
			return pcgetId();
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetId();
	}

	public void setId(Integer id) {
		if (pcStateManager == null) {
			pcsetId(id);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetId(), id, 0);
	}


	/*enhanced + */
	protected transient StateManager pcStateManager;
	private transient Object pcDetachedState;
	private static int pcInheritedFieldCount;
	/**
	 * The order of pcFieldNames (alphabetical) fixes the field indexes that the accessors, the
	 * switches below and pcFieldTypes and pcFieldFlags use.
	 */
	private static String[] pcFieldNames = { "dnsname", "id" };
	private static Class[] pcFieldTypes = { classForName("java.lang.String"), classForName("java.lang.Integer") };
	private static byte[] pcFieldFlags = { 26, 26 };
	private static Class pcPCSuperclass;
	static Class thisClass;

	static {
		PCRegistry.register(thisClass = classForName("net.talvomex.rssp.entity.Dns"), pcFieldNames, pcFieldTypes,
				pcFieldFlags, pcPCSuperclass, "Dns", new Dns());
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
		pcsetDnsname(null);
		pcsetId(null);
	}

	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		Dns result = new Dns();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		Dns result = new Dns();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}

	protected static int pcGetManagedFieldCount() {
		return 2;
	}

	public void pcReplaceField(int fieldIndex) {
		switch (fieldIndex - pcInheritedFieldCount) {
		case 0:
			pcsetDnsname(pcStateManager.replaceStringField(this, fieldIndex));
			return;
		case 1:
			pcsetId((Integer) pcStateManager.replaceObjectField(this, fieldIndex));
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
			pcStateManager.providedStringField(this, fieldIndex, pcgetDnsname());
			return;
		case 1:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetId());
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] fieldIndexes) {
		for (int i = 0; i < fieldIndexes.length; i++)
			pcProvideField(fieldIndexes[i]);
	}

	protected void pcCopyField(Dns other, int fieldIndex) {
		switch (fieldIndex - pcInheritedFieldCount) {
		case 0:
			pcsetDnsname(other.pcgetDnsname());
			return;
		case 1:
			pcsetId(other.pcgetId());
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object obj, int[] fieldIndexes) {
		Dns other = (Dns) obj;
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
		fieldConsumer.storeObjectField(1 + pcInheritedFieldCount, Integer.valueOf(((IntId) oid).getId()));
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

	protected String pcgetDnsname() {
		return this.dnsname;
	}

	protected void pcsetDnsname(String dnsname) {
		this.dnsname = dnsname;
	}

	protected Integer pcgetId() {
		return this.id;
	}

	protected void pcsetId(Integer id) {
		this.id = id;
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
		pcsetDnsname((String) in.readObject());
		pcsetId((Integer) in.readObject());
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
		out.writeObject(pcgetDnsname());
		out.writeObject(pcgetId());
	}

	protected void pcWriteUnmanaged(ObjectOutput out) throws IOException {

	}
	/*enhanced - */
}
