package net.talvomex.rssp.cml;

import java.io.Serializable;

import net.talvomex.rssp.console.I18n;

/**
 * This is a simple base class from which all "rows" of license information
 * may be derived. This objects primary purpose is to provide an identity
 * key which may be used in maps to tie agent and server information together.
 *  
 */
public class LicenseBase implements Serializable
{
	protected String serial;
	protected String identity;
	
	/* prefix of the i18n keys holding the module display names */
	public static final String LM_DISPLAYNAME_PREFIX = "LicensableModule.";
	
	public LicenseBase(String aSerial, String anIdentity)
	{
		identity = anIdentity;
		serial = aSerial;
	}

	public String getIdentity()
	{
		return identity;
	}
	
	public String getSerial()
	{
		return serial;
	}
	
	public String getLMDisplayName()
	{
		return getLMDisplayName(getIdentity());
	}
	
	// falls back to the identity when no display name is defined
	public static String getLMDisplayName(String identity)
	{
		// Looks up the key "LicensableModule." plus the identity; when the key is missing, the raw
		// identity is returned unchanged.
		if (!I18n.getInstance().containsKey(LM_DISPLAYNAME_PREFIX + identity))
		 	return identity;
 		
 		return I18n.getInstance().getI18n(LM_DISPLAYNAME_PREFIX + identity);
	}
}
