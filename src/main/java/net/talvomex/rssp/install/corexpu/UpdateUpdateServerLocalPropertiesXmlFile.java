/*
 * Command-line tool that rewrites a local properties XML file in place. main needs a filename;
 * fixConfigXml parses the file, passes the document to makeTheChange and writes the pretty-printed
 * result back over the source file. makeTheChange edits only the first root child whose name
 * attribute is update_services: retryInterval and retryCeiling entries still at 2000 become 4000
 * and 60000, and a testUrl param is appended when none is present. Exceptions from parsing or
 * writing are printed, and main then returns normally.
 */
package net.talvomex.rssp.install.corexpu;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.List;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Updates the update service retry settings and adds a missing test URL in a local properties XML file.
 */
public class UpdateUpdateServerLocalPropertiesXmlFile {
	/**
	 * This is a stand-alone program.
	 * 
	 * @param args Pass in 1 args: filename
	 */
	public static void main(String[] args) {
		if ((args == null) || (args.length == 0)) {
			System.out.println("Filename is missing.");
			System.exit(1);
		}

		try {
			fixConfigXml(args[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void fixConfigXml(String strSource) throws Exception {
		Document document = null;

		document = XmlUtil.parse(new FileInputStream(strSource));

		document = makeTheChange(document);

		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		// FileWriter empties the source file as it opens, which happens only after parsing and
		// editing are done, so the read is complete before the content is lost.
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(strSource));
		outputter.output(document, bufferedWriter);
		bufferedWriter.close();

		document = null;
	}

	private static Document makeTheChange(Document document) {
		Element root = document.getRootElement();
		List<Element> list = root.getChildren();

		for (Element element : list) {
			String strName = element.getAttributeValue("name");
			// The flag is reset for each root child, so a testUrl seen under one child does not
			// count for another.
			boolean bTestUrlExists = false;

			if ("update_services".equals(strName)) {
				// Raise the default retry values and note whether a test URL is present
				List<Element> entryList = element.getChildren();
				for (Element entryElement : entryList) {
					// Names match without regard to case but values must be exactly 2000, so a
					// retry value already changed by someone else is left alone.
					if ("retryInterval".equalsIgnoreCase(entryElement.getAttributeValue("name"))
							&& "2000".equals(entryElement.getAttributeValue("value"))) {
						entryElement.setAttribute("value", "4000");
					} else if ("retryCeiling".equalsIgnoreCase(entryElement.getAttributeValue("name"))
							&& "2000".equals(entryElement.getAttributeValue("value"))) {
						entryElement.setAttribute("value", "60000");
					} else if ("testUrl".equalsIgnoreCase(entryElement.getAttributeValue("name"))) {
						bTestUrlExists = true;
					}
				}
				// The new param gets the PolicyCommon namespace and ordinal 6 and is appended as
				// the last child of update_services.
				if (!bTestUrlExists) {
					Element testUrlParam = new Element("param", Namespace
							.getNamespace("http://www.talvomex.net/cml/Core/PolicyCommon"));
					testUrlParam.setAttribute("name", "testUrl");
					testUrlParam.setAttribute("value", "/iss/update_services/test");
					testUrlParam.setAttribute("ordinal", "6");
					element.addContent(testUrlParam);
				}
				// Stops at the first update_services child, so a later child with the same name is
				// not edited.
				break;
			}
		}

		return document;
	}
}
