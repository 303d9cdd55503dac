package net.talvomex.rssp.install.corexpu;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.List;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Replaces backslashes with forward slashes in the child values of an XML file
 * and removes the root version attribute.
 */
public class UpdateSiteProtectorXmlFile {
	/**
	 * This is a stand-alone program.
	 * 
	 * @param args Pass in 1 args: filename
	 */
	public static void main(String[] args) {
		// Any extra arguments after the file name are ignored.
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

		// Unlike the local properties tools, the declaration line is kept in the output.
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(strSource));
		outputter.output(document, bufferedWriter);
		bufferedWriter.close();

		document = null;
	}

	private static Document makeTheChange(Document document) {
		Element root = document.getRootElement();
		List<Element> list = root.getChildren();

		for (Element element : list) {
			String strValue = element.getValue();
			// The pattern is a regex, so four backslashes in source match one literal backslash;
			// for example C:\iss\data becomes C:/iss/data.
			String strNewValue = strValue.replaceAll("\\\\", "/");
			// setText replaces all content, so any nested child elements are flattened into their
			// text.
			element.setText(strNewValue);
		}

		// The root version attribute is removed on every run, whether or not it is present.
		root.removeAttribute("version");

		return document;
	}
}
