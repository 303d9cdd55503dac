package net.talvomex.rssp.issdk;

/**
 * The ISSDK component of the daemon of a sensor host: it lists the engines on the host and
 * distributes encryption keys and roles to them.
 */
public class IssdkDaemon extends IssdkComponent
{
    /**
     * @throws IssdkException if the native side makes no daemon controller
     */
    public IssdkDaemon() throws IssdkException
    {
        try
        {
            createComponent(CreateDaemon());
        }
        catch (UnsatisfiedLinkError e)
        {
            System.out.println(e.getMessage());
        }
        if (0L == GetControllerInstance())
        {
            throw new IssdkException("Daemon controller not created");
        }
    }

    /**
     * Opens the control channel to the daemon of the host on its default port.
     * @return 0, or the error code (see getErrorMessage)
     */
    public long openControlChannel(String hostIP)
    {
        return openControlChannel(hostIP, 0);
    }

    /**
     * Opens the control channel to the daemon of the host on that port (0: the default).
     * @return 0, or the error code
     */
    public long openControlChannel(String hostIP, int daemonPort)
    {
        return openControlChannel(hostIP, hostIP, true, daemonPort);
    }

    /**
     * @return the names of the engines on the host
     */
    public String[] getEngineNames()
    {
        return GetEngineNames(GetControllerInstance());
    }

    /**
     * @return the engine type name of the engine
     */
    public String getEngineTypeName(String engineName)
    {
        return GetEngineTypeName(GetControllerInstance(), engineName);
    }

    public String getEngineUUID(String engineName)
    {
        return GetEngineUUIDByName(GetControllerInstance(), engineName);
    }

    /**
     * @return the install directory of the engine on the host
     */
    public String getEnginePath(String engineName)
    {
        return GetEnginePathByName(GetControllerInstance(), engineName);
    }

    /**
     * @return the names of the directories in the directory on the host
     */
    public String[] getChildDirs(String path)
    {
        return GetChildDirs(GetControllerInstance(), path);
    }

    /**
     * @return the names of the encryption keys kept on this (the local) host
     */
    public String[] getLocalEncKeyNames()
    {
        return GetLocalEncKeyNames(GetControllerInstance());
    }

    /**
     * Puts the local encryption key on the engine.
     * @return 0, or the error code
     */
    public int putEncKey(String engineName, String keyName)
    {
        return PutEngineEncKey(GetControllerInstance(), engineName, keyName, null);
    }

    /**
     * Puts the encryption key, read from the key file, on the engine.
     * @return 0, or the error code
     */
    public int putEncKey(String engineName, String keyName, String keyFile)
    {
        return PutEngineEncKey(GetControllerInstance(), engineName, keyName, keyFile);
    }

    /**
     * Adds the user (e.g. the site host) to the role (e.g. "KeyAdministrator") on the host.
     * @return 0, or the error code
     */
    public long addUserToRole(String user, String role)
    {
        return AddUserToRole(GetControllerInstance(), user, role);
    }

    /**
     * Removes the user from the role (e.g. "KeyAdministrator") on the host.
     * @return 0, or the error code
     */
    public long removeUserFromRole(String user, String role)
    {
        return RemoveUserFromRole(GetControllerInstance(), user, role);
    }

    private native long CreateDaemon();
    private native String[] GetEngineNames(long controllerInstance);
    private native String GetEngineTypeName(long controllerInstance, String engineName);
    private native String GetEngineUUIDByName(long controllerInstance, String engineName);
    private native String GetEnginePathByName(long controllerInstance, String engineName);
    private native String[] GetChildDirs(long controllerInstance, String path);
    private native String[] GetLocalEncKeyNames(long controllerInstance);
    private native int PutEngineEncKey(long controllerInstance, String engineName, String keyName, String keyFile);
    private native long AddUserToRole(long controllerInstance, String user, String role);
    private native long RemoveUserFromRole(long controllerInstance, String user, String role);
}
