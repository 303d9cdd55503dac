/*
 * Stores one numbered revision of a policy document as a JPA entity. The entity keeps the document
 * bytes in a BinaryData row, along with who changed it and when, and counters for deployments and
 * scheduled runs. Creating or copying a revision sends the bytes through setContent, which writes
 * the policy's name and the revision number into the root policy element before storing them.
 * merge folds another revision's elements into this one's XML path by path, marks up both sides
 * and stores the result. The public getters and setters of persistent fields go through the
 * pcget/pcset accessors and, when a StateManager is attached, first report the access or change to
 * it by a fixed field index. Java serialization writes and reads those fields in one fixed order.
 */
package net.talvomex.rssp.entity.policy;

import java.io.ByteArrayInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.PolicyObjectImpl;
import net.talvomex.rssp.entity.SchemaNamespace;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.util.XmlUtil;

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
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Mapped to the PolicyRepositoryVersion table with OpenJPA's data cache disabled for this type.
 * Row identity is the generated id, while equals and hashCode use only the policy and the version
 * number.
 */
@Entity
@Table(name = "PolicyRepositoryVersion")
@DataCache(enabled = false)
public class PolicyVersionImpl extends PolicyObjectImpl implements Serializable, PolicyVersion, PersistenceCapable,
		Externalizable {

	/**
	 * Used only by setContent, to log documents whose name and version attributes could not be
	 * set.
	 */
	private static Logger trace = Logger
			.getLogger(PolicyVersionImpl.class.getName());

	/**
	 * Owning policy; namespace, schema version, document type, name and repository are all read
	 * through it.
	 */
	private Policy policy;
	/**
	 * Filled by the database identity column on insert and null before that; pcIsDetached treats a
	 * non-null id as detached.
	 */
	private Integer id;
	/**
	 * Holds the document bytes, mime type and secured flag; fetched lazily and cascaded with every
	 * operation on this version.
	 */
	private BinaryData binaryData;
	private User lastModifiedBy;
	private Date lastModifiedAt;
	/**
	 * Revision number, also written into the document's version attribute as N.0.0 by setContent.
	 */
	private Integer version;
	private String userComment;
	/**
	 * Starts at 0 so the increment methods can unbox it on a fresh instance; pcClearFields resets
	 * it to null.
	 */
	private Integer deploymentCount = 0;
	private Integer scheduledCount = 0;

	/**
	 * Used by JPA and by pcNewInstance; leaves both counters at 0 and every other field null.
	 */
	public PolicyVersionImpl() {
		super();
	}

	public PolicyVersionImpl(Policy policy, Integer version, byte[] content) {
		// Policy and version must be set before initContent, because setContent reads the policy's
		// document type, namespace and name and this version's number to stamp the document.
		this();
		setPolicy(policy);
		setVersion(version);
		setLastModifiedAt(new Date(System.currentTimeMillis()));
		initContent(content);
	}

	public PolicyVersionImpl(Policy policy, Integer version, BinaryData binaryData) {
		// The given BinaryData is attached unchanged, so its bytes never pass through setContent
		// and no name or version attribute is stamped.
		this();
		setPolicy(policy);
		setVersion(version);
		setLastModifiedAt(new Date(System.currentTimeMillis()));
		setBinaryData(binaryData);
	}

	private void initContent(byte[] content) {
		// Assigns the field directly rather than through setBinaryData, so no state manager is
		// told; the BinaryData is built from the policy's memento, so the policy must already be
		// set.
		binaryData = new BinaryData(policy.getDocumentTypeMemento());
		// Mime type and secured flag come from the document type only when there is one; otherwise
		// they are left as BinaryData's constructor set them.
		if (getDocumentType() != null) {
			getBinaryData().setMimeType(getPolicy().getDocumentType().getMimeType());
			getBinaryData().setSecured(getPolicy().getDocumentType().isSecure());
		}

		setContent(content);
	}

	@ManyToOne(targetEntity = PolicyImpl.class)
	@JoinColumn(name = "PolicyRepositoryID", nullable = false)
	public Policy getPolicy() {
		// With no state manager the instance is unmanaged or detached and the field is read
		// directly; otherwise accessingField lets the manager load it first.
		if (pcStateManager == null) {
			return pcgetPolicy();
		}
		// Slot 5 is policy's position in pcFieldNames; the same number must be used in
		// pcReplaceField, pcProvideField and pcCopyField.
		int fieldIndex = pcInheritedFieldCount + 5;
		pcStateManager.accessingField(fieldIndex);
		return pcgetPolicy();
	}

	public void setPolicy(Policy policy) {
		if (pcStateManager == null) {
			pcsetPolicy(policy);
			return;
		}
		// The manager gets the old and new value and records the change, instead of the field
		// being written here.
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 5, pcgetPolicy(), policy, 0);
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "PolicyRepositoryVersionID")
	public Integer getId() {
		if (pcStateManager == null) {
			return pcgetId();
		}
		// Slot 2 is the id; pcCopyKeyFieldsFromObjectId writes the same slot.
		int fieldIndex = pcInheritedFieldCount + 2;
		pcStateManager.accessingField(fieldIndex);
		return pcgetId();
	}

	public void setId(Integer id) {
		if (pcStateManager == null) {
			pcsetId(id);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetId(), id, 0);
	}

	@ManyToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	@JoinColumn(name = "BinaryDataID", nullable = false)
	public BinaryData getBinaryData() {
		if (pcStateManager == null) {
			return pcgetBinaryData();
		}
		// Slot 0 is binaryData, the lazily fetched field, so this notice is what lets the manager
		// load the content on first access.
		int fieldIndex = pcInheritedFieldCount + 0;
		pcStateManager.accessingField(fieldIndex);
		return pcgetBinaryData();
	}

	public void setBinaryData(BinaryData binaryData) {
		if (pcStateManager == null) {
			pcsetBinaryData(binaryData);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetBinaryData(), binaryData, 0);
	}

	@Transient
	public SchemaNamespace getNamespace() {
		// Namespace is not stored here; reading and writing go to the owning policy, so
		// setNamespace changes the policy itself.
		return getPolicy().getNamespace();
	}

	public void setNamespace(SchemaNamespace namespace) {
		getPolicy().setNamespace(namespace);
	}

	@Transient
	public String getSchemaVersion() {
		return getPolicy().getSchemaVersion();
	}

	public void setSchemaVersion(String schemaVersion) {

	}
	
	@Transient
	public DocumentTypeMemento getDocumentTypeMemento() {
		return getPolicy().getDocumentTypeMemento();
	}
	
	@Transient
	public DocumentType getDocumentType() {
		// Reads the policy field without the state-manager notice that getPolicy gives; a null
		// policy throws NullPointerException.
		return policy.getDocumentType();
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "LastModifiedByPrincipalID")
	public User getLastModifiedBy() {
		if (pcStateManager == null) {
			return pcgetLastModifiedBy();
		}
		// Slot 4 is lastModifiedBy, fetched eagerly with the version.
		int fieldIndex = pcInheritedFieldCount + 4;
		pcStateManager.accessingField(fieldIndex);
		return pcgetLastModifiedBy();
	}

	public void setLastModifiedBy(User createdBy) {
		if (pcStateManager == null) {
			pcsetLastModifiedBy(createdBy);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 4, pcgetLastModifiedBy(), createdBy, 0);
	}

	public Date getLastModifiedAt() {
		if (pcStateManager == null) {
			return pcgetLastModifiedAt();
		}
		// Slot 3 is lastModifiedAt, the one Date field; readExternal refers to it by that number.
		int fieldIndex = pcInheritedFieldCount + 3;
		pcStateManager.accessingField(fieldIndex);
		return pcgetLastModifiedAt();
	}

	public void setLastModifiedAt(Date lastModifiedAt) {
		if (pcStateManager == null) {
			pcsetLastModifiedAt(lastModifiedAt);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetLastModifiedAt(), lastModifiedAt, 0);
	}

	public Integer getVersion() {
		if (pcStateManager == null) {
			return pcgetVersion();
		}
		// Slot 8 is version, the last of the nine slots.
		int fieldIndex = pcInheritedFieldCount + 8;
		pcStateManager.accessingField(fieldIndex);
		return pcgetVersion();
	}

	public void setVersion(Integer version) {
		if (pcStateManager == null) {
			pcsetVersion(version);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 8, pcgetVersion(), version, 0);
	}

	public String getUserComment() {
		if (pcStateManager == null) {
			return pcgetUserComment();
		}
		int fieldIndex = pcInheritedFieldCount + 7;
		pcStateManager.accessingField(fieldIndex);
		return pcgetUserComment();
	}

	public void setUserComment(String userComment) {
		if (pcStateManager == null) {
			pcsetUserComment(userComment);
			return;
		}
		// userComment is the only String field, so it uses settingStringField here and the String
		// variants in the replace and provide callbacks.
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 7, pcgetUserComment(), userComment, 0);
	}

	@Override
	public void update(User actor) {
		// Stamps the acting user and the current clock time; nothing is saved here.
		this.setLastModifiedBy(actor);
		this.setLastModifiedAt(new Date());

	}

	public PolicyVersionImpl createNextVersion(Integer currentVersion) {
		// currentVersion must not be null, because adding 1 unboxes it; for example 4 gives
		// version 5, and the copied document is restamped with version 5.0.0. Only content, mime
		// type, secured flag and user comment carry over, so counters start at 0 and
		// lastModifiedBy is unset.
		PolicyVersionImpl next = createVersion(currentVersion + 1);
		next.setUserComment(this.getUserComment());
		return next;
	}

	public PolicyVersionImpl createNextVersion(Integer currentVersion, BinaryData binaryData) {
		// A null binaryData falls back to copying this version's content.
		if (binaryData == null) {
			return createNextVersion(currentVersion);
		}
		// A null currentVersion gives a null version here rather than an exception.
		PolicyVersionImpl next = new PolicyVersionImpl(this.getPolicy(),
				(currentVersion == null ? null : (currentVersion + 1)), binaryData);
		next.setUserComment(this.getUserComment());
		return next;
	}

	public PolicyVersionImpl copy() {
		// The result has the same policy and version number but no id, so it equals this instance
		// under equals.
		return createVersion(this.getVersion());
	}

	private PolicyVersionImpl createVersion(Integer aVersion) {
		// The content constructor runs setContent, which restamps the root element with aVersion.
		PolicyVersionImpl v = new PolicyVersionImpl(getPolicy(), aVersion, this.getBinaryData().getContent());
		// The source's mime type and secured flag are copied over whatever initContent took from
		// the document type.
		v.getBinaryData().setMimeType(getBinaryData().getMimeType());
		v.getBinaryData().setSecured(getBinaryData().getSecured());
		return v;
	}

	/**
	 * Sets the raw document content. If the document type is not a support document, this ensures that the name and version attributes
	 * of the document match the values from the PolicyVersion.
	 * 
	 * @param contents
	 *            new document content
	 */
	@Override
	public void setContent(byte[] contents) {
		try {
			// Any failure below, such as a null document type, unparsable bytes or no root policy
			// element (el is then null), is caught, and the original bytes are stored unchanged.
			if (!getDocumentType().isSupportDocument()) {
				
				// Adds the name and version attributes to the top level element of the document
				Document doc = XmlUtil.parse(new ByteArrayInputStream(contents));
				// The prefix ns1 is bound to the policy's namespace URI, so only a root policy
				// element in that namespace matches.
				XPath elPath = XPath.newInstance("/ns1:policy");
				elPath.addNamespace("ns1", getPolicy().getNamespace().getNamespace());
				Element el = (Element) elPath.selectSingleNode(doc);
				el.setAttribute("name", getPolicy().getName());
				// For example version 3 gives version="3.0.0".
				el.setAttribute("version", String.valueOf(getVersion()) + ".0.0");
				// The rewritten document replaces the caller's bytes, encoded as UTF-8.
				contents = XmlUtil.output(doc).getBytes("UTF-8");
			}
		} catch (Exception ex) {
			// Logged at info level only; the method goes on and stores the content.
			trace.info("Unable to set name/version info in policy version", ex);
		}
		
		super.setContent(contents);
	}

	public void incrementDeployment() {
		setDeploymentCount(getDeploymentCount() + 1);
	}

	public void decrementDeployment() {
		// Floors at zero, so a decrement at 0 leaves the count unchanged instead of going
		// negative.
		if (getDeploymentCount() > 0)
			setDeploymentCount(getDeploymentCount() - 1);
	}

	public void incrementScheduled() {
		setScheduledCount(getScheduledCount() + 1);
	}

	public void incrementScheduled(int count) {
		// Adds count in one step, with no bound check.
		setScheduledCount(getScheduledCount() + count);
	}

	public void decrementScheduled() {
		if (getScheduledCount() > 0)
			setScheduledCount(getScheduledCount() - 1);
	}

	@Transient
	public List<UsageScope> getUsageScopes() {
		return getPolicy().getUsageScopes();
	}

	public Integer getDeploymentCount() {
		if (pcStateManager == null) {
			return pcgetDeploymentCount();
		}
		int fieldIndex = pcInheritedFieldCount + 1;
		pcStateManager.accessingField(fieldIndex);
		return pcgetDeploymentCount();
	}

	public void setDeploymentCount(Integer deploymentCount) {
		if (pcStateManager == null) {
			pcsetDeploymentCount(deploymentCount);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetDeploymentCount(), deploymentCount, 0);
	}

	public Integer getScheduledCount() {
		if (pcStateManager == null) {
			return pcgetScheduledCount();
		}
		int fieldIndex = pcInheritedFieldCount + 6;
		pcStateManager.accessingField(fieldIndex);
		return pcgetScheduledCount();
	}

	public void setScheduledCount(Integer scheduledCount) {
		if (pcStateManager == null) {
			pcsetScheduledCount(scheduledCount);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 6, pcgetScheduledCount(), scheduledCount, 0);
	}

	@Transient
	public PolicyRepository getPolicyRepository() {
		return getPolicy().getPolicyRepository();
	}

	@Transient
	public boolean isGlobalObjectVersion() {
		// True only for the latest version of a global policy; Objects.equals treats two null
		// version numbers as equal.
		return getPolicy().isGlobalObject() && Objects.equals(getVersion(), getPolicy().getLatestVersion().getVersion());
	}

	@Transient
	public PolicyContext getPolicyContext(AgentVersionAndMode mode) {
		PolicyRepository repository = getPolicyRepository();
		// A repository may have no agent or no group; the matching id in the context is then null.
		Integer componentId = repository.getAgent() == null ? null : repository.getAgent().getId();
		Integer groupId = repository.getGroup() == null ? null : repository.getGroup().getId();
		return new PolicyContext(componentId, groupId, repository.getId(), mode, getPolicy().getName(),
				getNamespace().getNamespace(), getSchemaVersion(), getVersion());
	}

	@Transient
	public Document getXml() throws IOException, JDOMException {
		// Parses the stored bytes anew on each call, so every caller gets its own Document, and
		// edits to it reach the stored content only through setContent.
		return XmlUtil.parse(new ByteArrayInputStream(getBinaryData().getContent()));
	}

	public Map<Element, MergeConflicts> merge(PolicyVersion source) throws IOException, JDOMException {
		// Both versions must share one document type memento; this is checked before either
		// document is parsed.
		if (!source.getPolicy().getDocumentTypeMemento().equals(this.getDocumentTypeMemento())) {
			throw new IllegalArgumentException("You can't merge " + source + " with " + this
					+ ".  Namespace and schema version aren't the same.");
		}

		// Mapping of source elements to conflict list
		Map<Element, MergeConflicts> mergeElements = new HashMap<Element, MergeConflicts>();
		Document sourceDoc = source.getXml();
		Document destDoc = this.getXml();
		// Merge paths come from this version's document type and are applied to both documents.
		List<MergingPath> paths = getDocumentType().getMergingPaths();

		// Merge each element identified by path
		int ordinal = 1;
		for (MergingPath mergePath : paths) {
			// Destination elements are selected once per path, before any source element is
			// merged, and each source element is checked against that list.
			List<Element> destElements = mergePath.select(destDoc);
			List<Element> sourceElements = mergePath.select(sourceDoc);
			for (Element sourceElem : sourceElements) {

				// Check for conflicts
				MergeConflicts mergeConflicts = mergePath.conflicts(sourceElem, destElements);
				// A source element is added only if it is not a duplicate and it either has no
				// conflicts or has conflicts the user can resolve. This is decided before
				// doNonUserCorrections runs, so those corrections do not change it.
				boolean addElement = !mergeConflicts.isDuplicate()
						&& (!mergeConflicts.anyConflicts() || mergeConflicts.canUserResolve());

				// Markup source element with merge info
				mergePath.markupSourceElement(sourceElem, mergeConflicts, ordinal++, destElements.size()
						+ sourceElements.size());
				// Each source element is recorded with its conflicts, whether or not it gets
				// added.
				mergeElements.put(sourceElem, mergeConflicts);

				// Corrections need to be made without user intervention
				mergeConflicts.doNonUserCorrections();

				// Add source element to destination
				if (addElement) {
					mergePath.merge(destDoc, sourceElem);
				}
			}

			// Markup dest element
			for (int i = 0; i < destElements.size(); i++) {
				// Destination elements are numbered after all of this path's source elements.
				Element destElem = destElements.get(i);
				mergePath.markupDestinationElement(destElem, ordinal++);
			}
		}

		// Update contents with merged xml
		setContent(XmlUtil.output(destDoc).getBytes("UTF-8"));

		return mergeElements;
	}

	/**
	 * Renders a human readable representation.
	 */
	@Override
	public String toString() {
		// The message key takes the policy's text and the version number as its arguments.
		return I18n.getInstance().getI18n("iss.document.policyVersion.toString.format", getPolicy().toString(),
				getVersion());
	}

	public String toString(TabContext context) {
		// The owner may be null; the plain form is then returned without an owner label.
		DeploymentTarget owner = getPolicyRepository().getOwner();
		if (owner == null) {
			return toString();
		}
		return I18n.getInstance().getI18n("iss.document.policyVersion.toString.title", toString(), owner.getLabel());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Accepts any PolicyVersion, not only this class.
		if (o == null || !(o instanceof PolicyVersion))
			return false;

		PolicyVersion that = (PolicyVersion) o;

		// Only policy and version number are compared; id, content and counters are ignored, so
		// two unsaved copies of the same revision are equal.
		if (getPolicy() != null ? !getPolicy().equals(that.getPolicy()) : that.getPolicy() != null)
			return false;
		if (getVersion() != null ? !getVersion().equals(that.getVersion()) : that.getVersion() != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same two values as equals, with null counted as 0; for example a policy hash of
		// 7 and version 2 give 31*7+2 = 219.
		int result = getPolicy() != null ? getPolicy().hashCode() : 0;
		result = 31 * result + (getVersion() != null ? getVersion().hashCode() : 0);
		return result;
	}

	/**
	 * WARNING: THIS CODE IS GENERATED OR UPDATED BY OPENJPA ENHANCER!!! DO NOT MODIFY OR YOUR CHANGES WILL BE CLOBBERED!!!
	 * 
	 */

	/** Inheritance Status Field */

	private static int pcInheritedFieldCount;

	/**
	 * Allocate array for persistence-capable superclass managed field names
	 */

	private static String[] pcFieldNames;

	/**
	 * Allocate array for persistence-capable superclass field types
	 */

	private static Class[] pcFieldTypes;

	/**
	 * Allocate array for persistence-capable superclass field flags
	 */

	private static byte[] pcFieldFlags;

	/**
	 * Type registration for persistence-capable superclass state manager hooks
	 */

	private static Class pcPCSuperclass;

	static {
		// loadFields must run first, because it fills pcFieldNames and pcFieldFlags, which are
		// passed to PCRegistry.register below.
		loadFields();
		// One type per name in pcFieldNames, in the same order; each Class is loaded once and then
		// cached in the static fields at the end of the class.
		pcFieldTypes = new Class[] {
				(PolicyVersionImpl.binaryDataClass != null) ? PolicyVersionImpl.binaryDataClass
						: (PolicyVersionImpl.binaryDataClass = loadClass("net.talvomex.rssp.entity.BinaryData")),
				(PolicyVersionImpl.integerClass != null) ? PolicyVersionImpl.integerClass
						: (PolicyVersionImpl.integerClass = loadClass("java.lang.Integer")),
				(PolicyVersionImpl.integerClass != null) ? PolicyVersionImpl.integerClass
						: (PolicyVersionImpl.integerClass = loadClass("java.lang.Integer")),
				(PolicyVersionImpl.dateClass != null) ? PolicyVersionImpl.dateClass
						: (PolicyVersionImpl.dateClass = loadClass("java.util.Date")),
				(PolicyVersionImpl.userClass != null) ? PolicyVersionImpl.userClass
						: (PolicyVersionImpl.userClass = loadClass("net.talvomex.rssp.entity.dash.User")),
				(PolicyVersionImpl.policyClass != null) ? PolicyVersionImpl.policyClass
						: (PolicyVersionImpl.policyClass = loadClass("net.talvomex.rssp.entity.policy.Policy")),
				(PolicyVersionImpl.integerClass != null) ? PolicyVersionImpl.integerClass
						: (PolicyVersionImpl.integerClass = loadClass("java.lang.Integer")),
				(PolicyVersionImpl.stringClass != null) ? PolicyVersionImpl.stringClass
						: (PolicyVersionImpl.stringClass = loadClass("java.lang.String")),
				(PolicyVersionImpl.integerClass != null) ? PolicyVersionImpl.integerClass
						: (PolicyVersionImpl.integerClass = loadClass("java.lang.Integer")) };
		// Registers the field metadata together with a prototype built by the no-argument
		// constructor; pcPCSuperclass is never assigned in this class, so null is passed for it.
		PCRegistry.register(
				(PolicyVersionImpl.policyVersionImplClass != null) ? PolicyVersionImpl.policyVersionImplClass
						: (PolicyVersionImpl.policyVersionImplClass = loadClass("net.talvomex.rssp.entity.policy.PolicyVersionImpl")),
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "PolicyVersionImpl", new PolicyVersionImpl());
	}

	/**
	 * Persistence-capable superclass related fields
	 */

	protected transient StateManager pcStateManager;

	/**
	 * Loads the persistent field names and flags.
	 */

	private static void loadFields() {
		// The names are in alphabetical order, and each name's position is the slot number used by
		// every accessor and switch in this class.
		pcFieldNames = new String[] { "binaryData", "deploymentCount", "id", "lastModifiedAt", "lastModifiedBy", "policy",
				"scheduledCount", "userComment", "version" };
		pcFieldFlags = new byte[] { 21, 26, 26, 26, 26, 10, 26, 26, 26 };
	}

	/**
	 * Returns the enhancement contract version.
	 */

	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	/**
	 * Loads the class represented by the specified string.
	 */

	static Class loadClass(String s) {
		try {
			// A missing class becomes NoClassDefFoundError, an unchecked error, so the static
			// initializer needs no checked-exception handling.
			return Class.forName(s);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	/**
	 * Resets all fields managed by a persistence-capable superclass to the default state. This is used as part of the detach process to
	 * allow the mechanism used by managed fields in the instance to overwrite the current value of managed fields that were not accessed
	 * during naive detachment.
	 */

	protected void pcClearFields() {
		// Nulls every field, including the counters the constructor set to 0, so only the values
		// the state manager later supplies are present.
		pcsetBinaryData(null);
		pcsetDeploymentCount(null);
		pcsetId(null);
		pcsetLastModifiedAt(null);
		pcsetLastModifiedBy(null);
		pcsetPolicy(null);
		pcsetScheduledCount(null);
		pcsetUserComment(null);
		pcsetVersion(null);
	}

	/**
	 * Creates a new instance of the given <code>oid</code> type using the provided <code>StateManager</code> sm. This is used during
	 * state transition for existing objects that become hollow and now need to be managed.
	 */

	public PersistenceCapable pcNewInstance(StateManager sm, Object obj, boolean flag) {
		PolicyVersionImpl result = new PolicyVersionImpl();
		// Fields are cleared only when flag is true; obj must be an IntId, whose value becomes the
		// id.
		if (flag) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(obj);
		return result;
	}

	/**
	 * Creates a new instance of this class using the given <code>StateManager</code> sm and manipulation flag value. This is used in
	 * state transition for newly persistent instances and all StateManager controlled object construction.
	 */

	public PersistenceCapable pcNewInstance(StateManager sm, boolean flag) {
		// Unlike the other overload, no id is set from an object id.
		PolicyVersionImpl result = new PolicyVersionImpl();
		if (flag) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		return result;
	}

	/**
	 * Returns the total number of managed persistent fields for this class and all its super classes.
	 */

	protected static int pcGetManagedFieldCount() {
		// Nine, matching the lengths of pcFieldNames and pcFieldTypes.
		return 9;
	}

	/**
	 * Used by StateManager to replace the value of a single field.
	 */

	public void pcReplaceField(int fieldIndex) {
		int superFieldIndex;
		// Indexes below pcInheritedFieldCount would belong to a superclass and are rejected.
		// pcInheritedFieldCount is never assigned in this class, so it stays 0 and absolute and
		// local indexes are equal.
		if ((superFieldIndex = fieldIndex - pcInheritedFieldCount) < 0) {
			throw new IllegalArgumentException();
		}
		switch (superFieldIndex) {
		case 0:
			// Each case fetches the value for the absolute index from the manager and stores it
			// raw, without telling the manager again.
			pcsetBinaryData((BinaryData) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 1:
			pcsetDeploymentCount((Integer) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 2:
			pcsetId((Integer) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 3:
			pcsetLastModifiedAt((Date) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 4:
			pcsetLastModifiedBy((User) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 5:
			pcsetPolicy((Policy) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 6:
			pcsetScheduledCount((Integer) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 7:
			pcsetUserComment(pcStateManager.replaceStringField(this, fieldIndex));
			return;
		case 8:
			pcsetVersion((Integer) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Used by StateManager to replace the value of multiple fields.
	 */

	public void pcReplaceFields(int[] fields) {
		// Fields are replaced in array order; a bad index throws partway through, leaving the
		// earlier fields already replaced.
		for (int i = 0; i < fields.length; i++) {
			pcReplaceField(fields[i]);
		}
	}

	/**
	 * Used by StateManager to provide the current value of a single field to the StateManager.
	 */

	public void pcProvideField(int fieldIndex) {
		int superFieldIndex;
		if ((superFieldIndex = fieldIndex - pcInheritedFieldCount) < 0) {
			throw new IllegalArgumentException();
		}
		switch (superFieldIndex) {
		case 0:
			// Case numbers must match pcReplaceField and pcCopyField slot for slot.
			pcStateManager.providedObjectField(this, fieldIndex, pcgetBinaryData());
			return;
		case 1:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetDeploymentCount());
			return;
		case 2:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetId());
			return;
		case 3:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetLastModifiedAt());
			return;
		case 4:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetLastModifiedBy());
			return;
		case 5:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetPolicy());
			return;
		case 6:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetScheduledCount());
			return;
		case 7:
			pcStateManager.providedStringField(this, fieldIndex, pcgetUserComment());
			return;
		case 8:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetVersion());
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Used by StateManager to provide the current value of multiple field to the StateManager.
	 */

	public void pcProvideFields(int[] fields) {
		for (int i = 0; i < fields.length; i++) {
			pcProvideField(fields[i]);
		}
	}

	/**
	 * Used by StateManager to copy a field from another instance of the same type.
	 */

	protected void pcCopyField(PolicyVersionImpl inst, int fieldIndex) {
		int superFieldIndex;
		if ((superFieldIndex = fieldIndex - pcInheritedFieldCount) < 0) {
			throw new IllegalArgumentException();
		}
		switch (superFieldIndex) {
		case 0:
			// Object fields such as binaryData and policy are shared with inst by reference, not
			// duplicated.
			pcsetBinaryData(inst.pcgetBinaryData());
			return;
		case 1:
			pcsetDeploymentCount(inst.pcgetDeploymentCount());
			return;
		case 2:
			pcsetId(inst.pcgetId());
			return;
		case 3:
			pcsetLastModifiedAt(inst.pcgetLastModifiedAt());
			return;
		case 4:
			pcsetLastModifiedBy(inst.pcgetLastModifiedBy());
			return;
		case 5:
			pcsetPolicy(inst.pcgetPolicy());
			return;
		case 6:
			pcsetScheduledCount(inst.pcgetScheduledCount());
			return;
		case 7:
			pcsetUserComment(inst.pcgetUserComment());
			return;
		case 8:
			pcsetVersion(inst.pcgetVersion());
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Used by StateManager to copy the value of multiple fields from another instance of the same type.
	 */

	public void pcCopyFields(Object fromObject, int[] fields) {
		PolicyVersionImpl fromPC = (PolicyVersionImpl) fromObject;
		// Both instances must share the same state manager, and it must not be null.
		if (fromPC.pcStateManager != pcStateManager) {
			throw new IllegalArgumentException();
		}
		if (pcStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < fields.length; i++) {
			pcCopyField(fromPC, fields[i]);
		}
	}

	/**
	 * Used by StateManager to get the generic context.
	 */

	public Object pcGetGenericContext() {
		if (pcStateManager == null) {
			return null;
		}
		return pcStateManager.getGenericContext();
	}

	/**
	 * Used by StateManager to get the ObjectId.
	 */

	public Object pcFetchObjectId() {
		if (pcStateManager == null) {
			return null;
		}
		return pcStateManager.fetchObjectId();
	}

	/**
	 * Used by StateManager to access deleted flag.
	 */

	public boolean pcIsDeleted() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.isDeleted();
	}

	/**
	 * Used by StateManager to access dirty flag.
	 */

	public boolean pcIsDirty() {
		if (pcStateManager == null) {
			return false;
		}
		StateManager sm = pcStateManager;
		RedefinitionHelper.dirtyCheck(sm);
		return sm.isDirty();
	}

	/**
	 * Used by StateManager to access new flag.
	 */

	public boolean pcIsNew() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.isNew();
	}

	/**
	 * Used by StateManager to access persistent flag.
	 */

	public boolean pcIsPersistent() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.isPersistent();
	}

	/**
	 * Used by StateManager to access transactional flag.
	 */

	public boolean pcIsTransactional() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.isTransactional();
	}

	/**
	 * Used by StateManager to access serializing flag.
	 */

	public boolean pcSerializing() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.serializing();
	}

	/**
	 * Used by StateManager to notify PersistenceCapable that a field has been modified.
	 */

	public void pcDirty(String fieldName) {
		// Without a manager, a dirty notice is dropped.
		if (pcStateManager == null) {
			return;
		}
		pcStateManager.dirty(fieldName);
	}

	/**
	 * Used by StateManager to obtain the StateManager instance.
	 */

	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	public Object pcGetVersion() {
		if (pcStateManager == null)
			return null;
		return pcStateManager.getVersion();
	}

	public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
		// An existing manager decides what replaces it, and its return value is kept; the method
		// is synchronized, so two threads cannot swap managers at once.
		if (pcStateManager != null)
			pcStateManager = pcStateManager.replaceStateManager(sm);
		else
			pcStateManager = sm;
	}

	/**
	 * Copying key fields to an object id is not supported for this identity type.
	 */

	public void pcCopyKeyFieldsToObjectId(FieldSupplier fm, Object obj) {
		// Only the object-id-to-field direction is supported for this IntId identity; both
		// overloads of this direction throw InternalException.
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object obj) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm, Object obj) {
		IntId o = (IntId) obj;
		// Slot 2 is the id; the IntId's int value is boxed into it.
		fm.storeObjectField(2 + pcInheritedFieldCount, new Integer(o.getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(Object obj) {
		IntId o = (IntId) obj;
		pcsetId(new Integer(o.getId()));
	}

	public Object pcNewObjectIdInstance(Object obj) {
		// obj must be a String; it is cast without a check.
		return new IntId(
				(PolicyVersionImpl.policyVersionImplClass != null) ? PolicyVersionImpl.policyVersionImplClass
						: (PolicyVersionImpl.policyVersionImplClass = loadClass("net.talvomex.rssp.entity.policy.PolicyVersionImpl")),
				((String) obj));
	}

	public Object pcNewObjectIdInstance() {
		// Builds the identity from the current id field.
		return new IntId(
				(PolicyVersionImpl.policyVersionImplClass != null) ? PolicyVersionImpl.policyVersionImplClass
						: (PolicyVersionImpl.policyVersionImplClass = loadClass("net.talvomex.rssp.entity.policy.PolicyVersionImpl")),
				pcgetId());
	}

	protected BinaryData pcgetBinaryData() {
		return binaryData;
	}

	protected void pcsetBinaryData(BinaryData val) {
		binaryData = val;
	}

	protected Integer pcgetDeploymentCount() {
		return deploymentCount;
	}

	protected void pcsetDeploymentCount(Integer val) {
		deploymentCount = val;
	}

	protected Integer pcgetId() {
		return id;
	}

	protected void pcsetId(Integer val) {
		id = val;
	}

	protected Date pcgetLastModifiedAt() {
		return lastModifiedAt;
	}

	protected void pcsetLastModifiedAt(Date val) {
		lastModifiedAt = val;
	}

	protected User pcgetLastModifiedBy() {
		return lastModifiedBy;
	}

	protected void pcsetLastModifiedBy(User val) {
		lastModifiedBy = val;
	}

	protected Policy pcgetPolicy() {
		return policy;
	}

	protected void pcsetPolicy(Policy val) {
		policy = val;
	}

	protected Integer pcgetScheduledCount() {
		return scheduledCount;
	}

	protected void pcsetScheduledCount(Integer val) {
		scheduledCount = val;
	}

	protected String pcgetUserComment() {
		return userComment;
	}

	protected void pcsetUserComment(String val) {
		userComment = val;
	}

	protected Integer pcgetVersion() {
		return version;
	}

	protected void pcsetVersion(Integer val) {
		version = val;
	}

	private transient Object pcDetachedState;

	public Boolean pcIsDetached() {
		// A tri-state answer: an attached manager decides outright.
		if (pcStateManager != null)
			if (pcStateManager.isDetached())
				return Boolean.TRUE;
			else
				return Boolean.FALSE;
		// Without a manager, detached state other than the DESERIALIZED marker, or else a non-null
		// id, counts as detached.
		if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
			return Boolean.TRUE;
		if (this.pcgetId() != null)
			return Boolean.TRUE;
		// pcisDetachedStateDefinitive always returns false, so an unmanaged instance with no
		// detached state and no id yields null (unknown), never FALSE.
		if (!this.pcisDetachedStateDefinitive())
			return null;
		return Boolean.FALSE;
	}

	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	public void pcSetDetachedState(Object state) {
		pcDetachedState = state;
	}

	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
		// Reads in exactly the order writeExternal writes: unmanaged data, detached state, state
		// manager, then the nine fields by slot number.
		pcReadUnmanaged(oi);
		this.pcSetDetachedState(oi.readObject());
		pcReplaceStateManager((StateManager) oi.readObject());
		pcsetBinaryData((BinaryData) oi.readObject());
		pcsetDeploymentCount((Integer) oi.readObject());
		pcsetId((Integer) oi.readObject());
		pcsetLastModifiedAt((Date) oi.readObject());
		// Slot 3 is lastModifiedAt, the mutable Date; once it is read, the manager is told, so it
		// can proxy the value.
		if (pcStateManager != null)
			pcStateManager.proxyDetachedDeserialized(3);
		pcsetLastModifiedBy((User) oi.readObject());
		pcsetPolicy((Policy) oi.readObject());
		pcsetScheduledCount((Integer) oi.readObject());
		pcsetUserComment((String) oi.readObject());
		pcsetVersion((Integer) oi.readObject());
	}

	/**
	 * No unmanaged state exists, so this reads nothing and the stream carries only managed data.
	 */
	protected void pcReadUnmanaged(ObjectInput oi) throws IOException, ClassNotFoundException {
	}

	public void writeExternal(ObjectOutput oo) throws IOException {
		pcWriteUnmanaged(oo);
		// The manager may write the whole detached form itself; when it reports that it did,
		// nothing more is written.
		if (pcStateManager != null) {
			if (pcStateManager.writeDetached(oo))
				return;
		} else {
			// Without a manager the detached state is written, then null in the state-manager slot
			// that readExternal reads back.
			oo.writeObject(pcGetDetachedState());
			oo.writeObject(null);
		}
		oo.writeObject(pcgetBinaryData());
		oo.writeObject(pcgetDeploymentCount());
		oo.writeObject(pcgetId());
		oo.writeObject(pcgetLastModifiedAt());
		oo.writeObject(pcgetLastModifiedBy());
		oo.writeObject(pcgetPolicy());
		oo.writeObject(pcgetScheduledCount());
		oo.writeObject(pcgetUserComment());
		oo.writeObject(pcgetVersion());
	}

	protected void pcWriteUnmanaged(ObjectOutput oo) throws IOException {
	}

	/**
	 * Class objects are cached on first use by the static initializer and pcNewObjectIdInstance;
	 * integerClass serves all four Integer fields.
	 */
	static Class binaryDataClass;
	static Class integerClass;
	static Class dateClass;
	static Class userClass;
	static Class policyClass;
	static Class stringClass;
	static Class policyVersionImplClass;

}
