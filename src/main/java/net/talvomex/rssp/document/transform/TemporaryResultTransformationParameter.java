/*
 * Passes an intermediate document between steps through the context's temporary storage, under the
 * name given in the temporaryResult attribute. As an output, getResult stores a fresh DOMResult
 * under that name; a later step whose input uses the same name wraps that result's node in a
 * DOMSource. saveResult copies all temporary entries into the result storage, so they outlive the
 * reset at the end of the transformation.
 */
package net.talvomex.rssp.document.transform;

import java.io.StringReader;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Element;
import org.w3c.dom.Node;

public class TemporaryResultTransformationParameter
    extends TransformationParameter {

	private String temporary;

	public static boolean isParameter( Element paramElement ) {
		return paramElement.getAttributeValue("temporaryResult")!=null;
	}
	
	public TemporaryResultTransformationParameter( Element paramElement, TransformationStep step ) {
		super(step);
		temporary = paramElement.getAttributeValue("temporaryResult");
	}
	
    public String getParameterKey(TransformationContext context) {
    	return temporary;
    }

    public Source getSource(TransformationContext context) {
    	Object temp = context.getTemporaryStorage().get(temporary);
    	if( temp instanceof DOMResult ){
    		return new DOMSource( ((DOMResult)temp).getNode() );
    	}
    	if( temp instanceof Node ){
    		return new DOMSource((Node)temp);
    	}
    	if( temp instanceof String ){
    		return new StreamSource( new StringReader((String)temp));
    	}
    	
		// Any other stored value, or none, gives null, which makes the step skip its
		// transformation.
		return null;
    }

    public Result getResult(TransformationContext context) {
    	context.getTemporaryStorage().put( temporary, new DOMResult() );
    	return (Result) context.getTemporaryStorage().get(temporary);
    }

	public void saveResult(TransformationContext context) {
		context.moveTempToResult();
	}

}
