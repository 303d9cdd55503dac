/*
 * Chooses the parameter kind for a Source, Output or Param element by testing attributes in a
 * fixed order and returning the first match. The order matters: an element with a namespace but no
 * schemaVersion is a support document, any other namespaced element is a policy, and an element
 * with both value and temporary attributes becomes a value parameter.
 */
package net.talvomex.rssp.document.transform;

import org.jdom.Element;

public class TransformationParametersFactory {

	public static TransformationParameter createParameter( Element paramElement, TransformationStep step ) {
		if( SupportDocumentTransformationParameter.isParameter(paramElement) ) {
			return new SupportDocumentTransformationParameter(paramElement, step);			
		} else if( PolicyTransformationParameter.isParameter(paramElement) ) {
			return new PolicyTransformationParameter(paramElement, step);
		} else if( CmlTransformationParameter.isParameter(paramElement) ) {
			return new CmlTransformationParameter(paramElement, step);
		} else if( ValueTransformationParameter.isParameter(paramElement) ) {
			return new ValueTransformationParameter( paramElement, step );
		} else if( TemporaryResultTransformationParameter.isParameter(paramElement) ) {
			return new TemporaryResultTransformationParameter( paramElement, step );
		} else if( TemporaryTransformationParameter.isParameter(paramElement) ) {
			return new TemporaryTransformationParameter( paramElement, step );
		}
		// Elements that match no kind produce null.
		return null;
	}
	
}
