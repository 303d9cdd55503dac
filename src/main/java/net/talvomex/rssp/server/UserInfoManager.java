package net.talvomex.rssp.server;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.NoTokenForThreadException;

/**
 * This class is used to retrieve app related user and authentication info.
 * This class must be initialized appropriately on start up of every application, calling initInstance to set the instance for general use.
 */
public abstract class UserInfoManager {
    public static final String INTERNAL_SYSTEM_USER = "Internal System";
    public static final String INTERNAL_SYSTEM_SID = "Internal system use only";

    public static final String AUTOTICKETING_SYSTEM_USER = "Auto Ticketing";


    /**
     * Public and unsynchronized. It stays null until initInstance runs, so getInstance returns
     * null before startup.
     */
    public static UserInfoManager userInfoManager = null;

    /**
     * Replaces any earlier instance; the last call wins.
     */
    public static void initInstance(UserInfoManager newUserInfoManager) {
        userInfoManager = newUserInfoManager;
    }

    public static UserInfoManager getInstance() {
        return userInfoManager;
    }
    

    /**
     * gets the user name of the current user
     *
     * @return the current user's name in a App specific format
     */
    public abstract String getCurrentUserName() throws NoTokenForThreadException;


    /**
     * gets the internal system used when no connected user
     *
     * @return the internal system user
     */
    public User getInternalSystemUser() {
        return null;
    }

    /**
     * Gets the password that's used by InternalSystemUser.
     * Returns null by default. May be extended.
     *
     * @return the password
     */
    public String getInternalSystemPassword() throws ConfigBundleException {
        return null;
    }

}
