/*
 * Host and port constants in two pairs, plus a remote manager name string, inherited by
 * implementers.
 */
package net.talvomex.rssp.security;

public interface RemoteConstants {
	public static final String HOST = "localhost";
	public static final int PORT = 1098;
    
	public static final String DEFAULT_HOST = "localhost";
	public static final int DEFAULT_PORT = 3998;
    
	public static final String REMOTE_MANAGER = "net.talvomex.rssp.remote.manager";

}
