package net.talvomex.rssp.security;

import com.ibm.crypto.fips.provider.FIPSRuntimeException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class acts as a wrapper to <code>net.talvomex.rssp.security.FIPS</code> that logs, instead of
 * propagating, any failure of the FIPS setup and self tests.
 */
 public class SPFIPS
{
	/**
	 * The logger is registered under FIPS, so these messages appear with the wrapped class.
	 */
	private static Logger log = Logger.getLogger(FIPS.class);
	
	/**
	 * @see FIPS#testAndSetup()
	 * @throws FIPSRuntimeException
	 */
	public static void testAndSetup() throws FIPSRuntimeException
	{
		try
		{
			FIPS.testAndSetup();
		}
		catch (Throwable t)
		{
			log.error("FIPS FAILURE: Initialization or self test reported error(s)", t);
			return;
		}
		// This is reached only when FIPS.testAndSetup returned normally.
		log.info("FIPS mode enabled, self tests PASSED");
	}


	static
	{
		log.setLevel(Level.INFO);
	}
}
