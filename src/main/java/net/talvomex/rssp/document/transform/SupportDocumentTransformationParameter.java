/*
 * Supplies the latest global version of a support document, identified by namespace alone, as an
 * XSLT source. Its key is just the namespace, so a stylesheet parameter carrying it can be passed
 * to document() and resolved back here by the URI resolver. Used as an output, it buffers the
 * result in a stream that no field keeps, and saveResult stores nothing.
 */
package net.talvomex.rssp.document.transform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.jdom.Element;

public class SupportDocumentTransformationParameter extends TransformationParameter {

	public static final String FORCE_AGENT_REFRESH = "forceAgentRefresh";
	private DocumentTypeMemento documentTypeMemento;
	public static boolean isParameter( Element paramElement ) {
		// Matches only a namespace with no schemaVersion attribute; the factory checks this before
		// the policy kind, which would otherwise claim the same element.
		return paramElement.getAttributeValue("namespace")!=null && paramElement.getAttribute("schemaVersion") == null;
	}
	
	public SupportDocumentTransformationParameter( Element paramElement, TransformationStep step ) {
		super(step);
		String namespace = paramElement.getAttributeValue("namespace");
		
		// The schema version is fixed to the empty string because the element carries none.
		documentTypeMemento = new DocumentTypeMemento( namespace, "" );
	}
	
	public String getParameterKey(TransformationContext context) {
		return documentTypeMemento.getNamespace();
	}
	
	public Source getSource(TransformationContext context) throws TransformerException{
		return new StreamSource( getSupportDocumentStream(context) );
	}

	private InputStream getSupportDocumentStream(TransformationContext context) throws TransformerException {
		try {
			PolicyVersion policyVersion = context.getPolicyBroker().getGlobalObject(documentTypeMemento).getLatestVersion(); 
			// A missing latest version, or one without an id, yields a null stream; otherwise the
			// stored bytes are read in memory.
			return policyVersion == null || policyVersion.getId() == null ? null : new ByteArrayInputStream( policyVersion.getBinaryData().getContent() );
		} catch (ServiceException e) {
			throw new TransformerException(e);
		}
	}

	
	public Result getResult(TransformationContext context) {
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(ostream);
		return result;
	}

	public void saveResult(TransformationContext context) throws TransformerException {
		
	}
}
