/*
 * Transformation parameter that points at a file, given by the "cml" attribute, relative to the
 * CML repository path. The file is both read and written in place, so the transformation output
 * lands directly on disk.
 */
package net.talvomex.rssp.document.transform;

import java.io.File;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Element;

public class CmlTransformationParameter extends TransformationParameter {
	String cmlPath;
	
	public static boolean isParameter(Element paramElement) {
		return paramElement.getAttributeValue("cml") != null;
	}
	
	public CmlTransformationParameter(Element paramElement, TransformationStep step) {
		super(step);
		cmlPath = paramElement.getAttributeValue("cml");
	}

	@Override
	public String getParameterKey(TransformationContext context) {
		return cmlPath;
	}

	/**
	 * Source and result resolve to the same file, so a step using this parameter as output
	 * overwrites the file it was read from.
	 */
	@Override
	public Source getSource(TransformationContext context) {
		return new StreamSource(new File(context.getCmlRepository().getRepositoryPath(), cmlPath));
	}

	@Override
	public Result getResult(TransformationContext context) {
		return new StreamResult(new File(context.getCmlRepository().getRepositoryPath(), cmlPath));
	}

	/**
	 * Nothing to persist here, because getResult already writes to the file itself.
	 */
	@Override
	public void saveResult(TransformationContext context) {
		// do nothing - direct file access
	}

	/**
	 * Always null; the value lives in the file named by cmlPath rather than in memory.
	 */
	public String getParameterValue() {
		return null;
	}

}
