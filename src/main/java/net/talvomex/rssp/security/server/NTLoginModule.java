/*
 * Native calls, loaded from the SPLogin library when the class initializes, that log a user in,
 * list site users and return the local computer name.
 */
package net.talvomex.rssp.security.server;

public class NTLoginModule {

    static {
        System.loadLibrary("SPLogin");
    }

    public static native NTUser userLogin( String name, char[] passphrase, int length ) throws SPLoginInterfaceException;
    public static native NTUser[] getSiteUsers() throws SPLoginInterfaceException;
    public static native String getLocalComputerName() throws SPLoginInterfaceException;
}
