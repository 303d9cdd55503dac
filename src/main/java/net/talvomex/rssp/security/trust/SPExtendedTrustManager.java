/*
 * Validates certificate chains against the platform's default JSSE trust managers, gated by a
 * trust level read from the configuration bundle. The constructor builds the trust manager array
 * once through init. checkServerTrusted and checkClientTrusted both go through isTrusted, which
 * rejects an empty chain. At the trusted-root level it then asks each JSSE manager in turn until
 * one accepts. getAcceptedIssuers merges the issuers of all those managers.
 */
package net.talvomex.rssp.security.trust;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.security.trust.X509HostTrustManager;


public class SPExtendedTrustManager implements X509HostTrustManager
{

	  public static final String CN_FIELD_SEPARATORS = ";:";
	  
	private UserTrustPrompt prompt;
	
	private X509TrustManager[] jsseTMs;
	
	private int level;

	private boolean checkCN;
	
	private ConfigBundle bundle;
	
	private String privateKSName;
	private KeyStore privateKS;
	public static char[] pp = new char[]{'C','H','A','N','G','E','_','M','E'};
	
	
	public SPExtendedTrustManager(UserTrustPrompt prompt, ConfigBundle bundle, int level, boolean checkCN
			,String privateKSName) throws TrustManagerException
	{
		this.prompt = prompt;
		this.level = level;
		this.checkCN = checkCN;
		this.privateKSName = privateKSName;
		this.bundle = bundle;
		init();
	}
	
	public int getLevel()
	{
		if (bundle !=null)
		{
			// With a bundle, iss.trust.level is parsed again on every call and overwrites the
			// stored level, so a value from setLevel lasts only until the next call. A missing or
			// non-numeric value throws NumberFormatException.
			String nStr = bundle.getConfigProperty("iss.trust.level");
			level = new Integer(nStr);
		}
		return level;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}

	public boolean getCheckCN()
	{
		if (bundle != null)
		{
			// The property is parsed as an integer and only 1 means true; for example, 0 or 2 both
			// give false.
			String nStr = bundle.getConfigProperty("iss.trust.cncheck");
			Integer nInt = new Integer(nStr);
			checkCN = new Boolean(nInt.intValue()==1);
		}
		return checkCN;
	}
	
	public void setCheckCN(boolean check)
	{
		this.checkCN = check;
	}
	
	public UserTrustPrompt getPrompt()
	{
		return this.prompt;
	}

	public void setPrompt(UserTrustPrompt prompt)
	{
		this.prompt = prompt;
	}	
	public X509Certificate[] getAcceptedIssuers()
	{
		int len = 0;
		int idx = 0;
		X509Certificate[] certs = null;
		X509Certificate[] temp  = null;
		
		// This takes two passes: the first sums the lengths to size the array, and the second
		// copies in manager order. Managers with 3 and 2 issuers give 5 entries, the first three
		// from manager 0.
		for (int i = 0; i < jsseTMs.length; i++)
		{
			len += jsseTMs[i].getAcceptedIssuers().length;
		}
		
		certs = new X509Certificate[len];
		
		for (int j = 0; j < jsseTMs.length; j++)
		{
			temp = jsseTMs[j].getAcceptedIssuers();
			for (int k = 0; k < temp.length; k++)
			{
				certs[idx] = temp[k];
				idx++;
			}			
		}
		
		return certs;
	}
	
	public void checkServerTrusted (X509Certificate[] chain, String host, String authType)
	throws CertificateException
	{
		isTrusted(chain, false, host, authType);
	}

	public void checkClientTrusted (X509Certificate[] chain, String host, String authType)
	throws CertificateException
	{
		isTrusted(chain, true, host, authType);
	}
	
	protected void init() throws TrustManagerException
	{
		try
		{
			TrustManagerFactory tmf = 
			TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			
			// A null KeyStore makes the factory use the platform default trust store.
			tmf.init((KeyStore)null);
			
			
			Object[] tms = tmf.getTrustManagers();
		
			if (tms != null)
			{	
				jsseTMs = new X509TrustManager[tms.length];
				for (int i = 0; i < tms.length; i++)
				{
					// Each returned manager is cast to X509TrustManager; a manager of another type
					// raises ClassCastException, which is reported as TrustManagerException.
					jsseTMs[i] = (X509TrustManager)tms[i];
				}
			}
			else jsseTMs = new X509TrustManager[0];
		}
		catch (Exception e)
		{
			LocalizedMessage bmsg = new LocalizedMessage("SPExtendedTrustManager.Init");
			throw new TrustManagerException(bmsg, e);
		}
	}
	
	protected void isTrusted(X509Certificate[] chain, boolean client, String host, String authType)
	throws CertificateException
	{
		if (chain.length < 1)
		{
			LocalizedMessage bmsg = new LocalizedMessage("SPExtendedTrustManager.NoCertsInChain");
			throw new CertificateException(bmsg.safeRenderMessage());
		}
		
		
		// INITIAL_TRUST, and any level without a case here, returns without checking the chain
		// further.
		switch (getLevel())
		{
			case TrustConstants.TRUST_LEVEL_INITIAL_TRUST:
				break;
			case TrustConstants.TRUST_LEVEL_TRUSTED_ROOT_ONLY:
				validateUsingCARoot(chain, client, host, authType);
				break;
		}
	}

	protected void validateUsingCARoot (X509Certificate[] chain, boolean client,String host, String authType)
	throws CertificateException
	{
		X509TrustManager temp = null;
		List exceptions = new ArrayList(0);
		
		// The first manager that accepts ends the check. Only if all of them reject is an
		// exception thrown, whose message is the localized text followed by " - " and each
		// collected message, for example "<text> - msgA - msgB" for two managers. With no
		// managers, the message is the localized text alone.
		for (int i = 0; i < jsseTMs.length; i++)
		{
			temp = jsseTMs[i];
			if (client)
			{
				try
				{
					temp.checkClientTrusted(chain, authType);
					return;
				}
				catch (CertificateException ce)
				{
					exceptions.add(ce);
				}
			}
			else
			{
				try
				{
					temp.checkServerTrusted(chain, authType);
					return;
				}
				catch (CertificateException ce)
				{
					exceptions.add(ce);
				}
			}
		}
		
		String all = "";
		Iterator it = exceptions.listIterator();
		while(it.hasNext())
		{
			all = all + " - " + ((CertificateException)it.next()).getMessage();
		}
		LocalizedMessage bmsg = new LocalizedMessage("SPExtendedTrustManager.NoRootTrust");
		throw new CertificateException(bmsg.safeRenderMessage() + all); 
	}
}
