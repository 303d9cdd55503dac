package net.talvomex.rssp.ods;

import java.io.Serializable;

import com.ibm.iss.webserviceclients.siteprotector.CustomerTokenResult;

/**
 * The On Demand Services settings of the site: the MSS account, the customer token it gave, the
 * proxy to reach MSS through, the MSS and event stream service addresses and the refresh timings.
 * Stored by OnDemandServicesConfigManager; sent between console and server.
 */
public class OnDemandServicesConfig implements Serializable
{
	private String username;
	private String password;
	private CustomerTokenResult customerTokenResult;
	private boolean useProxy;
	private String proxyHost;
	private int proxyPort;
	private boolean useAuthenticatedProxy;
	private String proxyUsername;
	private String proxyPassword;
	private String eventStreamId;
	private String essUrl;
	private int refreshDeviceStatusTimeoutMin;
	private int refreshProfileIntervalMin;
	private int mssConnectionTimeoutSec;
	private String mssSiteProtectorServiceUrl;
	private String mssAlertConServiceUrl;
	private String mssSignupUrl;
	private String mssBuyservicesUrl;

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public CustomerTokenResult getCustomerTokenResult()
	{
		return customerTokenResult;
	}

	public void setCustomerTokenResult(CustomerTokenResult customerTokenResult)
	{
		this.customerTokenResult = customerTokenResult;
	}

	public boolean useProxy()
	{
		return useProxy;
	}

	public void setUseProxy(boolean useProxy)
	{
		this.useProxy = useProxy;
	}

	public String getProxyHost()
	{
		return proxyHost;
	}

	public void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}

	public void setProxyPort(int proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	public boolean useAuthenticatedProxy()
	{
		return useAuthenticatedProxy;
	}

	public void setUseAuthenticatedProxy(boolean useAuthenticatedProxy)
	{
		this.useAuthenticatedProxy = useAuthenticatedProxy;
	}

	public String getProxyUsername()
	{
		return proxyUsername;
	}

	public void setProxyUsername(String proxyUsername)
	{
		this.proxyUsername = proxyUsername;
	}

	public String getProxyPassword()
	{
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword)
	{
		this.proxyPassword = proxyPassword;
	}

	public String getEventStreamId()
	{
		return eventStreamId;
	}

	public void setEventStreamId(String eventStreamId)
	{
		this.eventStreamId = eventStreamId;
	}

	public String getEssUrl()
	{
		return essUrl;
	}

	public void setEssUrl(String essUrl)
	{
		this.essUrl = essUrl;
	}

	public int getRefreshDeviceStatusTimeoutMin()
	{
		return refreshDeviceStatusTimeoutMin;
	}

	public void setRefreshDeviceStatusTimeoutMin(int refreshDeviceStatusTimeoutMin)
	{
		this.refreshDeviceStatusTimeoutMin = refreshDeviceStatusTimeoutMin;
	}

	public int getRefreshProfileIntervalMin()
	{
		return refreshProfileIntervalMin;
	}

	public void setRefreshProfileIntervalMin(int refreshProfileIntervalMin)
	{
		this.refreshProfileIntervalMin = refreshProfileIntervalMin;
	}

	public int getMSSConnectionTimeoutSec()
	{
		return mssConnectionTimeoutSec;
	}

	public void setMSSConnectionTimeoutSec(int mssConnectionTimeoutSec)
	{
		this.mssConnectionTimeoutSec = mssConnectionTimeoutSec;
	}

	public String getMssSiteProtectorServiceUrl()
	{
		return mssSiteProtectorServiceUrl;
	}

	public void setMssSiteProtectorServiceUrl(String mssSiteProtectorServiceUrl)
	{
		this.mssSiteProtectorServiceUrl = mssSiteProtectorServiceUrl;
	}

	public String getMssAlertConServiceUrl()
	{
		return mssAlertConServiceUrl;
	}

	public void setMssAlertConServiceUrl(String mssAlertConServiceUrl)
	{
		this.mssAlertConServiceUrl = mssAlertConServiceUrl;
	}

	public String getMSSSignupUrl()
	{
		return mssSignupUrl;
	}

	public void setMSSSignupUrl(String mssSignupUrl)
	{
		this.mssSignupUrl = mssSignupUrl;
	}

	public String getMSSBuyserviceseUrl()
	{
		return mssBuyservicesUrl;
	}

	public void setMSSBuyservicesUrl(String mssBuyservicesUrl)
	{
		this.mssBuyservicesUrl = mssBuyservicesUrl;
	}
}
