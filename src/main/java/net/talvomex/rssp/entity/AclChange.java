package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;

/**
 * Topic-based message containing information about changes
 * to ACLs.
 */
public class AclChange extends IssMessage
{
	/**
	 * Shared instance with a null payload, for announcing a change that isn't tied to one ACL.
	 */
	public static final AclChange ALL = new AclChange(null); // carries no payload

	public AclChange(Object payload)
	{
		// All ACL change messages go to this one topic.
		super(payload, "topic/AclChange");
	}
}
