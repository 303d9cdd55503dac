/*
 * Converts the login section of the console configuration between XML and a list of SiteConfig
 * objects. load takes the element found at getKey, selects its site children and parses each one's
 * server, username, port, ip and https-port attributes into a SiteConfig. store goes the other
 * way, building a fresh login element with one site element per entry. setSites swaps in the list
 * that the next store writes.
 */
package net.talvomex.rssp.console.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * This ConfigElement is responsible for parsing the attributes of the sites at the 
 * given resource path of /iss/console/login
 */
public class LoginProperty implements ConfigElement {

	private static final String LOGIN = "login";

	private static final String SITE = "site";

	private static final String PORT = "port";

	private static final String SERVER = "server";

	private static final String IP = "ip";

	private static final String USERNAME = "username";
    
    private static final String HTTP_SSL_PORT = "https-port";
    
	
	/**
	 * Starts empty, so store yields an empty login element if no load has run.
	 */
	private List<SiteConfig> siteConfigList = new ArrayList<SiteConfig>();

	public String getKey() {
		return "/iss/console/login";
	}

	
	
	public ConfigElement load(Element element) {
		try {
			// The relative path matches only direct site children, and the parsed list replaces
			// the whole current list rather than adding to it.
			List siteList = XPath.selectNodes(element,"site"); 
			siteConfigList = generateSiteList(siteList);
			return this;
		} catch (JDOMException e) {
			throw new IllegalStateException(e);
		}
	}

	
	
	public Element store() {
		Element login = new Element(LOGIN);
		Collection c = createSiteElements(siteConfigList);
		login.setContent(c);
		return login;
	}


	
	public List<SiteConfig> getSites() {
		return siteConfigList;
	}

	
	
	public void setSites(List<SiteConfig> newSiteConfigList) {
		this.siteConfigList = newSiteConfigList;
	}
	
	
	
	private List<SiteConfig> generateSiteList(List elementList) throws JDOMException {
		ArrayList<SiteConfig> siteList = new ArrayList<SiteConfig>();
		Iterator i = elementList.iterator();
		while (i.hasNext()) {
			siteList.add(parseSite((Element) i.next()));	
		}		
		return siteList;
	}
		


	private Element createSite(SiteConfig site) {
		Element siteElement = new Element(SITE);
		// Numbers are written as decimal strings, for example port 8080 becomes "8080", which
		// parseSite reads back with Integer.parseInt.
		siteElement.setAttribute(PORT,""+site.getPort());
		siteElement.setAttribute(SERVER,site.getServer());
		siteElement.setAttribute(IP,site.getIp().toString());
		siteElement.setAttribute(USERNAME,site.getUsername());
        siteElement.setAttribute(HTTP_SSL_PORT,""+site.getHttpsPort());
		return siteElement;
	}
	
	
	
	private Collection createSiteElements(List<SiteConfig> list) {
		ArrayList elementList = new ArrayList();
		Iterator i = list.iterator();
		while (i.hasNext()) {
			SiteConfig siteConfig = (SiteConfig) i.next();
			elementList.add(createSite(siteConfig));
		}
		return elementList;
	}
	
	

	private SiteConfig parseSite(Element element) throws JDOMException {
		// Each site needs all five attributes: a missing one makes selectSingleNode return null,
		// so the getValue call throws, and a non-numeric port or https-port throws
		// NumberFormatException.
		String server = ((Attribute)XPath.selectSingleNode(element,"@" + SERVER)).getValue();
		String username = ((Attribute)XPath.selectSingleNode(element,"@" + USERNAME)).getValue();
		int port = Integer.parseInt(((Attribute)XPath.selectSingleNode(element,"@" + PORT)).getValue());
		String ip = ((Attribute)XPath.selectSingleNode(element,"@" + IP)).getValue();
        int httpsPort = Integer.parseInt(((Attribute)XPath.selectSingleNode(element, "@" + HTTP_SSL_PORT)).getValue());
        return new SiteConfig(server,port,ip,username, httpsPort);
	}


}
