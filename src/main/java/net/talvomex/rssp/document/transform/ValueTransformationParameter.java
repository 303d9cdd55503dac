/*
 * Passes a literal string from the value attribute to the stylesheet as a parameter value. It has
 * no source or result, so an href that matches it falls through the URI resolver to default
 * resolution, and saveResult does nothing.
 */
package net.talvomex.rssp.document.transform;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.jdom.Element;

public class ValueTransformationParameter extends TransformationParameter {

	public static boolean isParameter( Element paramElement ) {
		return paramElement.getAttributeValue("value")!=null;
	}

	String value;
	
	public ValueTransformationParameter( Element paramElement, TransformationStep step ) {
		super(step);
		value = paramElement.getAttributeValue("value");
	}

	public String getParameterKey(TransformationContext context) {
		return value;
	}

	public Source getSource(TransformationContext context) {
		return null;
	}

	public Result getResult(TransformationContext context) {
		return null;
	}

	public void saveResult(TransformationContext context) {

	}
}
