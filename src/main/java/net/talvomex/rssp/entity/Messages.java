/*
 * Integer message codes for the sync manager and server utilities; each code is its group's base
 * plus a small offset, so masking with MANAGER_MASK recovers the group, e.g. SYNC_GET_DELTAS is
 * 0x0105 and 0x0105 & 0xFF00 gives SYNC_MANAGER_BASE 0x0100.
 */
package net.talvomex.rssp.entity;

public class Messages
{
    //messages for the sync manager
    public static final int MANAGER_MASK = 0xFF00;
    public static final int SYNC_MANAGER_BASE = 0x0100;
    public static final int SYNC_GET_FOLDER_INFO = SYNC_MANAGER_BASE + 0x0001;
    public static final int SYNC_GET_FILE_ATTRIBUTES = SYNC_MANAGER_BASE + 0x0002;
    public static final int SYNC_GET_FILE_CHUNK = SYNC_MANAGER_BASE + 0x0003;
    public static final int SYNC_CLOSE_FOLDER_INFO = SYNC_MANAGER_BASE + 0x0004;
    public static final int SYNC_GET_DELTAS = SYNC_MANAGER_BASE + 0x0005;
    public static final int SYNC_ASSEMBLE_JAR = SYNC_MANAGER_BASE + 0x0006;
    public static final int SYNC_CLEANUP_JAR = SYNC_MANAGER_BASE + 0x0007;
    
    // Server util messages
    public static final int SERVER_UTIL_BASE = 0x0200;
    public static final int SERVER_UTIL_SEND_STRING = SERVER_UTIL_BASE + 0x0001;
}
