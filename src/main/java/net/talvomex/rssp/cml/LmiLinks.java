/*
 * Parses an XML document of links once, at construction, and answers queries about it. Links sit
 * as link children under an lmi or a phonehome element of the root, each with a URI and a URL
 * attribute. A lookup selects the group, filters its links by URI and returns their URLs. The
 * parsed document and the root's namespace are the shared state every query uses.
 */
package net.talvomex.rssp.cml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

public class LmiLinks
{
	private Document document;
	private Namespace ns;

	private static final String LMI = "lmi";
	private static final String PHONEHOME = "phonehome";
	private static final String LINK = "link";
	private static final String URL = "URL";
	private static final String URI = "URI";

	public LmiLinks(byte[] data) throws IOException
	{
		super();
		// The bytes are decoded with the platform default charset before parsing.
		this.initDocument(new String(data));
	}

	private void initDocument(String xml) throws IOException
	{
		try
		{
			this.document = XmlUtil.parseWithDefaultEncoding(xml);
			// Child elements are looked up in the root's own namespace, so children in any other
			// namespace are not found.
			this.ns = document.getRootElement().getNamespace();
		}
		catch (JDOMException e)
		{
			// Parse errors are rethrown as an IOException, with the JDOM exception kept as the
			// cause.
			throw (IOException)new IOException("XML was not understood.").initCause(e);
		}
	}

	/**
	 * @return All the LMI request URIs that are defined.
	 */
	public Collection<String> getLmiLinkURIs()
	{
		// A TreeSet returns the URIs sorted and without duplicates; links lacking a URI are
		// skipped, and a missing lmi group gives an empty set.
		Collection<String> uris = new TreeSet<String>();
		Element linkElementsParent = document.getRootElement().getChild(LmiLinks.LMI, ns);
		if (linkElementsParent != null)
		{
			for (Object o : linkElementsParent.getChildren(LINK, ns))
			{
				Element linkElement = (Element)o;
				String uri = linkElement.getAttributeValue(URI);
				if (uri != null)
				{
					uris.add(uri);
				}
			}
		}
		return uris;
	}

	public Collection<String> getLmiLinks(String uri)
	{
		return getLinkURLsByNameAndUri(LMI, uri);
	}

	public List<String> getPhoneHomeLinks()
	{
		// Passing null selects only those phonehome links that have no URI attribute.
		return getLinkURLsByNameAndUri(PHONEHOME, null);
	}

	private List<String> getLinkURLsByNameAndUri(String name, String uri)
	{
		List<String> linkURLs = new ArrayList<String>();
		Element linkElementsParent = document.getRootElement().getChild(name, ns);
		if (linkElementsParent != null)
		{
			for (Object o : linkElementsParent.getChildren(LINK, ns))
			{
				Element linkElement = (Element)o;
				if (matches(uri, linkElement.getAttributeValue(URI)))
				{
					linkURLs.add(linkElement.getAttributeValue(URL));
				}
			}
		}
		return linkURLs;
	}

	/**
	 * Null matches only null, e.g. matches(null, "x") is false; otherwise plain equals decides.
	 */
	private boolean matches(String left, String right)
	{
		if (left == null)
		{
			return (right == null);
		}
		else
		{
			return (left.equals(right));
		}
	}

	public Element toXML()
	{
		return document.getRootElement();
	}

}
