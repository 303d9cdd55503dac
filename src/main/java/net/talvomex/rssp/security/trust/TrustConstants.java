/*
 * Trust levels read by SPExtendedTrustManager to choose how far chains are checked.
 */
package net.talvomex.rssp.security.trust;

public class TrustConstants
{
	public static final int TRUST_LEVEL_NONE = 0;
	
	public static final int TRUST_LEVEL_INITIAL_TRUST = 1;
	
	public static final int TRUST_LEVEL_TRUSTED_ROOT_ONLY = 2;
}
