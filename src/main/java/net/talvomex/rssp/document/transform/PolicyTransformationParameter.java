/*
 * Binds a step's input, output or named parameter to a deployed policy document identified by
 * namespace and schema version. When read, the document comes from the context's temporary storage
 * if an earlier call cached it, and otherwise is loaded from the broker and then cached under this
 * parameter's key. When used as an output, getResult hands the transformer an in-memory buffer and
 * saveResult later saves and deploys its bytes, so the two must be called in that order on the
 * same instance. The saved policy is named after the step's cached input document.
 */
package net.talvomex.rssp.document.transform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.talvomex.rssp.document.PolicyVersionTransformationHelper;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.jdom.Element;

public class PolicyTransformationParameter extends TransformationParameter {

	/**
	 * Temporary-storage key for an optional Boolean that callers set to make saveResult request an
	 * agent refresh; when absent it is treated as false.
	 */
	public static final String FORCE_AGENT_REFRESH = "forceAgentRefresh";
	private DocumentTypeMemento documentTypeMemento;
	/**
	 * Set by getResult and read by saveResult; it holds the transformed bytes of the current step
	 * only.
	 */
	private ByteArrayOutputStream ostream;
	/**
	 * Zone name from the atLeastOne attribute; null means the parameter is required.
	 */
	private String atLeastOneZone;
	
	/**
	 * Any element with a namespace attribute qualifies, so the factory must test the
	 * support-document kind (namespace without schemaVersion) first.
	 */
	public static boolean isParameter( Element paramElement ) {
		return paramElement.getAttributeValue("namespace")!=null;
	}
	
	public PolicyTransformationParameter( Element paramElement, TransformationStep step ) {
		super(step);
		String namespace = paramElement.getAttributeValue("namespace");
		String schemaVersion = paramElement.getAttributeValue("schemaVersion");
		this.atLeastOneZone = paramElement.getAttributeValue("atLeastOne");
		
		documentTypeMemento = new DocumentTypeMemento( namespace, schemaVersion );
	}
	
	/**
	 * The key depends on the role this instance plays in its step: for a step with ordinal 3 the
	 * input gives "input_3" and the output "output_3", while a named parameter gives
	 * namespace#schemaVersion, e.g. "ns#1.0".
	 */
	public String getParameterKey(TransformationContext context) {
		if( this==getStep().getInput() ){
			return "input_" + getStep().getOrdinal();
		} else if( this==getStep().getOutput() ){
			return "output_" + getStep().getOrdinal();
		}
		return documentTypeMemento.getNamespace()+"#"+documentTypeMemento.getSchemaVersion();
	}
	
	public Source getSource(TransformationContext context) throws TransformerException{
		try {
			PolicyVersion source = (PolicyVersion) context.getTemporaryStorage().get( getParameterKey(context) );
			
			if( null==source ){
				// Only the step's own input excludes inherited content; any other use loads with
				// inherited content included.
				boolean includeInherited = this!=getStep().getInput();
				PolicyVersionTransformationHelper strategy = new PolicyVersionTransformationHelper(this.documentTypeMemento, context.getTarget(), null, context.getRoleCache());
				source = strategy.loadDeployed( context.getPolicyBroker(), includeInherited );
			}

			if( null==source ) {
				return null;
			}
			
			// Caching under the same key lets later steps and getSourceName reuse this version
			// without another broker call.
			context.getTemporaryStorage().put(getParameterKey(context), source);

			return new StreamSource( new ByteArrayInputStream(source.getBinaryData().getContent()) );

		} catch (ServiceException e) {
			throw new TransformerException(e);
		}
	}

	
	public Result getResult(TransformationContext context) {
		ostream = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(ostream);
		
		return result;
	}


	public void saveResult(TransformationContext context) throws TransformerException {
		try {
			PolicyVersionTransformationHelper strategy = new PolicyVersionTransformationHelper(this.documentTypeMemento, context.getTarget(), context.getUserComment(), context.getRoleCache() );
			strategy.saveAndDeploy(context, getSourceName(context), ostream.toByteArray(), shouldForceRefresh(context));
		} catch (ServiceException e) {
			throw new TransformerException(e);
		}
	}

	/**
	 * Reads the step input that getSource cached. If it is a policy version whose namespace
	 * matches this output's, or whose document type is not hidden, its policy name is used;
	 * otherwise the target's type label is used, which also covers inputs that are not policy
	 * versions.
	 */
	private String getSourceName(TransformationContext context) {
		Object sourceObject = context.getTemporaryStorage().get(getStep().getInput().getParameterKey(context));
		if( sourceObject instanceof PolicyVersion && 
			( ((PolicyVersion) sourceObject).getNamespace().getNamespace().equals( getDocumentTypeMemento().getNamespace() ) ||
			   !((PolicyVersion) sourceObject).getDocumentType().isHidden() ) ) {
			return ((PolicyVersion) sourceObject).getPolicy().getName();
		} else {
			return context.getTarget().getTypeIdLabel();
		}
	}

	protected Boolean shouldForceRefresh(TransformationContext context) {
		Boolean forceRefresh = (Boolean)context.getTemporaryStorage().get(FORCE_AGENT_REFRESH);
		return forceRefresh==null ? Boolean.FALSE : forceRefresh;
	}

	public DocumentTypeMemento getDocumentTypeMemento() {
		return documentTypeMemento;
	}

	public String getAtLeastOneZone() {
		return atLeastOneZone;
	}

	public boolean isRequired() {
		return atLeastOneZone==null;
	}
	
	/**
	 * Groups optional parameters by zone: each zone name maps to the set of document types that
	 * share it, and the set is created on first use. Required parameters add nothing, and
	 * duplicate types collapse in the set.
	 */
	public void addToAtLeastOneMap( Map<String, Set<DocumentTypeMemento>> atLeastOneMap ) {
		if( !isRequired() ) {
			Set<DocumentTypeMemento> docTypes = atLeastOneMap.get(atLeastOneZone);
			if( null==docTypes ) {
				docTypes = new HashSet<DocumentTypeMemento>();
				atLeastOneMap.put(atLeastOneZone, docTypes);
			}
			docTypes.add(documentTypeMemento);
		}
	}
		
}
