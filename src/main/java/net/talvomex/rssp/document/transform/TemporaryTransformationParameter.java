/*
 * A parameter whose key is found indirectly: the temporary attribute names a temporary-storage
 * entry, and that entry's String value becomes the key handed to the stylesheet or matched by the
 * URI resolver. It supplies no source or result and saves nothing.
 */
package net.talvomex.rssp.document.transform;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.jdom.Element;

public class TemporaryTransformationParameter extends TransformationParameter {

	public static boolean isParameter( Element paramElement ) {
		return paramElement.getAttributeValue("temporary")!=null;
	}

	String temporaryKey;
	
	public TemporaryTransformationParameter( Element paramElement, TransformationStep step ) {
		super(step);
		temporaryKey = paramElement.getAttributeValue("temporary");
	}

	public Source getSource(TransformationContext context) throws TransformerException {
		return null;
	}

	public Result getResult(TransformationContext context) throws TransformerException {
		return null;
	}

	// the key is looked up indirectly through the temporary storage
	public String getParameterKey(TransformationContext context) {
		// Yields null when nothing is stored under the name, and throws ClassCastException if the
		// stored value is not a String.
		return (String) context.getTemporaryStorage().get(temporaryKey);
	}

	public void saveResult(TransformationContext context) throws TransformerException {
	}
	

}
