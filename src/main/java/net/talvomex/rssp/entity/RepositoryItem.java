package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.text.Collator;
import java.util.Date;

import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.util.DottedNumericValue;

/**
 * Items sort by display name under the default locale's collator, then by format version, then by
 * role, so names differing only by a standard extension tie on name.
 */
public abstract class RepositoryItem implements Cloneable, Serializable, RolePlayer, ParsableRepositoryItem,
		RepositoryItemInterface, Comparable, TableEntity {

	/**
	 * Key to the repository configuration subtree for sensor information
	 * repositories. It is used as a prefix to the individual keys registered
	 * when the sensor information repositories are configured.
	 */
	public static final String REPOSITORY_CONFIG_KEY_PREFIX = "iss.console.repository."; //$NON-NLS-1$

	/**
	 * Suffix to be appended to a repository type key to form a key for an
	 * attribute whose value is the repository root directory path.
	 */
	public static final String ROOT_DIR_KEY_SUFFIX = "rootDir"; //$NON-NLS-1$

	/**
	 * Suffix to be appended to a repository type key to form a key for an
	 * attribute whose value is the default directory path specific to a given
	 * sensor repository.
	 */
	public static final String DEFAULT_DIR_KEY_SUFFIX = ".defaultdir"; //$NON-NLS-1$

	/**
	 * Extensions for backing store files that are given special treatment when
	 * displaying a {@link RepositoryItem} name in the Console.
	 */
	public static final String[] STANDARD_EXTENSIONS = { ".policy", ".xml" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Upper bound on policy name length for display; nothing in this class enforces it.
	 */
	public static final int MAX_DISPLAYABLE_POLICY_NAME = 140;

	protected Date lastModified;

	protected String name;

	protected Role role;

	protected int contentId;

	protected String description;

	/**
	 * Every item starts at format version 1.0 until a parsed or explicit value replaces it.
	 */
	protected DottedNumericValue formatVersion = new DottedNumericValue("1.0"); //$NON-NLS-1$

	protected String sensorVersions;

	protected String editorKey;

	protected boolean canned;

	protected boolean valid;

	/**
	 * Indicates whether this item exists in some data store.
	 */
	private boolean exists;

	/**
	 * New items are always marked valid; setParsedValues or setValid may clear that later. The
	 * role is stored directly, without the sensor check setRole applies.
	 */
	public RepositoryItem(String name, Role role, boolean canned) {
		this.name = name;
		this.role = role;
		this.canned = canned;
		this.valid = true;
	}

	/**
	 * Indicates whether this instance is a match for another based on having
	 * equal names (ignoring case), equal format versions and equal roles.
	 * 
	 * @param otherItem
	 *            a RepositoryItem instance to be tested against this one
	 * @return true if otherItem is considered to be for the same repository
	 *         item
	 */
	public boolean matches(RepositoryItem otherItem) {
		// Name case is ignored here, while compareTo uses a collator on display names, so matches
		// and compareTo can disagree for the same pair.
		if (otherItem.getName().equalsIgnoreCase(getName()) && otherItem.getFormatVersion().equals(getFormatVersion())
				&& otherItem.getRole().equals(getRole()))
			return true;
		return false;
	}

	public DottedNumericValue getFormatVersion() {
		return formatVersion;
	}

	public void setFormatVersion(String aFormatVersion) {
		if (aFormatVersion != null) {
			try {
				// A null version string is ignored, like an unparsable one, so the previous
				// version stays in place.
				setFormatVersion(new DottedNumericValue(aFormatVersion));
			} catch (NumberFormatException nfe) {
				// an unparsable version leaves the current one unchanged
			}
		}
	}

	public void setFormatVersion(DottedNumericValue aFormatVersion) {
		formatVersion = aFormatVersion;
	}

	/**
	 * @return Returns the sensorVersions.
	 */
	public String getSensorVersions() {
		return sensorVersions;
	}

	/**
	 * @param theSensorVersions
	 *            The sensorVersions to set.
	 */
	public void setSensorVersions(String theSensorVersions) {
		sensorVersions = theSensorVersions;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return RepositoryItem name with any standard extension removed, for
	 *         external presentation.
	 */
	public String getDisplayName() {
		return removeStandardExtensions(getName());
	}

	/**
	 * Sets the name on this {@link RepositoryItem} as the concatenation of the
	 * given name, which has no file extension, and the standard extension
	 * extracted from the old name, if any.
	 * 
	 * @param nameWithoutExtension
	 *            new name for the RepositoryItem
	 */
	public void setDisplayName(String nameWithoutExtension) {
		// Keeps the old extension as it was written, e.g. renaming "a.XML" to "b" gives "b.XML".
		String extension = getStandardExtension(getName());
		if (extension == null)
			extension = ""; //$NON-NLS-1$
		setName(nameWithoutExtension + extension);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public void setParsedValues(Role role, String formatVersion, String editorKey, boolean valid)
			throws UnsupportedRoleException {
		// The role is set first; if it is not a sensor role the exception leaves format version,
		// editor key and validity unchanged.
		setRole(role);
		setFormatVersion(formatVersion);
		setEditorKey(editorKey);
		setValid(valid);
	}

	public void setRole(Role role) throws UnsupportedRoleException {

		// Only sensor roles are accepted; a null role throws NullPointerException instead of
		// UnsupportedRoleException.
		if (!role.isSensor()) {
			Object[] args = { role.getClass().getName() };

			LocalizedMessage msg = new LocalizedMessage("RepositoryItem.NonSensorRole", args); //$NON-NLS-1$
			UnsupportedRoleException ure = new UnsupportedRoleException(msg);
			ure.setUnsupportedRole(role);
			throw ure;
		}
		this.role = role;
	}

	public Role getRole() {
		return role;
	}

	public boolean isWritable() {
		// Writable unless canned.
		return !isCanned();
	}

	public boolean isCanned() {
		return canned;
	}

	public void setCanned(boolean cannedFlag) {
		this.canned = cannedFlag;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getEditorKey() {
		return editorKey;
	}

	public void setEditorKey(String editorKey) {
		this.editorKey = editorKey;
	}

	public void setExists(boolean thisExists) {
		exists = thisExists;
	}

	public boolean exists() {
		return exists;
	}

	public Object clone() {
		try {
			// Shallow copy: the clone shares role, date and version objects with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e.toString());
		}
	}

	public int compareTo(Object o) {
		RepositoryItem ri = (RepositoryItem) o;

		int nameCompare = Collator.getInstance().compare(getDisplayName(), ri.getDisplayName());
		if (nameCompare != 0)
			return nameCompare;

		int versionCompare = getFormatVersion().compareTo(ri.getFormatVersion());
		if (versionCompare != 0)
			return versionCompare;

		// Role.compareTo compares only role names, so different role classes with equal names
		// compare as 0.
		return getRole().compareTo(ri.getRole());
	}

	/**
	 * Removes standard extensions from the argument <code>itemName</code> and
	 * returns the remainder. The standard extensions are listed in
	 * {@link #STANDARD_EXTENSIONS}.
	 * 
	 * @param itemName
	 *            RepositoryItem name with extension
	 * @return name without extension, if present and in the list
	 *         {@link #STANDARD_EXTENSIONS}
	 */
	public static String removeStandardExtensions(String itemName) {
		String extension = getStandardExtension(itemName);
		if (extension == null)
			return itemName;
		// The extension is known to end the name, so lastIndexOf finds that suffix, e.g.
		// "rules.policy" gives "rules".
		int extIndex = itemName.lastIndexOf(extension);
		return itemName.substring(0, extIndex);
	}

	/**
	 * Returns the standard extension for the named file if present.
	 * 
	 * @param fullName
	 *            file name potentially comprising the base
	 *            {@link RepositoryItem} name and a standard file extension
	 * @return file's extension if present in {@link #STANDARD_EXTENSIONS} and
	 *         <code>null</code> if the file name does not end with a known
	 *         extension.
	 */
	public static String getStandardExtension(String fullName) {
		for (int i = 0; i < STANDARD_EXTENSIONS.length; ++i) {
			String stdExt = STANDARD_EXTENSIONS[i];
			// When the name is shorter than the extension the offset is negative, and
			// regionMatches returns false rather than throwing.
			int extOffsetInName = fullName.length() - stdExt.length();
			// Ignores case, so "A.POLICY" also counts as having the ".policy" extension.
			if (fullName.regionMatches(/* ignoreCase */true, extOffsetInName, stdExt, 0, stdExt.length())) {
				// return the extension substring from the given instance
				return fullName.substring(extOffsetInName);
			}
		}

		return null;
	}

	/**
	 * Column indexes must stay in line with getColumnCount; any other index yields an empty
	 * string.
	 */
	public Object getValue(int column) {
		switch (column) {
		case 0:
			// Column 0 returns the item itself so the table can render its name.
			return this;
		case 1:
			return getRole();
		case 2:
			return getSensorVersions();
		case 3:
			return getLastModified();
		case 4:
			return isValid() ? Boolean.TRUE : Boolean.FALSE;
		default:
			return ""; //$NON-NLS-1$
		}
	}

	public void setValue(int column, Object value) {
		throw new UnsupportedOperationException("Cannot set values on RepositoryItem yet."); //$NON-NLS-1$
	}

	/**
	 * Columns 0 through 4 are the ones getValue handles.
	 */
	public int getColumnCount() {
		return 5;
	}

	public abstract int getAclId();

	public abstract void setAclId(int id);
}
