package net.talvomex.rssp.entity;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Utility methods for creating <code>GenericCommand</code> <code>Job</code>
 * argument XML documents, and for manipulating data in these documents.  The XML
 * format of the documents is:
 * 
 * <pre>
 * &lt;Job xmlns="http://www.talvomex.net/rssp/entity/GenericCommand"&gt;
 *     &lt;Section-1 Key-1="Value-1.1"
 *                Key-2="Value-1.2"
 *                ... /&gt;
 *     &lt;Section-2 Key-1="Value-2.1"
 *                Key-2="Value-2.2"
 *                ... /&gt;
 *     ...
 * &lt;/Job&gt;
 * </pre>
 * 
 */
public class GenericCommandArguments {
	/**
	 * Every Section element is created in this same namespace, and lookups are only in the root's
	 * namespace.
	 */
	protected static final String NS = "http://www.talvomex.net/rssp/entity/GenericCommand";
	
	protected static final String JOB = "Job";

	/**
	 * Create a blank argument document.
	 */
	public static Document createArgumentsDocument() {
		Namespace namespace = Namespace.getNamespace(NS);
		Element element = new Element(JOB, namespace);
		Document document = new Document(element);
		return document;
	}

	/**
	 * Get the value of an attribute in the document, or null if the value is not set.
	 */
	public static String getDocumentArgument(Document document, String section, String name) {
		if(document == null) return null;
		Element root = document.getRootElement();
		// Only the first child with this section name is read. Sections are matched by name and
		// namespace, and attributes by name only.
		Element child = root.getChild(section, root.getNamespace());
		return (child == null ? null : child.getAttributeValue(name));
	}
	
	/**
	 * Set the value of an attribute in the document.  You can set the value to null to unset it.
	 */
	public static void setDocumentArgument(Document document, String section, String name, String value) {
		if(document == null) return;
		Element root = document.getRootElement();
		Element child = root.getChild(section, root.getNamespace());
		// A missing section is created on demand. Removing the last attribute leaves an empty
		// section element in place.
		if(child == null) {
			child = new Element(section, root.getNamespace());
			root.addContent(child);
		}
		if(value == null) child.removeAttribute(name);
		else child.setAttribute(name, value);
	}
	
	/**
	 * Serialize the Document to the formal string format.
	 */
	public static String serializeDocument(Document document) {
		String strArguments = null;
		try{
			// Pretty format adds indentation and line breaks to the text. Returns null if writing
			// fails.
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
			StringWriter writer = new StringWriter();
			BufferedWriter bufferedWriter = new BufferedWriter(writer);
			outputter.output(document, bufferedWriter);
			bufferedWriter.close();		
			strArguments = writer.getBuffer().toString();
		}catch(IOException e){
			Logger.getLogger(GenericCommandArguments.class).error(e);
		}
		
		return strArguments;
	}
	
	/**
	 * Deserialize the Document from its saved string.  This will return null if the
	 * string is null or is not a well-formed XML document.
	 */
	public static Document deserializeDocument(String strArguments) {
		try {
			// The bytes come from the platform default charset, so text that is not ASCII may not
			// round-trip between machines. A null string is reported through the caught
			// NullPointerException.
			return XmlUtil.parse(new ByteArrayInputStream(strArguments.getBytes()));
        } catch (JDOMException e) {
        	Logger.getLogger(GenericCommandArguments.class).debug(e);
        } catch (IOException e) {
        	Logger.getLogger(GenericCommandArguments.class).error(e);
        } catch (NullPointerException e) {
        	Logger.getLogger(GenericCommandArguments.class).error(e);
        }
		return null;
	}

}
