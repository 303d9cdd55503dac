package net.talvomex.rssp.security.auth.plugin;

import java.io.Serializable;
import java.util.Map;

public interface AuthenticationPlugin {

	/**
	 * Non-negative keys line up with the field indices in a login configuration's FieldTuples
	 * (PasswordPlugin binds 0 and 1, LdapCertificatePlugin reads 2). Negative keys are not form
	 * fields. They carry the split user name and domain and the two challenges.
	 */
	public static final int fieldUserDomain	 	= -4;
	public static final int fieldUserName 		= -3;
	public static final int fieldPluginChallenge = -2;
	public static final int fieldSpChallenge		= -1;
	/**
	 * The LDAP plugins read either the raw user name here (String or char[]) or a
	 * CertificateResponse, depending on the plugin.
	 */
	public static final int fieldUserNameDirect = 0;
	/**
	 * Index 1 is also the first free slot after the user name, so field 2 onward is left to
	 * plugin-specific input.
	 */
	public static final int fieldPassword 		= 1;
		
	/**
	 * @return Display name of the plugin
	 */
	public String getName(); 
	
	/**
	 * Starts the plugin to process logins. This plugin may hold onto
	 * cached data while it is in a started state.  After startup the plugin should be able to respond
	 * quickly without need to load any additional resources.
	 *
	 * @param configData Mapping of keys and values
	 * @throws Exception For any situations that will prevent the plugin from obtaining a started state
	 */
	public void startup(Map<String,String> configData) throws Exception; 
	
	/**
	 * Reconfigures with new data
	 *
	 * @param configData Mapping of keys and values
	 * @throws Exception For any situations that will prevent the plugin from obtaining a started state
	 */
	public void reconfigure(Map<String,String> configData) throws Exception;
	
	/**
	 * Plugin should be configured such that all calls to this method will be from a state of started.
	 * This procedure will only be called after startup is completed successfully.
	 *
	 * @param loginData	Housed here is the loginTuples that are used to determine if the authentication
	 * should be approved. The plugin is solely responsible for dictating what the end result it, and each plugin
	 * can target a different index from the Map. 
	 *    Values -1 Indicates the Authentication Server's challenge.
	 *    Values -2 Indicates the challenge created by the plugin or Authentication Server, depending on configuration. 
	 *    Before returning, all sensitive data should be cleaned up.
	 *    NOTE: This method is not allowed to wait on user input or perform inquiries that need human interactions as it will
	 *          blocks other logon attempts by this user and time out.
	 *    NOTE: This method MUST be thread-safe as it will be shared among all invocation of this plugin method.
	 * @return Returns true if loginData corresponds to a valid login
	 * @throws Exception If anything unanticipated occurs that prevents the method from returning normally
	 * @throws IllegalStateException If the plugin is not in a 'started' state at time of call
	 */
	public boolean authenticate(Map<Integer,Serializable> loginData) throws Exception;
	
	/**
	 * Shuts down the plugin for processing logins.
	 *
	 * @throws Exception For any situations that prevent the plugin from shutting down
	 */
	public void shutdown() throws Exception;

}
