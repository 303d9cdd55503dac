/*
 * Reports the current thread's user, taken from UserSecurityManager, as the upper-cased domain, a
 * backslash and the login; domain corp with login jo gives CORP\jo.
 */
package net.talvomex.rssp.server;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.server.UserSecurityManager;

public class UserInfoManagerDefaultImpl extends UserInfoManager {

    public UserInfoManagerDefaultImpl() {
    }


    public String getCurrentUserName() throws NoTokenForThreadException {
        User user = UserSecurityManager.getUser();
        return user.getDomain().toUpperCase() + "\\" + user.getLogin();
    }

}
