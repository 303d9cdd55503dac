/*
 * Provides a plugin whose authenticate accepts every login without reading loginData, and whose
 * startup, reconfigure and shutdown do nothing. It also holds a shared default login
 * configuration, built once at class load. That configuration names this class and declares two
 * fields: field 0 as a text user name and field 1 as a password.
 */
package net.talvomex.rssp.security.auth.plugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.security.auth.LoginConfigData;
import net.talvomex.rssp.security.auth.LoginConfiguration;
import net.talvomex.rssp.security.auth.LoginConfigurationDetails;
import net.talvomex.rssp.security.auth.LoginPermissions;

public class PasswordPlugin implements AuthenticationPlugin {

    public String getName() {
        return I18n.getInstance().getI18n("iss.auth.plugin.password.name");
    }

    @Override
    public void startup(Map<String,String> configData) throws Exception {
    }

    @Override
    public void reconfigure(Map<String,String> configData) throws Exception {
    }

    @Override
    public void shutdown() throws Exception {
    }

    @Override
    public boolean authenticate(Map<Integer, Serializable> loginData) throws Exception {
        // Always true; there is no started state to check, so this never throws
        // IllegalStateException.
        return true;
    }
    
    public static LoginConfigData getDefaultConfig() {
    	// Returns the same shared instance on every call.
    	return defaultConfig;
    }

	private static final LoginPermissions permissionsALL = new LoginPermissions();
	private static final LoginConfigData defaultConfig;
	
	static {
		// permissionsALL is declared above defaultConfig, so it already exists when this block
		// fills it and passes it in.
		permissionsALL.addAll();
		defaultConfig = new LoginConfigData(
	    new LoginConfiguration[] {
	    	new LoginConfigurationDetails("net.talvomex.rssp.security.auth.plugin.PasswordPlugin",0,
	      		I18n.getInstance().getI18n("iss.auth.plugin.password.name"), "", true,"none",
	      		new LoginConfiguration.FieldTuple[] {
	      			new LoginConfiguration.FieldTuple(
	      		    		AuthenticationPlugin.fieldUserNameDirect, LoginFieldType.values[0].toString(), "iss.login.User.TagName"), //$NON-NLS-1$
	      		    new LoginConfiguration.FieldTuple(
	      		    		AuthenticationPlugin.fieldPassword, LoginFieldType.values[1].toString(), "iss.login.Password.TagName") //$NON-NLS-1$
	      		}, new HashMap<String,String>(), permissionsALL, true
	      	 )
	    }, new String[] { "net.talvomex.rssp.security.auth.plugin.PasswordPlugin"});
	}

}
