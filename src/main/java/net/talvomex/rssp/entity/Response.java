package net.talvomex.rssp.entity;

import java.util.Date;

/**
 * Represents a response rule, primarily a set of properties useful in
 * repository maintenance.
 */
public class Response extends RepositoryItem {

	/**
	 * Marks a response with no assigned id; all such responses compare equal to each other.
	 */
	public static final int UNSET_ID = -1;

	/*
	 * Unique identifier for a Response instance.
	 */
	private int responseId;

	protected int aclId;

	/**
	 * Instantiates a Response with an empty sensor object, {@link #UNSET_ID}
	 * for response id, and <code>not</code> canned.
	 */
	public Response() {
		// The default constructor uses a fresh Sensor role, which setRole would accept only if
		// Sensor reports itself as a sensor.
		this(new Sensor(), UNSET_ID, /* canned */false);
	}

	/**
	 * Instantiates a Response with given sensor role, {@link #UNSET_ID} for
	 * response id and <code>not</code> canned.
	 * 
	 * @param sensorRole
	 */
	public Response(Sensor sensorRole) {
		this(sensorRole, UNSET_ID, /* canned */false);
	}

	/**
	 * Instantiates a Response with an empty sensor object and {@link #UNSET_ID}
	 * for response id. The given argument indicates whether this
	 * {@link Response} instance should be immutable.
	 * 
	 * @param canned
	 *            immutability indicator
	 * 
	 */
	public Response(boolean canned) {
		this(new Sensor(), UNSET_ID, canned);
	}

	/**
	 * Instantiates a Response with given sensor object and response id.
	 * 
	 * @param sensorRole
	 *            Sensor role
	 * @param responseId
	 *            response id
	 * @param canned
	 *            immutability indicator
	 */
	public Response(Sensor sensorRole, int responseId, boolean canned) {
		// The name starts empty; lastModified is set to the construction time.
		super("", sensorRole, canned); //$NON-NLS-1$
		this.responseId = responseId;
		lastModified = new Date();
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Response))
			return false;

		final Response response = (Response) o;

		// Equality depends only on responseId, in keeping with hashCode but unlike compareTo,
		// which looks at name, version and role.
		if (responseId != response.responseId)
			return false;

		return true;
	}

	/**
	 * @return Returns a hash code based on the response id only.
	 */
	public int hashCode() {
		return responseId;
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

	/**
	 * @return int
	 */
	public int getResponseId() {
		return responseId;
	}

	/**
	 * Sets the responseId.
	 * 
	 * @param responseId
	 *            The responseId to set
	 */
	public void setResponseId(int responseId) {
		this.responseId = responseId;
	}

}
