package net.talvomex.rssp.server.policy.servlet;

/**
 * The Class PendingChangesServlet.
 */
public class PendingChangesServlet
	{
	}
