package net.talvomex.rssp.entity;

import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

/**
 * This interface is for repository items that have been 
 * parsed and need to obtain the information in the parse.
 *
 */
public interface ParsableRepositoryItem {
	/**
	 * Passes in the values found when the item was parsed. Throws if the role is not supported.
	 */
	public void setParsedValues(Role role, String version, String displayVersion, boolean isSnapshotVersion) throws UnsupportedRoleException;
	public void setCanned(boolean canned);
}
