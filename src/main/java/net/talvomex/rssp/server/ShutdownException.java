package net.talvomex.rssp.server;

/**
 * ShutdownException represents the state of user attempting to stop the 
 * DataManager.
 * 
 *
 */
public class ShutdownException
	extends RuntimeException
{ }
