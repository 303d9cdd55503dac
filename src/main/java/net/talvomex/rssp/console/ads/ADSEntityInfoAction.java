package net.talvomex.rssp.console.ads;

import java.net.Inet4Address;
import java.text.MessageFormat;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.util.IpConversion;

/**
 * Action for navigating to the  ADS->Entity Info page 
 * https://<ads-hostname>/explore/entityinfo/?entity=<ip_for_host>
 */
public class ADSEntityInfoAction extends AbstractADSAction 
{
	private String ipAddress;
	private SensorInfo sensorInfo = null;	
	/**
	 * Fallback URL pattern, with {0} as the ADS host name and {1} as the entity IP, used when no
	 * version-specific pattern is configured.
	 */
	private final String ADS_URL = "https://{0}/explore/entityinfo/?entity={1}";

	/**
	 * Constructs an entity info action for the given IP address using the
	 * given ADS sensor.
	 */
	public ADSEntityInfoAction(SensorInfo sensorInfo, String ipAddress, TabContext context)
	{
		super(ipAddress, context);
		initialize(sensorInfo, ipAddress);	
	}

	public ADSEntityInfoAction(SensorInfo sensorInfo, Host host, TabContext context)
	{
		// The host's best name becomes the action's display name, but the URL is built from its IP
		// address.
		super(host.getBestHostName(), context);
		initialize(sensorInfo, host.getIpAddress());
	}

	private void initialize(SensorInfo sensorInfo, String ipAddress)
	{
		putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n("ADSEntityInfoAction.description")); 
		this.ipAddress = ipAddress;
		this.sensorInfo = sensorInfo;
		addActionEnabler(this);

	}

	/**
	 * Null when no sensor or sensor host is known, which keeps the action disabled.
	 */
	private String getADSHostname() {
		if(sensorInfo != null && sensorInfo.getHost() != null) {
			return sensorInfo.getHost().getBestHostName();
		} else {
			return null;
		}
	}
	
	public boolean shouldEnable() {
		// Enabled only with a known ADS host and an IPv4 entity address; IPv6 and unparsable
		// addresses leave it disabled.
		return getADSHostname() != null && ((IpConversion.toInetAddress(ipAddress)) instanceof Inet4Address);
	}

	/**
	 * Construct the url for this action
	 */
	public String getURL()
	{
		// Assumes a non-null sensorInfo, which holds when shouldEnable allowed the action. For
		// version 3 the config key becomes
		// /iss/console/trafficAnalysis/version3/entityInfo/@urlPattern.
		Object[] versionArgs = { "version"+sensorInfo.getVersion() };
        String versionBasedConfig = MessageFormat.format("/iss/console/trafficAnalysis/{0}/entityInfo/@urlPattern", versionArgs);
		String adsUrlTemplate = context.getConfig(versionBasedConfig, ADS_URL);
		
		Object[] urlArgs = new Object[2];
		
		// Use the ADS hostname instead of its ip
		urlArgs[0] = getADSHostname();
		urlArgs[1] = ipAddress;
		
		String adsURL = MessageFormat.format(adsUrlTemplate, urlArgs);		
		return adsURL;
	}


	/**
	 * Return the page title that will be used for the history navigation object 
	 * and when opening the browser tab.
	 */
	public String getTitle() { 
		Object[] arg = new Object[] {ipAddress}; 
		return I18n.getInstance().getI18n("ADSEntityInfoAction.Title", arg);
	}

	private static String formatName(String ipAddress){
		Object[] args = new Object[] {ipAddress};	
		return I18n.getInstance().getI18n("ADSEntityInfoAction.Name", args);
	}

	@Override
	public String getErrorMsgForNoUrl() {
		return I18n.getInstance().getI18n("ADSEntityInfoAction.noURL.Error");		
	}
}
