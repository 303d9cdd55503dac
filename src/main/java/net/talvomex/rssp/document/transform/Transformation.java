/*
 * Builds an ordered list of steps from the Transform children of an element and runs them against
 * one shared context. Steps are sorted by ordinal after parsing; the sort is stable, so steps with
 * equal ordinals keep their document order.
 */
package net.talvomex.rssp.document.transform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.jdom.Element;

public class Transformation implements Serializable{

	/**
	 * Has no steps, so transform only clears the temporary storage.
	 */
	public static final Transformation NOOP_INSTANCE = new Transformation();
	
	List<TransformationStep> steps = new ArrayList<TransformationStep>();

	private Transformation() {
		super();
	}

	public Transformation( Element parent ) {
		List tlist = parent.getChildren("Transform", parent.getNamespace() );
		Iterator i = tlist.iterator();
		while( i.hasNext() ){
			Element transformElement = (Element) i.next();
			addStep(new TransformationStep( transformElement ));
		}
		Collections.sort(steps);
	}

	public void transform( TransformationContext context ) throws TransformerException {
		Iterator it = steps.iterator();
		while( it.hasNext() ){
			TransformationStep step = (TransformationStep) it.next();
			step.transform(context);
		}
		// Clearing runs only when every step succeeded; an exception leaves the temporary storage
		// as it was.
		context.reset();
	}

	public boolean isEmpty() {
		return steps.isEmpty();
	}

	/**
	 * @param step
	 */
	public void addStep(TransformationStep step) {
		steps.add(step);
	}

	public List<TransformationStep> getSteps(){
		return steps;
	}
				
}
