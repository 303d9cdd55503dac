/*
 * Reads this server's XPU catalog XML and returns the console's XPU update elements, detached and
 * ready to re-parent. getUpdates builds the catalog path from a configured directory and a name
 * derived from serverVersion, then parses the file. It selects the product id attributes that
 * match consoleVersion, then the XPU elements for each id. Both XPath patterns come from
 * configuration or fall back to the defaults below. A missing file, or any parse, I/O or
 * configuration failure, yields an empty list.
 */
package net.talvomex.rssp.consoleupdate.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.rssp.utils.XPathAdaptor;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jaxen.SimpleNamespaceContext;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;

public class XPUCatalogReader {

	
	public final static String XPU_PREFIX = "XPU";
	public final static String XPU_DIVIDER = "_";
	public final static String XPU_POSTFIX = ".xml";

	public final static String PRODUCT_ID_XPATH_DEFAULT = "/Iss_Updates/Products/Product[@type=''Site Protector Console'' and @version=''{0}'' and @sr_version > ''{1}'']/@id";
	
	
	/**
	 * {0} takes one product id per query; a configured replacement must select Element nodes,
	 * because unparentElements casts each result to Element.
	 */
	public final static String XPU_XPATH_DEFAULT = "/Iss_Updates/Updates/XPU[@product=''{0}'']";
	
	private Logger logger = Logger.getLogger(XPUCatalogReader.class);

	private String serverVersion;
	private String consoleVersion;

	public XPUCatalogReader(String serverVersion, String consoleVersion) {
		this.serverVersion = serverVersion;
		this.consoleVersion = consoleVersion;
	}

	
	/**
	 * Returns Collections.EMPTY_LIST, which is immutable, when the file is absent or any step
	 * throws; otherwise it returns a new list of nodes.
	 */
	public List getUpdates() {
		try {
			File xpuCatalog = findXPUCatalog();
			String xpuIdMatchXpath = getXPUXPath();
			if (xpuCatalog != null) {
				Document doc = XmlUtil.parse(new FileInputStream(xpuCatalog));
				List updateProductList = getProductID(doc);
				return unparentElements(getConsoleXpus(updateProductList, doc,
						xpuIdMatchXpath));
			}
		} catch (JDOMException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error("Could not open xpu catalog file for reading", e);
		} catch (ConfigBundleException e) {
			logger.error("Could not find the xpu catalog location in config.properties", e);
		}

		return Collections.EMPTY_LIST;
	}

	/**
	 * Selects the id attributes of the console products newer than the console's build.
	 */
	protected List getProductID(Document doc) throws ConfigBundleException, IOException, JDOMException {
		Object[] productXpathArgs = { UpdateVersionParser.breakOffBuildNumber(consoleVersion),
				UpdateVersionParser.getBuildNumber(consoleVersion) };
		String productMatchXpath = getProductIDXPath();
		// Logs the fully formatted query, but the raw pattern and the two arguments are what go to
		// selectNodes.
		logger.debug( MessageFormat.format( productMatchXpath, productXpathArgs ) );
		return selectNodes(productMatchXpath, doc, productXpathArgs);
	}

	

	protected List getConsoleXpus(List idAttributes, Document doc, String xpuIdMatchXpath ) throws IOException, JDOMException {
		List consoleXpus = new ArrayList();
		for (int i = 0; i < idAttributes.size(); i++) {
			// Each node is cast to Attribute, so a configured product pattern must end in an
			// attribute step such as /@id; matches are appended in product order.
			String id = ((Attribute) idAttributes.get(i)).getValue();
			Object[] args = { id };
			consoleXpus.addAll( selectNodes( xpuIdMatchXpath, doc, args ) );
		}

		return consoleXpus;
	}

	protected List selectNodes(String xpath, Document doc, Object[] args) throws IOException, JDOMException {
		return XPathAdaptor.selectNodes( doc.getRootElement(), xpath, args, new SimpleNamespaceContext() );
	}

	/**
	 * JDOM lets a node have only one parent, so each element is detached from the parsed document.
	 * Two XPUs give five nodes: text, XPU, text, XPU, text. An empty input gives only the closing
	 * newline text.
	 */
	private List unparentElements(List xpuList) {
		List detachedList = new ArrayList();
		for (int i = 0; i < xpuList.size(); i++) {
			Element e = (Element) xpuList.get(i);
			detachedList.add(new Text("\n\t\t"));
			detachedList.add(e.detach());
		}
		detachedList.add(new Text("\n"));
		return detachedList;
	}

	protected File findXPUCatalog() throws ConfigBundleException {
		File xpuCatalog = new File( getXPUCatalogLocation() + File.separator + getXPUFileName( serverVersion ) );
		// Returns null rather than throwing; getUpdates treats that as no updates.
		if( xpuCatalog.exists() ) {
			return xpuCatalog;
		}

		return null;
	}


	private String getXPUFileName(String serverVersion) {
		String majorVersion = UpdateVersionParser.getMajorVersion(serverVersion);
		String minorVersion = UpdateVersionParser.getMinorVersion(serverVersion);
		String microVersion = UpdateVersionParser.getMicroVersion(serverVersion);
		
		// With parts 2, 9 and 0 the name is XPU_2_9.xml; with 2, 9 and 1 it is XPU_2_91.xml, the
		// micro part joined straight onto the minor.
		if( !"0".equalsIgnoreCase( microVersion ) ) {
			minorVersion = minorVersion + microVersion;
		}
		return XPU_PREFIX + XPU_DIVIDER + majorVersion + XPU_DIVIDER + minorVersion + XPU_POSTFIX;
	}

	protected String getXPUCatalogLocation() throws ConfigBundleException {
		return ServerUtils.getConfigurationProperty("iss.server.xpucatalog.path");
		
	}

	private String getProductIDXPath() throws ConfigBundleException {
		String xpuXpath = ServerUtils.getConfigurationProperty("iss.server.xpucatalog.xpath.product.id");
		// An unset property falls back to the built-in default; getXPUXPath does the same for the
		// XPU pattern.
		if( xpuXpath == null ){
			xpuXpath = PRODUCT_ID_XPATH_DEFAULT;
		}
		return xpuXpath;
	}

	protected String getXPUXPath() throws ConfigBundleException {
		String xpuXpath = ServerUtils.getConfigurationProperty("iss.server.xpucatalog.xpath.update.xpu");
		if( xpuXpath == null ){
			xpuXpath = XPU_XPATH_DEFAULT;
		}
		return xpuXpath;
	}
}
