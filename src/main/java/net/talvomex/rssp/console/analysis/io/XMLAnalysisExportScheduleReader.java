/*
 * Parses a saved export schedule into AnalysisExportParameters. The public read decodes any
 * accepted source as UTF-8 text and passes a Reader to the private overload. That overload builds
 * a JDOM tree, reads the scalar settings from the exportparameters element, and serializes its
 * nested policy element again so XMLPersistenceViewReader can turn it into the PersistenceView
 * placed in the result. XMLAnalysisExportScheduleWriter writes the same element names.
 */
package net.talvomex.rssp.console.analysis.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import net.talvomex.rssp.console.export.AnalysisExportParameters;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class XMLAnalysisExportScheduleReader {
	public AnalysisExportParameters read(Object toRead,List<ObservanceColumn> allColumns) throws PersistenceViewTranslationException{
        try {
			// Every source is decoded as UTF-8 whatever encoding the XML declares, because the
			// parser receives characters rather than bytes.
			if (toRead instanceof File)
				return read(new BufferedReader(new InputStreamReader (new FileInputStream((File)toRead),"UTF-8")), allColumns);
			else if (toRead instanceof String)
				return read(new BufferedReader(new InputStreamReader(new FileInputStream((String)toRead),"UTF-8")), allColumns);
			else if (toRead instanceof InputStream)
				return read(new BufferedReader(new InputStreamReader((InputStream)toRead,"UTF-8")), allColumns);
			else if (toRead instanceof byte[])
				return read(new BufferedReader(new InputStreamReader(new ByteArrayInputStream((byte[])toRead),"UTF-8")), allColumns);
			else
				throw new IllegalArgumentException("read() allows only File, String, InputStream, or byte[] input");
		} catch (FileNotFoundException exc) {
			exc.printStackTrace();
			throw new PersistenceViewTranslationException(exc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new PersistenceViewTranslationException(e);
		}
	}

	private AnalysisExportParameters read(Reader in, List<ObservanceColumn> allColumns) throws PersistenceViewTranslationException {

        SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities from the schedule file
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc;
		try {
			doc = builder.build(in);
		} catch (IOException e) {
			e.printStackTrace();
			throw new PersistenceViewTranslationException(e);
		} catch (JDOMException e) {
			e.printStackTrace();
			throw new PersistenceViewTranslationException(e);
		}

		try {
			// Closes the Reader, and with it any caller-supplied InputStream it wraps.
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new PersistenceViewTranslationException(e);
		}

		// The root must contain exportparameters, and that element must contain outType,
		// sourceType, outFilePathname, userId and vulnGenLocation. If one is missing the result is
		// a NullPointerException, and non-numeric outType or sourceType gives a
		// NumberFormatException; neither is wrapped.
		Element exportParameters = doc.getRootElement().getChild("exportparameters");
		Integer outType = new Integer(exportParameters.getChild("outType").getText());
		Integer sourceType = new Integer(exportParameters.getChild("sourceType").getText());
		String outFilePathname = exportParameters.getChild("outFilePathname").getText();
		boolean viewVulnInfo = false;
		if(exportParameters.getChild("viewVulnInfo") != null){
			String viewVulnInfoString =exportParameters.getChild("viewVulnInfo").getText() ;
			// Only the exact uppercase text TRUE turns this flag on; "true" or an absent element
			// leaves it false.
			if(viewVulnInfoString.equals("TRUE")){
				viewVulnInfo = true;
			}
		}
		boolean shouldOverwriteFile = false;
		if(exportParameters.getChild("shouldOverwriteFile") != null){
			String shouldOverwriteFileStr =exportParameters.getChild("shouldOverwriteFile").getText() ;
			// Boolean.valueOf ignores case, so "true" and "TRUE" both give true, and any other
			// text, including empty, gives false; an absent element also leaves false.
			shouldOverwriteFile = Boolean.valueOf(shouldOverwriteFileStr);
		}
		String userId = null;
		// An empty userId element becomes null, not an empty string.
		if(!exportParameters.getChild("userId").getText().equals("")){
			userId = exportParameters.getChild("userId").getText();
		}
		String vulnGenLocation = exportParameters.getChild("vulnGenLocation").getText();
		// The policy element is looked up in one namespace first and, if absent there, in a second
		// one, so schedules using either namespace load.
		Element policy = exportParameters.getChild("policy",Namespace.getNamespace("http://www.vendor.example/cml/SiteProtector/analysisfilter"));
		if(policy == null){
			policy = exportParameters.getChild("policy",Namespace.getNamespace("http://www.talvomex.net/siteprotector"));
		}

		XMLOutputter xmlOutputter = new XMLOutputter();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The policy subtree is turned back into bytes because XMLPersistenceViewReader takes
			// serialized XML, not a JDOM element.
			xmlOutputter.output(policy, out);
		} catch (IOException ioE) {
			ioE.printStackTrace();
			throw new PersistenceViewTranslationException(ioE);
		}
		XMLPersistenceViewReader reader = new XMLPersistenceViewReader();
		// Errors from parsing the policy propagate as they are.
		PersistenceView pv = reader.read(out.toByteArray(), allColumns);

		return new AnalysisExportParameters(pv,
											outType.intValue(),
											sourceType.intValue(),
											outFilePathname,
											userId,
											vulnGenLocation,
											viewVulnInfo,
											shouldOverwriteFile);
	}

}
