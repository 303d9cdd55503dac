/*
 * Lets a stylesheet load documents by the key strings its parameters carry: href is compared
 * case-insensitively with each named parameter's key, and the first match supplies the source.
 */
package net.talvomex.rssp.document.transform;

import java.util.Iterator;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

public class TransformationURIResolver implements URIResolver {

	TransformationStep step;
	TransformationContext context;
	
	public TransformationURIResolver( TransformationStep aStep, TransformationContext aContext ) {
		super();
		step = aStep;
	    context = aContext;
	}
	
	public Source resolve(String href, String base) throws TransformerException {
		for( Iterator it = step.getParameters().values().iterator(); it.hasNext(); ){
			TransformationParameter param = (TransformationParameter) it.next();
			if( href.equalsIgnoreCase( param.getParameterKey(context) ) ) {
				return param.getSource(context);
			}
		}
		// Returning null leaves the href to the transformer's default resolution, per the
		// URIResolver contract.
		return null;
	}
	

}
