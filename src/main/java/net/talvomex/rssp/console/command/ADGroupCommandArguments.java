/*
 * Holds command arguments as a JDOM document whose root is a Job element in the GenericCommand
 * namespace. Each argument is a child element that carries its value in an unqualified Value
 * attribute. The constructor starts from an empty Job root and then tries to replace it with the
 * parsed input string. Getters read a child's Value and fall back to null, or to an empty string
 * for the starting domain, when it is absent. Setters drop any same-named children before
 * appending one new element. getDocumentContent serializes whatever document is current.
 */
package net.talvomex.rssp.console.command;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import net.talvomex.util.XmlUtil;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ADGroupCommandArguments {
	
	// root element name and xml namespace of the job arg document
	public static final String JOB 				= "Job";	
	/**
	 * Getters look children up in this namespace, so parsed elements in any other namespace are
	 * treated as absent.
	 */
	public static final String NS		  	= "http://www.talvomex.net/rssp/entity/GenericCommand";
	
	/**
	 * Child element names, one per argument; the value always sits in the VALUE attribute, which
	 * is created without a namespace.
	 */
	public static final String FORCE_POLICY = "ForcePolicy";
	public static final String GROW_ENTIRE_FOREST = "GrowEntireForest";
	public static final String VALUE = "Value";
	public static final String STARTING_DOMAIN = "StartingDomain";

	// namespace of the job arg document
	Namespace ns =  org.jdom.Namespace.getNamespace(NS);

	// the job arg document
	org.jdom.Document aDoc;

	/**
	 * A null or unparsable iDoc is swallowed inside setDocumentContent, leaving the empty Job root
	 * in place.
	 */
	public ADGroupCommandArguments(String iDoc) {
		Element rootLinkElement = new Element(JOB, ns);
		aDoc = new Document(rootLinkElement);
		// replace the empty shell with the parsed arguments, if they can be parsed
		setDocumentContent(iDoc);
	}

	/**
	 * Returns null if writing throws IOException; otherwise pretty-printed XML of the current
	 * document.
	 */
	public String getDocumentContent() {
		String doc = null;
		try {
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
			StringWriter w = new StringWriter();
			BufferedWriter b = new BufferedWriter(w);
			outputter.output(aDoc, b);
			// Closing flushes the BufferedWriter into the StringWriter; reading the buffer before
			// this could miss buffered text.
			b.close();
			doc = w.getBuffer().toString();
		} catch (IOException ie) {
			return doc;
		}
		return doc;
	}

	/**
	 * getBytes uses the platform default charset. On any parse or null failure the previous
	 * document is kept unchanged.
	 */
	public void setDocumentContent(String iDoc) {
		try {
			InputStream is = new ByteArrayInputStream(iDoc.getBytes());
			aDoc = XmlUtil.parse(is);
		} catch (org.jdom.JDOMException jje) {
		} catch (IOException ie) {
		} catch (java.lang.NullPointerException ie) {
		}
	}

	/**
	 * Returns null when the element or attribute is missing. Otherwise new Boolean(String) gives
	 * TRUE only for "true" in any case, so "yes" or "1" yield FALSE.
	 */
	public Boolean getForcePolicy() {
		Boolean bForcePolicy = null;
		try {
			Element remoteEle = aDoc.getRootElement().getChild(FORCE_POLICY, ns);
			Attribute attribute = remoteEle.getAttribute(VALUE);
			String valueID = attribute.getValue();
			bForcePolicy = new Boolean(valueID);
		} catch (java.lang.NullPointerException ie) {
		}
		return bForcePolicy;
	}
	
	/**
	 * Removing first keeps at most one ForcePolicy child, so repeated calls replace rather than
	 * accumulate.
	 */
	public void setForcePolicy(boolean iForcePolicy) {
		aDoc.getRootElement().removeChildren(FORCE_POLICY, ns);	
		String valueID = Boolean.toString(iForcePolicy);
		Element remoteEle = new Element(FORCE_POLICY, ns);
		Attribute a = new Attribute(VALUE, valueID);
		remoteEle.setAttribute(a);
		aDoc.getRootElement().addContent(remoteEle);
	}	
	
	/**
	 * Same lookup as getForcePolicy for the GrowEntireForest element: null if absent, TRUE only
	 * for a case-insensitive "true".
	 */
	public Boolean getGrowEntireGorest() {
		Boolean bGrowEntireForest = null;
		try {
			Element remoteEle = aDoc.getRootElement().getChild(GROW_ENTIRE_FOREST, ns);
			Attribute attribute = remoteEle.getAttribute(VALUE);
			String valueID = attribute.getValue();
			bGrowEntireForest = new Boolean(valueID);
		} catch (java.lang.NullPointerException ie) {
		}
		return bGrowEntireForest;
	}
	
	public void setGrowEntireForest(boolean iGrowEntireForest) {
		aDoc.getRootElement().removeChildren(GROW_ENTIRE_FOREST, ns);	
		String valueID = Boolean.toString(iGrowEntireForest);
		Element remoteEle = new Element(GROW_ENTIRE_FOREST, ns);
		Attribute a = new Attribute(VALUE, valueID);
		remoteEle.setAttribute(a);
		aDoc.getRootElement().addContent(remoteEle);
	}		
	
	/**
	 * Unlike the Boolean getters, a missing element or attribute yields an empty string, not null.
	 */
	public String getStartingDomain() {
		String strStartingDomain = "";
		try {
			Element remoteEle = aDoc.getRootElement().getChild(STARTING_DOMAIN, ns);
			Attribute attribute = remoteEle.getAttribute(VALUE);
			strStartingDomain = attribute.getValue();
		} catch (java.lang.NullPointerException ie) {
		}
		return strStartingDomain;
	}
	
	public void setStartingDomain(String iStartingDomain) {
		aDoc.getRootElement().removeChildren(STARTING_DOMAIN, ns);	
		Element remoteEle = new Element(STARTING_DOMAIN, ns);
		Attribute a = new Attribute(VALUE, iStartingDomain);
		remoteEle.setAttribute(a);
		aDoc.getRootElement().addContent(remoteEle);
	}		
}
