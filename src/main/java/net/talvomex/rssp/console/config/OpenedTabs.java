/*
 * Converts the openedTabs section of the console configuration between XML and a list of
 * TabSiteConfig entries, each pairing a site with a tab factory name. load selects the tab
 * children of the element at getKey and reads their site and tabFactory attributes. store builds a
 * new openedTabs element with one tab element per entry, in list order. setTabSites swaps in the
 * list that the next store writes.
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

public class OpenedTabs implements ConfigElement {
	
	private static final String TAB = "tab";

	private static final String SITE = "site";

	private static final String TAB_FACTORY = "tabFactory";

	private static final String OPENEDTABS = "openedTabs";

	private List<TabSiteConfig> tabSiteList = new ArrayList<TabSiteConfig>();
	
	public ConfigElement load(Element element) {
		try {
			// The relative path matches only direct tab children, and the parsed list replaces any
			// earlier one.
			List tab_Site_List = XPath.selectNodes(element,"tab");
			tabSiteList = generateSiteList(tab_Site_List);
			return this;
		} catch (JDOMException e) {
			throw new IllegalStateException(e);
		}
	}
	
	
	public void setTabSites(List<TabSiteConfig> newTabSiteConfigList) {
		this.tabSiteList = newTabSiteConfigList;
	}

	
	private List<TabSiteConfig> generateSiteList(List elementList) throws JDOMException {
		ArrayList<TabSiteConfig> tab_Site_List = new ArrayList<TabSiteConfig>();
		Iterator i = elementList.iterator();
		while (i.hasNext()) {
			
			tab_Site_List.add(parseSite((Element) i.next()));
		}		
		return tab_Site_List;
	}

	
	
	public List<TabSiteConfig> getTabsSites() {
		return tabSiteList;
	}

	private TabSiteConfig parseSite(Element element) throws JDOMException {
		// Both attributes must exist on each tab; a missing one leaves a null result, and its
		// getValue call throws.
		String site = ((Attribute)XPath.selectSingleNode(element,"@" + SITE)).getValue();
		String tabFactory = ((Attribute)XPath.selectSingleNode(element,"@" + TAB_FACTORY)).getValue();
		
        return new TabSiteConfig(site, tabFactory);
    }


	/**
	 * Builds a new element not attached to any document, which ConfigXMLBundle.setConfigObject can
	 * put in place of the existing section.
	 */
	public Element store() {
		Element tabFactory = new Element(OPENEDTABS);
		Collection c = createTabSiteElements(tabSiteList);
		tabFactory.setContent(c);
		return tabFactory;
	}
	
	private Collection createTabSiteElements(List<TabSiteConfig> list) {
		ArrayList elementList = new ArrayList();
		Iterator i = list.iterator();
		while (i.hasNext()) {
			TabSiteConfig tabSiteConfig = (TabSiteConfig) i.next();
			elementList.add(createTabSite(tabSiteConfig));
		}
		return elementList;
	}
    
	private Element createTabSite(TabSiteConfig site) {
		Element tabElement = new Element(TAB);
		tabElement.setAttribute(SITE,""+site.getSite());
		tabElement.setAttribute(TAB_FACTORY,site.getTabFactory());
		return tabElement;
	}
	

	public String getKey() {
		return "/iss/console/openedTabs";
	}

}
