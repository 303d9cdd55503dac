/*
 * Builds the XML form of AnalysisExportParameters and writes it to a chosen target. buildDocument
 * puts a schedule root over an exportparameters element that holds one child per scalar setting
 * plus the persistence view's root element. That element comes from writing the view with
 * XMLPersistenceViewWriter and parsing the result back. write sends the document to standard
 * output, a file, a caller's byte array or a stream, encoding text as UTF-8.
 * createScheduleExportParametersElement builds the same tree without a Document.
 */
package net.talvomex.rssp.console.analysis.io;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import net.talvomex.rssp.console.export.AnalysisExportParameters;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class XMLAnalysisExportScheduleWriter {

    public void write(AnalysisExportParameters exportParameters, Object toWrite) throws PersistenceViewTranslationException
    {
    	Document doc = buildDocument(exportParameters);

        try {
            // An XMLOutputter target supplies only the formatting; the document goes to
            // System.out.
            if (toWrite instanceof XMLOutputter)
                    ((XMLOutputter) toWrite).output(doc, System.out);
            else if (toWrite instanceof String)
                    writeDocumentToOutputStream(doc, new BufferedWriter(new OutputStreamWriter(new FileOutputStream((String) toWrite),"UTF-8")));
            else if (toWrite instanceof File)
                    writeDocumentToOutputStream(doc, new BufferedWriter(new OutputStreamWriter(new FileOutputStream((File) toWrite),"UTF-8")));
            else if (toWrite instanceof byte[])
                    writeDocumentToByteArray(doc, (byte[]) toWrite);
            else if (toWrite instanceof OutputStream)
                    writeDocumentToOutputStream(doc, new BufferedWriter(new OutputStreamWriter((OutputStream) toWrite,"UTF-8")));
        } catch (IOException exc) {
            // Only I/O failures are wrapped here; failures while building the document already
            // carry this exception type.
            throw new PersistenceViewTranslationException(exc);
        }

    }

	/**
	 * Copies the serialized document into byteBuf, truncating to its length.
	 */
	private void writeDocumentToByteArray(Document doc, byte[] byteBuf) throws IOException {
		// The document is rendered to characters in memory first, so the full encoded length is
		// known before copying.
		CharArrayWriter writer = new CharArrayWriter();
		writeDocumentToOutputStream(doc, writer);			
		// Encoded as UTF-8, as the file and stream targets are.
		byte[] writtenBytes = writer.toString().getBytes("UTF-8");

		// Copies the smaller of the two lengths. A 300-byte document into a 256-byte buffer keeps
		// the first 256 bytes; a 100-byte document leaves bytes 100 to 255 as they were.
		for (int i = 0; i < writtenBytes.length && i < byteBuf.length; i++)
			byteBuf[i] = writtenBytes[i];
	}

	private void writeDocumentToOutputStream(Document doc, Writer writer) throws IOException {
		XmlUtil.output(doc, writer);
		// Closing flushes the buffered writer so the end of the output reaches the target, and it
		// also closes whatever stream the writer wraps.
		writer.close();
	}

	public Document buildDocument(AnalysisExportParameters exportParameters) throws PersistenceViewTranslationException {
		Element rootElement = new Element("schedule");
		Document doc = new Document(rootElement);
		createExportParameters(doc, exportParameters);
		return doc;
	}

	private void createExportParameters(Document document,AnalysisExportParameters exportParameters) throws PersistenceViewTranslationException {
		//<exportparameters>
		Element e = new Element("exportparameters");
		document.getRootElement().addContent(e);

			Element outType = new Element("outType");
			// Integers are stored as decimal text, which XMLAnalysisExportScheduleReader parses
			// back with new Integer.
			outType.setText(new Integer(exportParameters.getOutType()).toString());
			e.addContent(outType);

			Element sourceType = new Element("sourceType");
			sourceType.setText(new Integer(exportParameters.getSourceType()).toString());
			e.addContent(sourceType);

			Element outFilePathname = new Element("outFilePathname");
			outFilePathname.setText(exportParameters.getOutFilePathName());
			e.addContent(outFilePathname);

			Element userId = new Element("userId");
			// userId is always added, empty when there is no list, because the reader requires the
			// element and maps empty text to null.
			if(exportParameters.getUserIdList() != null ){
				// The list is stored in its toString form, which the reader takes back as a single
				// string.
				userId.setText(exportParameters.getUserIdList().toString());
			}
			e.addContent(userId);

			Element vulnGenLocation = new Element("vulnGenLocation");
			vulnGenLocation.setText(exportParameters.getVulnGenLocation());
			e.addContent(vulnGenLocation);

			Element viewVulnInfo = new Element("viewVulnInfo");
			// The reader turns this flag on only when the text is exactly TRUE.
			viewVulnInfo.setText(exportParameters.getViewVulnInfo());
			e.addContent(viewVulnInfo);


			Element shouldOverwriteFile = new Element("shouldOverwriteFile");
			// Boolean.toString gives lowercase true or false, which the reader parses without
			// regard to case.
			shouldOverwriteFile.setText(Boolean.toString(exportParameters.shouldOverwriteFile()));
			e.addContent(shouldOverwriteFile);

			// The policy element is added last; the reader finds it by name and namespace, not by
			// position.
			addPersistenceViewAsElement(e, exportParameters.getPersistenceView());

		//</exportparameters>
	}

	public Element createScheduleExportParametersElement(AnalysisExportParameters exportParameters) throws PersistenceViewTranslationException {
		// Builds the same children as createExportParameters, but leaves the schedule root outside
		// any Document so it can be attached to another tree. A change to the element layout has
		// to be made in both methods.
		Element rootElement = new Element("schedule");
		Element e = new Element("exportparameters");
		rootElement.addContent(e);

			Element outType = new Element("outType");
			outType.setText(new Integer(exportParameters.getOutType()).toString());
			e.addContent(outType);

			Element sourceType = new Element("sourceType");
			sourceType.setText(new Integer(exportParameters.getSourceType()).toString());
			e.addContent(sourceType);

			Element outFilePathname = new Element("outFilePathname");
			outFilePathname.setText(exportParameters.getOutFilePathName());
			e.addContent(outFilePathname);

			Element userId = new Element("userId");
			if(exportParameters.getUserIdList() != null ){
				userId.setText(exportParameters.getUserIdList().toString());
			}
			e.addContent(userId);

			Element vulnGenLocation = new Element("vulnGenLocation");
			vulnGenLocation.setText(exportParameters.getVulnGenLocation());
			e.addContent(vulnGenLocation);

			Element viewVulnInfo = new Element("viewVulnInfo");
			viewVulnInfo.setText(exportParameters.getViewVulnInfo());
			e.addContent(viewVulnInfo);


			Element shouldOverwriteFile = new Element("shouldOverwriteFile");
			shouldOverwriteFile.setText(Boolean.toString(exportParameters.shouldOverwriteFile()));
			e.addContent(shouldOverwriteFile);

			addPersistenceViewAsElement(e, exportParameters.getPersistenceView());
			return rootElement;
	}

	/**
	 * Serializes the view and appends its root element to e.
	 */
	private void addPersistenceViewAsElement(Element e, PersistenceView pv) throws PersistenceViewTranslationException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLPersistenceViewWriter writer = new XMLPersistenceViewWriter();
		// The view is written to bytes and parsed again because XMLPersistenceViewWriter produces
		// serialized XML, not a JDOM element.
		writer.write(pv, baos);
		SAXBuilder builder = new SAXBuilder();
		builder.setIgnoringElementContentWhitespace(true);
		try {
			Document policy = builder.build(new ByteArrayInputStream(baos.toByteArray()));
			// detach removes the root from its temporary Document; JDOM refuses to add an element
			// that still has a parent.
			e.addContent(policy.getRootElement().detach());
		} catch (IOException ioe) {
			throw new PersistenceViewTranslationException(ioe);
		} catch (JDOMException jdomE) {
			throw new PersistenceViewTranslationException(jdomE);
		}
	}

}
