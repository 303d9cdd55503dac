package net.talvomex.rssp.security.auth.plugin;

import java.io.Serializable;
import java.util.Map;

/**
 * A login plugin that can tell the Windows SID of the user who logs in, so that the user's
 * groups can be looked up.
 */
public interface SidIdentifier
{
    /**
     * @param loginData the login fields, as AuthenticationPlugin.authenticate receives them
     * @return the SID of the user
     */
    public String getSID(Map<Integer, Serializable> loginData) throws Exception;
}
