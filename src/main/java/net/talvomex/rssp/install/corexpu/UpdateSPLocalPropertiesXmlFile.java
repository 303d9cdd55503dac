package net.talvomex.rssp.install.corexpu;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.List;

import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Updates the update service retry settings, adds a missing test URL and sets the update server guid
 * in a local properties XML file.
 */
public class UpdateSPLocalPropertiesXmlFile {
	/**
	 * This is a stand-alone program.
	 * 
	 * @param args Pass in 2 args: filename guid
	 */
	public static void main(String[] args) {
		// Both the file name and the guid must be passed, though an empty guid is accepted and
		// leaves the guid in the file unchanged.
		if ((args == null) || (args.length < 2)) {
			System.out.println("Need 2 arguments, filename guid");
			System.exit(1);
		}

		try {
			fixConfigXml(args[0], args[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void fixConfigXml(String strSource, String strGuid) throws Exception {
		Document document = null;

		// The whole file is read into memory before it is reopened for writing, so the source can
		// be overwritten in place.
		document = XmlUtil.parse(new FileInputStream(strSource));

		document = makeTheChange(document, strGuid);

		Format format = Format.getPrettyFormat();
		// The file is written back without an XML declaration or encoding line, which FileWriter
		// then writes in the platform default encoding.
		format.setOmitEncoding(true);
		format.setOmitDeclaration(true);
		XMLOutputter outputter = new XMLOutputter(format);
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(strSource));
		outputter.output(document, bufferedWriter);
		bufferedWriter.close();

		document = null;
	}

	private static Document makeTheChange(Document document, String strGuid) {
		Element root = document.getRootElement();
		List<Element> list = root.getChildren();

		for (Element element : list) {
			String strName = element.getAttributeValue("name");
			// Reset for each child, so only a test URL inside the same update_services element
			// counts.
			boolean bTestUrlExists = false;

			// Handle each element
			if ("update_services".equals(strName)) {
				// Raise the default retry values and note whether a test URL is present
				List<Element> entryList = element.getChildren();
				for (Element entryElement : entryList) {
					// Only the old default of 2000 is raised, so values a user already changed are
					// kept.
					if ("retryInterval".equalsIgnoreCase(entryElement.getAttributeValue("name"))
							&& "2000".equals(entryElement.getAttributeValue("value"))) {
						entryElement.setAttribute("value", "5000");
					} else if ("retryCeiling".equalsIgnoreCase(entryElement.getAttributeValue("name"))
							&& "2000".equals(entryElement.getAttributeValue("value"))) {
						entryElement.setAttribute("value", "10000");
					} else if ("testUrl".equalsIgnoreCase(entryElement.getAttributeValue("name"))) {
						bTestUrlExists = true;
					}
				}
				if (!bTestUrlExists) {
					// The new param uses the PolicyCommon namespace so it matches the existing
					// param entries, with ordinal 6.
					Element testUrlParam = new Element("param", Namespace
							.getNamespace("http://www.talvomex.net/cml/Core/PolicyCommon"));
					testUrlParam.setAttribute("name", "testUrl");
					testUrlParam.setAttribute("value", "/iss/update_services/test");
					testUrlParam.setAttribute("ordinal", "6");
					element.addContent(testUrlParam);
				}
			} else if ("update_server".equals(strName)) {
				if(!StringUtil.isNullOrEmpty(strGuid)) {
					// Without a guid the value in the file is kept as it is
					List<Element> entryList = element.getChildren();

					for (Element entryElement : entryList) {
						if ("guid".equalsIgnoreCase(entryElement.getAttributeValue("name"))) {
							// Every guid entry in update_server is overwritten, not just the first
							// one.
							entryElement.setAttribute("value", strGuid);
						}
					}
				}
			}
		}

		return document;
	}
}
