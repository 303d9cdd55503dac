package net.talvomex.rssp.security.server;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.entity.ConsoleConfig;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.AuthenticationFailedException;
import net.talvomex.rssp.security.LoginHandler;
import net.talvomex.rssp.security.RemoteContext;
import net.talvomex.rssp.security.auth.AuthenticationChallengeStore;
import net.talvomex.rssp.security.auth.AuthenticationConfigurationStore;
import net.talvomex.rssp.security.auth.LoginConfigData;
import net.talvomex.rssp.security.auth.LoginConfiguration;
import net.talvomex.rssp.security.auth.LoginConfigurationDetails;
import net.talvomex.rssp.security.auth.plugin.AuthenticationPlugin;
import net.talvomex.rssp.security.auth.plugin.ChallengeIssuer;
import net.talvomex.rssp.security.auth.plugin.ChallengeType;
import net.talvomex.rssp.security.auth.plugin.SidIdentifier;

import org.apache.log4j.Logger;

/**
 * This class handles the authentication of a user.  Authentication is based on the methods available
 * in the installed plugins, and the verification of user information with a plugin is controlled by
 * the configuration in question.
 */
public class LoginHandlerImpl extends SSLRemoteObject implements LoginHandler
{

    protected static final String CONFIG = "config.properties";
	protected static final String CONFIG_KEY = "iss.install.base";

	private Logger logCategory = Logger.getLogger(this.getClass().getName());
	private int port;
	private KeyStore ks;
	private char passphrase[];

    private UserSecurityManager userSecurityManager;
    private UserLoginManager userLoginManager;

	private ServerConfig serverConfig;

    //Challenge and store for verifying two-factor responses
    private AuthenticationChallengeStore challengeStore;
    
    //Holds the authentication configuration settings designed by administrators
    private AuthenticationConfigurationStore authConfigStore;
    
	/**
	 * Each instance creates its own challenge store, and login checks challenges against the same
	 * store requestChallenge issued them from.
	 */
	public LoginHandlerImpl(
		int port,
		KeyStore ks,
		char passphrase[],
		UserSecurityManager manager,
        AuthenticationConfigurationStore authConfigStore)
		throws RemoteException, IOException{

		super(port, ks, passphrase);

		this.port = port;
		this.ks = ks;
		this.passphrase = passphrase;
		this.userSecurityManager = manager;

        userLoginManager = new UserLoginManager();

		logCategory.info("Loading NT Authentication...");

		logCategory.info("NT Authentication Loaded.");

        challengeStore = new AuthenticationChallengeStore();
        this.authConfigStore = authConfigStore;
	}

	public LoginHandlerImpl(
		int port,
		KeyStore ks,
		char passphrase[],
		UserSecurityManager manager,
		ServerConfig serverConfig,
        AuthenticationConfigurationStore authConfigStore)
		throws RemoteException, IOException{

        this(port, ks, passphrase, manager, authConfigStore);

	    // Only this constructor sets serverConfig. After the other two it stays null, and login
	    // passes that null into every RemoteContext.
	    this.serverConfig = serverConfig;
           
	}

    /**
     * Constructs a LoginHandlerImpl object, which controls access to the Server's authentication
     *  mechanism.
     *
     * @param port The RMI port to use when exporting this object
     * @param ks The KeyStore to be used by the RMI server socket
     * @param passphrase The passphrase to use when protecting keys in the KeyStore
     * @param manager The UserSecurityManager used to issue session tokens
     * @throws RemoteException
     * @throws IOException
     */
	public LoginHandlerImpl(
		int port,
		KeyStore ks,
		char passphrase[],
		UserSecurityManager manager)
		throws RemoteException, IOException
	{
        this(port, ks, passphrase, manager, new AuthenticationConfigurationStore());
	}


    @Override
    public LoginConfigData getData() throws RemoteException {
        return authConfigStore.getData(false);
    }

    @Override
    public Serializable requestChallenge(int authConfigID, String username) throws RemoteException {
    
        // Only configurations whose challenge is PluginOnDialog or PluginOnSubmit ask their
        // plug-in. Every other case, including an unknown config ID, falls through to the local
        // store.
        LoginConfiguration config = authConfigStore.getDetailsByID(authConfigID);
        if ( config != null &&
                ( config.challenge.equals(ChallengeType.PluginOnDialog.toString()) ||
                       config.challenge.equals(ChallengeType.PluginOnSubmit.toString()) ) ) {

            AuthenticationPlugin plugin = authConfigStore.getPluginByID(authConfigID);
            if ( plugin != null && plugin instanceof ChallengeIssuer ) {
                
                try {
                    return ((ChallengeIssuer)plugin).getChallenge(username);
                } catch (Exception e) {    //Plug-in should catch this internally, but just in case
                    // A plug-in failure reaches the client as a null challenge, not an exception.
                    return null;
                }

            } else {
                // Reaches the client as an unchecked exception rather than a null challenge.
                throw new IllegalArgumentException("Plug-in does not exist or is not a ChallengeIssuer type");
            }
        }
        
        //If the configuration does not use a plug-in challenge, return random bytes
        return challengeStore.issueChallenge();
    }

    /**
     * Log into the server with a user name and password. Not allowed when two-factor
     * authentication is configured.
     * @param domain Not used
     * @param userName The name of the user
     * @param crPassword The user's password
     * @param consoleConfig The user console configuration information
     * @return The remote context object used for future operations on the server
     * @throws AuthenticationException if the login is not allowed or fails
     */
    public RemoteContext login(String domain, String userName, char crPassword[], ConsoleConfig consoleConfig)
        throws AuthenticationException
    {
        // Checked before the transaction opens, so a refused call leaves no session to close.
        if ( authConfigStore.isTwoFactorAuth() ) {
            throw new AuthenticationException(new LocalizedMessage(
                    AuthenticationException.LOGIN_EXCEPTION));
        }
        JpaSessionManager.manageTransaction();

        SiteProtectorUser user = null;
        try{
            // loginFailed always throws. A null user or lookup failure therefore ends the call
            // here, and makeSureUserInDatabases never sees a null user from this path.
            user = userLoginManager.userLogin(userName, crPassword, crPassword.length);

            if (user == null) {
                loginFailed(userName);
            }

        }
        catch(SPLoginInterfaceException spEx){
            logCategory.error(spEx.getMessage(), spEx);
            loginFailed(userName, spEx);
        }
        // From here on, any Exception rolls back and is reported as the generic LOGIN_FAILED.
        // Errors roll back and are rethrown as they are. The session is closed on every way out.
        try {
            //We now know the user successfully logged in with the database, let us make sure that that user
            //is in the security manager and rssp databases.
            User currentUser = userLoginManager.makeSureUserInDatabases(user);

            //Save console properties
            currentUser.setConsoleConfig(consoleConfig);

            RemoteContext remoteContext = new RemoteContext(userSecurityManager.nextToken(currentUser),
                                                    currentUser, serverConfig);

            Map <String, Object> auditValues = new HashMap<String, Object>();
            String userNameAudit = currentUser == null ? null : currentUser.toString();
            AuditManager.addAuditEntry(AuditConstant.LOGIN, userNameAudit, auditValues);
            JpaSessionManager.commitTransaction();

            return remoteContext;
        } catch (Exception e) {
            logCategory.error(e.getMessage(), e);
            JpaSessionManager.rollbackTransaction();
            throw new AuthenticationException(new LocalizedMessage(
                    AuthenticationException.LOGIN_FAILED), e);
        } catch(Error e) {
            logCategory.error(e.getMessage(), e);
            JpaSessionManager.rollbackTransaction();
            throw e;
        } finally {
            JpaSessionManager.closeSession();
        }
    }

    /**
     * Attempt to authenticate the user given some data & AuthenticationfField object container.
     * @param authConfigID Use this configuration ID and its plugin to authenticate the user
     * @param fields The datafields used to authenticate the user, on top of being used to customs
     * settings for a specific configuration.  These fields must match the accepted fields expected by
     * the plugin used in the passed descriptor.
     * @return the remote context associated with this authentication
     * @throws AuthenticationException if authentication failed
     */
    public RemoteContext login(int authConfigID, Map<Integer,Serializable> fields, ConsoleConfig consoleConfig)
        throws RemoteException, AuthenticationException
    {
        // Every failure branch below calls loginFailed, which always throws. The method either
        // returns a RemoteContext or throws.
        JpaSessionManager.manageTransaction();
        boolean usePassword = true;     //true = use tandem, false = use single;
        String userName = null;
        char[] password = null;
        SiteProtectorUser user = null;    //Holds user information from authentication module

        //Test what kind of form we should authenticate the user with
        LoginConfigurationDetails details = authConfigStore.getDetailsByID(authConfigID);
        // An unknown config ID fails the login before any credential is read.
        if (details != null)
            usePassword = details.shouldCheckPassword();
        else {
            logCategory.debug("No configuration details for config ID: "+ authConfigID);
            loginFailed(userName);
        }
        
        //Field -1 holds the challenge, if one was sent
        if (fields.containsKey(AuthenticationPlugin.fieldSpChallenge) &&
                !challengeStore.verifyChallenge((byte[])fields.get(AuthenticationPlugin.fieldSpChallenge)) ) {

            // The challenge is verified only when the client sent one; without the field this
            // check is skipped. A challenge that is present but unknown or expired fails the
            // login.
            logCategory.debug("Invalid or expired challenge used in login attempt.  Failing authentication.");
            loginFailed(userName);

        }

        //Either load username+password or get user information based on credential field
        if (usePassword) {

            // The username may arrive as a String or a char[], and the password as a char[] or a
            // String. Any other type leaves the value null, and the check below fails the login.
            if (fields.get(AuthenticationPlugin.fieldUserNameDirect) instanceof String)
                userName = (String) fields.get(AuthenticationPlugin.fieldUserNameDirect);
            else if (fields.get(AuthenticationPlugin.fieldUserNameDirect) instanceof char[])
                userName = new String((char[])fields.get(AuthenticationPlugin.fieldUserNameDirect));

            if (fields.get(AuthenticationPlugin.fieldPassword) instanceof char[])
                password = (char[]) fields.get(AuthenticationPlugin.fieldPassword);
            else if (fields.get(AuthenticationPlugin.fieldPassword) instanceof String)
                password = ((String)fields.get(AuthenticationPlugin.fieldPassword)).toCharArray();
            
            //Start searching for the user
            if (userName == null || password == null) {
                logCategory.debug("Invalid user credential fields: Expecting username+password for authentication");
                loginFailed(userName);
            }    

            try {
                // password is non-null here, because a null one has already ended the call in
                // loginFailed.
                user = userLoginManager.userLogin(userName, password, password.length);
                if (user == null) {
                    logCategory.debug("Failure finding user information");
                    loginFailed(userName);
                }
            } catch(SPLoginInterfaceException spEx){
                logCategory.error(spEx.getMessage(), spEx);
                loginFailed(userName, spEx);
            }
            
        } else {  //Use SID identifier

            // Plugin that lookup the SID from a client plugin, so we can grab the user's groups
            try {

                // Every failure in this block is only logged. user stays null and the call goes on
                // to the database step.
                AuthenticationPlugin plugin = authConfigStore.getPluginByID(authConfigID);
                if ( plugin != null && plugin instanceof SidIdentifier ) {

                    // Only the first resolved user is used; a null or empty result leaves user
                    // null.
                    NTUser[] userArray = NTPrincipalModule.resolveSIDs(
                            new String[] {((SidIdentifier) plugin).getSID(fields)});
                    
                    if (userArray != null && userArray.length > 0)
                        user = userArray[0];
                    
                } else {
                    throw new IllegalArgumentException("Plug-in does not exist or is not a SidIdentifier type");
                }

            } catch (IllegalArgumentException e) { //plug-in missing or of the wrong type
                logCategory.debug("Cannot get user SID due to lack of data from client", e);
            } catch(SPLoginInterfaceException spEx){
                logCategory.error(spEx.getMessage(), spEx);
            } catch(Exception e) {
                logCategory.error("Failure getting user SID from authentication plug-in", e);
            }

            if (user != null) {
                
                //Put the user's group in user object, as it won't be filled in 
                String[] groups = null;
                // The cast to NTUser below holds because in this branch user can only come from
                // resolveSIDs.
                try {
                    groups = NTPrincipalModule.getUserGroupMembership(user.getSID());
                } catch (Exception e) {
                    logCategory.error("Failure getting user groups using SID from plug-in", e);
                }

                // A failed or null membership lookup yields an empty group list, not a failed
                // login.
                ArrayList<String> userGroups = new ArrayList<String>();
                if (groups != null) {
                    for(String group : groups)
                        userGroups.add(group);
                }
                ((NTUser)user).setGroups(userGroups);
            }
        }

        try {
            //We now know the user successfully logged in with the database, let us make sure that that user
            //is in the security manager and rssp databases.
            User currentUser = userLoginManager.makeSureUserInDatabases(user);

            //Give the authentication plugin the database result data
            fields.put(AuthenticationPlugin.fieldUserDomain, currentUser.getDomain());
            // Both puts overwrite any client-sent values under these keys. The plug-in sees the
            // domain and name of the database record.
            fields.put(AuthenticationPlugin.fieldUserName, currentUser.getName());
            
            //Authenticate the user with its preferred plugin 
            try {
                // A false result covers both a denied configuration permission and a plug-in that
                // rejected or threw. Both end in the same generic failure.
                if (!authenticateByConfigID(currentUser, authConfigID, fields))
                    loginFailed(userName);
            } catch (AuthenticationException e) {   //Just forward it to client
                throw e;
            } catch (IllegalArgumentException e) {
                logCategory.debug("Failing user authentication, client did not supply "+
                        "well formatted information for plug-in", e);
                loginFailed(userName);
            }

            //Save console properties
            currentUser.setConsoleConfig(consoleConfig);

            // The token is issued only after the permission check and the plug-in have both
            // accepted the user.
            RemoteContext remoteContext = new RemoteContext(userSecurityManager.nextToken(currentUser),
                    currentUser, serverConfig);

            Map <String, Object> auditValues = new HashMap<String, Object>();
            String userNameAudit = currentUser == null ? null : currentUser.toString();
            AuditManager.addAuditEntry(AuditConstant.LOGIN, userNameAudit, auditValues);

            JpaSessionManager.commitTransaction();

            return remoteContext;

        } catch (AuthenticationException e) {   //Just forward it to client
            // Passed on without rollback; the finally block still closes the session.
            throw e;
        } catch (Exception e) {    //rollback any other exception
            logCategory.error(e.getMessage(), e);
            JpaSessionManager.rollbackTransaction();
            
            throw new AuthenticationException(new LocalizedMessage(
                    AuthenticationException.LOGIN_FAILED), e);
        } catch(Error e) {
            // Errors are rolled back and rethrown unwrapped.
            logCategory.error(e.getMessage(), e);
            JpaSessionManager.rollbackTransaction();
            throw e;
        } finally {
            JpaSessionManager.closeSession();
        }
    }

    /**
     * Given the AuthenticationField object container and the configuration ID to use, ask the
     * required plugin the verify the credential(s).
     *
     * @param user User information used to check the configuration permissions.
     * @param configID The authentication configuration ID to use for the login operation
     * @param fields The authentication data data fields corresponding to the plugin in question
     * @return true if the user may use the configuration and the plugin accepted the credentials
     */
    private boolean authenticateByConfigID(User user, int configID, Map<Integer,Serializable> fields)
            throws AuthenticationException
    {
        boolean authenticated = false;

        //Test if the user is allowed to use this configuration
        String username = null;     //Grab the username or SID to check against the plug-in selected by user
        LoginConfigurationDetails configDetails = authConfigStore.getDetailsByID(configID);
        if (configDetails != null && configDetails.shouldCheckPassword() && fields.get(AuthenticationPlugin.fieldUserNameDirect) instanceof String)
            username = (String) fields.get(AuthenticationPlugin.fieldUserNameDirect);
        else
            username = user.getDomain() + "\\" + user.getName();
        
        // login has already failed for a config ID without details, so these repeated lookups are
        // expected to return a value.
        if (!authConfigStore.getDetailsByID(configID).permissions.isUserAllowed(username, user.getGroups())) {
            logCategory.warn("Configuration permissions for \""+ authConfigStore.getDetailsByID(configID).name +
                    "\" do not authorize \""+ username +"\" to use this login method");
            return false;
        }

        AuthenticationPlugin plugin = authConfigStore.getPluginByID(configID);
        
        //The plug-in should try catching all operations, but still wrap in case some exception passes
        try {
            // A plug-in exception is logged and counts as a rejection.
            authenticated = plugin.authenticate(fields);
        } catch (Exception e) {
            logCategory.error("Authentication plugin", e);
        }

        return authenticated;
    }

	/**
	 * Log out of the server.
	 * @param remoteContext The context we want to bind to
	 * @throws RemoteException
	 */
	public void logout(RemoteContext remoteContext) throws RemoteException {
		// Only writes an audit entry. A context without a user is audited with a null name.
		User user = remoteContext.getUser();
		String userName = user == null ? null: user.toString();
		AuditManager.addAuditEntry(AuditConstant.LOGOUT, userName);
	}

    /*
     * Private methods
     */

    /**
     * There was a failure logging in, our current implementation does not reveal anything about the user
     * or what exactly went wrong. All login attempts that are not resolved fall back on this method for
     * handling. The failure is audited and followed by a short delay.
     *
     * @throws AuthenticationFailedException The error to be thrown from the login method
     */
    private void loginFailed(String userName)
        throws AuthenticationFailedException
    {
        // Audit failures and an interrupted sleep are swallowed, so the caller always gets the
        // same AuthenticationFailedException.
        try {
            HashMap auditMap = new HashMap();
            ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
            auditMap.put(bundle.getString("Audit.Login"), bundle
                    .getString("Audit.ActionResultFailed"));
            AuditManager.addAuditEntry(AuditConstant.LOGIN, userName, auditMap);
            Thread thread = Thread.currentThread();
            // Each failed attempt waits 100 ms before the exception is thrown.
            thread.sleep(100);
        } catch (Exception e){
            //Do nothing
        }

        // The message is the same for every cause. The client cannot tell an unknown user from a
        // wrong password or a denied configuration.
        throw new AuthenticationFailedException(new LocalizedMessage(
                    AuthenticationException.LOGIN_FAILED));
    }

    /**
     * Same as {@link #loginFailed(String)}, but keeps the given exception as the cause.
     *
     * @param spEx a server exception (we would lose this information otherwise)
     * @throws AuthenticationFailedException to standardize all login errors
     */
    private void loginFailed(String userName, Exception spEx)
        throws AuthenticationFailedException
    {
        // Same audit and delay as loginFailed(String); only the attached cause differs.
        try {
            HashMap auditMap = new HashMap();
            ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
            auditMap.put(bundle.getString("Audit.Login"), bundle
                    .getString("Audit.ActionResultFailed"));
            AuditManager.addAuditEntry(AuditConstant.LOGIN, userName, auditMap);
            Thread thread = Thread.currentThread();
            thread.sleep(100);
        } catch (Exception e){
            //Do nothing
        }

        throw new AuthenticationFailedException(new LocalizedMessage(
                    AuthenticationException.LOGIN_FAILED), spEx);
    }
	
}
