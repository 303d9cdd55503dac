package net.talvomex.rssp.security;

import com.ibm.crypto.fips.provider.FIPSRuntimeException;
import com.ibm.crypto.fips.provider.IBMJCEFIPS;
import com.ibm.crypto.fips.provider.SelfTest;
import com.ibm.jsse.IBMJSSEProvider;
import com.ibm.jsse2.IBMJSSEProvider2;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * This class abstracts the FIPS specific functionality. It provides a mechanism for
 * the Console to test that the IBM FIPS provider (for cryptographic operations) is
 * present and usable, as well as that operating in FIPS mode is supported.
 * 
 */
public class FIPS {

	/**
	 * Tests for, and configures the FIPS integration. Throws an exception if
	 * FIPS is not available. This method will also switch the JSSE
	 * to FIPS mode.
	 * 
	 * @throw FIPSRuntimeException
	 */
	public static void testAndSetup() throws FIPSRuntimeException {

		// The JSSE FIPS property is set before any provider is queried so that the provider starts
		// in FIPS mode.
		FIPS.setJsseFipsModeOn();

		Provider[] providers = Security.getProviders();
		Provider jceFipsProvider = Security.getProvider("IBMJCEFIPS");
		Provider jsseProvider = Security.getProvider("IBMJSSE2");
        
		// Non-FIPS failures are wrapped in RuntimeException, so callers always see an unchecked
		// exception.
		try {
			if (jceFipsProvider == null)
				throw new FIPSRuntimeException("IBMJCEFIPS Provider not registered");
			else if (! (jceFipsProvider instanceof IBMJCEFIPS))
				throw new FIPSRuntimeException("Provider named IBMJCEFIPS is incorrectly implemented by " +
						jceFipsProvider.getClass().toString());
			
			if (jsseProvider == null)
				throw new FIPSRuntimeException("IBMJSSEProvider[2] not registered");
			else if ( !(jsseProvider instanceof IBMJSSEProvider) && !(jsseProvider instanceof IBMJSSEProvider2))
				throw new FIPSRuntimeException("Provider named IBMJSSEProvider is incorrectly implemented by " +
						jsseProvider.getClass().toString());
            
			// Provider order is checked after the type checks and before self-tests and cipher
			// suites.
			FIPS.checkJceFipsIsInList(providers, jceFipsProvider);
			FIPS.verifySelfTests((IBMJCEFIPS)jceFipsProvider);
			FIPS.verifySupportedCipherSuites();
		} catch (Throwable t) {
			if (t instanceof FIPSRuntimeException)
				throw (FIPSRuntimeException) t;
			else
				throw new RuntimeException(t);
		}
	}

	private static void checkJceFipsIsInList( Provider[] providers, Provider jceFipsProvider ){
	
		// Provider order follows the priority set in java.security. Index 0 or 1 must be the exact
		// FIPS provider instance.
		int expectedJceLocation = 0;
		
		// An IBMJSSE provider may come first; the FIPS provider is then expected right after it
		if (  providers[0].getName().contains("IBMJSSE") )
			expectedJceLocation = 1;

		if ( providers[expectedJceLocation] != jceFipsProvider )
			throw new FIPSRuntimeException("Security providers list not configured correctly for FIPS");
	}
	
	
	/**
	 * If the JSSE library is running in FIPS mode, this property needs to be
	 * set.
	 */
	private static void setJsseFipsModeOn() {
		// The property is set globally for the whole JVM.
		System.setProperty("com.ibm.jsse2.JSSEFIPS", "true");
	}

	private static void verifySelfTests(IBMJCEFIPS provider) throws Throwable {
		
		// Certification is checked first, then the self-test is run; a self-test failure is
		// rethrown as it is.
		if (!provider.isFipsCertified())
			throw new FIPSRuntimeException("IBMJCEFIPS reports it is not FIPS certified");
		else if (!provider.getSelfTest().runSelfTest())
			throw provider.getSelfTest().getSelfTestFailure();
	
	}
	
	private static void verifySupportedCipherSuites() throws GeneralSecurityException {
		
		// Check the cipher suites supported by a default TLS context
		SSLContext cxt = SSLContext.getInstance("TLS");
		// Null arguments select the default key managers, trust managers and random source.
		cxt.init(null, null, null);
		
		SSLParameters params = cxt.getSupportedSSLParameters();
		String [] suites = params.getCipherSuites();
		for (String suite : suites) {
			// Any supported suite that names MD5 shows that FIPS mode is not in effect.
			if ( suite.contains( "MD5" )){
				throw new FIPSRuntimeException( "The JSSE's FIPS mode has been unconfigured and may allow non-FIPS algorithms.");
			}
		}
	}
	
	
	public static void main( String[] args ){
		FIPS.testAndSetup();
	}
}
