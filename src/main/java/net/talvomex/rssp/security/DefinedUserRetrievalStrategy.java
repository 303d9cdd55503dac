package net.talvomex.rssp.security;

import java.net.InetAddress;

/** Emulates case when user name and password is defined before authentication process and does not ask user for it<BR>
 * This class cannot be used for user defined interactive login
 * 
 */
public class DefinedUserRetrievalStrategy implements LoginRetrievalStrategy {
    private String userName = null;
    private char [] userPassword = null;
    private String userDomain = null;

    /**
     * The password array is stored without copying, so changes the caller makes to it later show
     * up here.
     */
    public DefinedUserRetrievalStrategy(String userName, char [] userPassword, String userDomain) {
        super();
        this.userName = userName;
        this.userPassword = userPassword;
        this.userDomain = userDomain;
    }

    /**
     * Host, port and message are ignored, and every call returns the same fixed credentials.
     */
    public UserAuthentication getLogin(InetAddress hostAddress, int port, Object message) {
        return new UserAuthentication(userName, userPassword, userDomain);
    }

    /**
     * Never asks again, because re-asking would only return the same credentials.
     */
    public boolean askAgainOnFailure() {
        return false;
    }

}
