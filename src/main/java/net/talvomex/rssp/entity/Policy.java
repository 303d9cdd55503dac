package net.talvomex.rssp.entity;

import java.util.Date;

/**
 * Represents a policy of the repository, primarily a set of properties useful in repository
 * maintenance.
 */
public class Policy extends RepositoryItem {

	/**
	 * Marks a policy with no assigned id.
	 */
	public static final int UNSET_ID = -1;

	/*
	 * Unique identifier for a Policy instance.
	 */
	private int policyId;

	protected int aclId;

	/**
	 * Instantiates a Policy with an empty sensor object, {@link #UNSET_ID} for policy id, and
	 * <code>not</code> canned.
	 */
	public Policy() {
		this(new Sensor(), UNSET_ID, /* canned */false);
	}

	/**
	 * Instantiates a Policy with given role, {@link #UNSET_ID} for policy id and
	 * <code>not</code> canned.
	 */
	public Policy(Role role) {
		this(role, UNSET_ID, /* canned */false);
	}

	/**
	 * Instantiates a Policy with an empty sensor object and {@link #UNSET_ID} for policy id.
	 *
	 * @param canned immutability indicator
	 */
	public Policy(boolean canned) {
		this(new Sensor(), UNSET_ID, canned);
	}

	/**
	 * @param role the role of the policy
	 * @param policyId policy id
	 * @param canned immutability indicator
	 */
	public Policy(Role role, int policyId, boolean canned) {
		super("", role, canned); //$NON-NLS-1$
		this.policyId = policyId;
		lastModified = new Date();
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Policy))
			return false;
		return policyId == ((Policy) o).policyId;
	}

	/**
	 * @return Returns a hash code based on the policy id only.
	 */
	public int hashCode() {
		return policyId;
	}

	/**
	 * @see net.talvomex.rssp.entity.RepositoryItem#getAclId
	 */
	public int getAclId() {
		return aclId;
	}

	/**
	 * @see net.talvomex.rssp.entity.RepositoryItem#setAclId(int)
	 */
	public void setAclId(int aclId) {
		this.aclId = aclId;
	}

	public int getPolicyId() {
		return policyId;
	}

	public void setPolicyId(int policyId) {
		this.policyId = policyId;
	}
}
