/*
 * Declares integer codes 1 through 6, each naming one kind of task.
 */
package net.talvomex.rssp.scheduler;

public interface Tasks {
	public static final int LOAD_SECURITY_DATA = 1;
	public static final int LOAD_GROUP_DEFINITION = 2;
	public static final int LOAD_HOST_FOR_GROUP = 3;
	public static final int LOAD_XPU_FOR_GROUP = 4;
	public static final int LOAD_POICY_FOR_GROUP = 5;
	public static final int RENEW_CERTIFICATE = 6;
}
