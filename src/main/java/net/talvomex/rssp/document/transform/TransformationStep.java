/*
 * Runs one XSLT stylesheet from the repository, reading its input parameter's source and writing
 * into its output parameter's result. The constructor reads the xsl path, the ordinal used for
 * sorting, the Source and Output children and every Param child, and the factory turns each of
 * these elements into a parameter. Named parameters are passed to the stylesheet as their key
 * strings, and the URI resolver maps the same keys back to sources when the stylesheet loads
 * documents.
 */
package net.talvomex.rssp.document.transform;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;

import org.jdom.Element;

public class TransformationStep implements Comparable, Serializable {

	private String xsl;
	/**
	 * Zero unless the element's ordinal attribute says otherwise; steps built by the
	 * three-argument constructor keep zero.
	 */
	private Integer ordinal=new Integer(0);
	private TransformationParameter input;
	private TransformationParameter output;
	/**
	 * Maps each Param element's name attribute to its parameter; if a name repeats, the last one
	 * is kept.
	 */
	private Map parameters = new HashMap();
	
	public TransformationStep( String aXsl, TransformationParameter anInput, TransformationParameter anOutput ){
		xsl = aXsl;
		input = anInput;
		output = anOutput;
	}
	
	public TransformationStep( Element transformElement ) {
		super();
		xsl = transformElement.getAttributeValue("xsl");

		init( transformElement );
	}

	
	/**
	 * @param transformElement
	 */
	private void init( Element transformElement ) {
		// A non-numeric ordinal attribute makes Integer.valueOf throw NumberFormatException.
		ordinal = Integer.valueOf(transformElement.getAttributeValue("ordinal", "0") );
		
		Element sourceElem = transformElement.getChild("Source",transformElement.getNamespace() );
		Element outputElem = transformElement.getChild("Output", transformElement.getNamespace() );
		
		// Both Source and Output children are expected: getChild returns null for a missing one,
		// and the factory's attribute tests dereference the element.
		input = TransformationParametersFactory.createParameter( sourceElem, this );
		output = TransformationParametersFactory.createParameter( outputElem, this );
		
		
		List params = transformElement.getChildren("Param", transformElement.getNamespace() );
		Iterator it = params.iterator();
		while( it.hasNext() ) {
			Element paramElement = (Element) it.next();
			
			String name = paramElement.getAttributeValue("name");
			TransformationParameter param = TransformationParametersFactory.createParameter( paramElement, this );
			
			addParameter( name, param );
		}
	}

	public int compareTo(Object other) {
		if( other instanceof TransformationStep ){
			return ordinal.compareTo( ((TransformationStep)other).ordinal );
		} 
		// This step compares greater than any object that is not a step.
		return 1;
	}

	public Map getParameters() {
		return parameters;
	}


	/**
	 * @return String
	 */
	public String getXsl() {
		return xsl;
	}

	
	/**
	 * @param context
	 * @return Source
	 * @throws TransformerException
	 */
	public Source getSource(TransformationContext context) throws TransformerException {
		return input.getSource(context);
	}

	/**
	 * @return Result
	 * @throws TransformerException
	 */
	public Result getResult(TransformationContext context) throws TransformerException {
		return output.getResult(context);
	}
	
	public void saveResult(TransformationContext context) throws TransformerException {
		output.saveResult( context );
	}

	public void addParameter(String name, TransformationParameter param) {
		parameters.put( name, param );
	}

	public TransformationParameter getInput() {
		return input;
	}

	public TransformationParameter getOutput() {
		return output;
	}

	/**
	 * @param context
	 * @throws TransformerException
	 */
	public void transform(TransformationContext context) throws TransformerException {
		Source source = getSource(context);
		// A null source, e.g. a temporary result that was never produced, skips the step: no
		// stylesheet runs and nothing is saved.
		if( source != null ){
			// The xsl path is resolved against the repository root; without an xsl attribute, null
			// is passed to getTransformer.
			File xslFile = ( getXsl() == null ) ? null :  new File( context.getCmlRepository().getRepositoryPath(), getXsl() );
			Transformer transformer = context.getCmlRepository().getTransformer(xslFile); 
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			initParameters( transformer, context );
			transformer.setURIResolver(new TransformationURIResolver( this, context ));
			// The source is read before the result is created, so a policy input is already cached
			// when the output later names the saved policy after it.
			transformer.transform( source, getResult(context) );
			saveResult(context);
		}
	}

	public Integer getOrdinal() {
		return ordinal;
	}

	private void initParameters( Transformer transformer, TransformationContext context ) {
		Map params = getParameters();
		
		Iterator i = params.keySet().iterator();
		while( i.hasNext() ){
			String name = (String) i.next();
			TransformationParameter param = (TransformationParameter) params.get(name);
			transformer.setParameter(name, param.getParameterKey(context) );
		}
	}
}
