/*
 * IssMessage subclass whose constructor always passes the same two fixed strings.
 */
package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;

public class JobIssued
extends IssMessage
{
    private static final String JOB_ISSUED = "jobIssued";

    public JobIssued()
    {
	super( JOB_ISSUED, "JobIssued" );
    }
}
