/*
 * Base for every binding a step uses: the step calls getSource on its input, getResult and then
 * saveResult on its output, and getParameterKey on each named parameter to fill stylesheet
 * parameters and to match document() URIs. Each instance keeps the step it belongs to.
 */
package net.talvomex.rssp.document.transform;

import java.io.Serializable;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

public abstract class TransformationParameter implements Serializable {

	private TransformationStep step;

	protected TransformationParameter( TransformationStep step ) {
		super();
		this.step = step;
	}

	/**
	 * @return TransformationStep
	 */
	public TransformationStep getStep() {
		return step;
	}
	
	public abstract Source getSource(TransformationContext context) throws TransformerException;
	public abstract Result getResult(TransformationContext context) throws TransformerException;

	public abstract String getParameterKey(TransformationContext context);

	public abstract void saveResult(TransformationContext context) throws TransformerException;
}
