package net.talvomex.rssp.entity.policy;

import java.io.IOException;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * An action for PolicyTransforms that renames a single column in a 
 * policy after a merge. 
 * 
 */
public class RenamePolicyTransformAction implements PolicyTransformAction {

	MergeComparison comparison;
	MergingPath mergingPath;
	private Element source;
	private Element mergedElement;
	public static final String ACTION_NAME = "rename";

	/**
	 * An action for PolicyTransforms that renames a single column in a 
	 * policy after a merge.
	 * 
	 * @param mergingPath The merging path of the data
	 * @param comparison The comparison used to select the column names and policy corrections
	 * @param source The element holding the name of the column before merge
	 * @param mergedElement The element holding the name of the column after merge
	 */
	public RenamePolicyTransformAction(MergingPath mergingPath, MergeComparison comparison, Element source, Element mergedElement)
	{
		this.comparison = comparison;
		this.mergingPath = mergingPath;
		this.source = source;
		this.mergedElement = mergedElement;
	}


	/**
	 * Renames the attributes referring to the merged column in the policy
	 */
	public boolean transform(PolicyVersion policyVersion, Element policyNode) throws JDOMException, IOException
	{
		boolean modified = false;
		
		// Both names come from the same comparison, so the old and new column names are selected
		// the same way.
		String newColumn = comparison.select(mergedElement);
		String oldColumn = comparison.select(source);

		List<MergePolicyCorrection> corrections = comparison.getPolicyCorrectionsFor(policyVersion.getPolicy());
		
		// this returns the list of <attribute> elements matching the path in a specific policy.
		for (MergePolicyCorrection correction : corrections)
		{
			// Only attributes whose value matches oldColumn under mergingPath in this policy's
			// namespace are returned; an empty list leaves the policy unchanged.
			List<Attribute> attributes = correction.getAttributesForCorrection(policyNode, mergingPath, 
					policyVersion.getNamespace().getNamespace(), oldColumn);

			// rename the attributes that refer to the column that's been renamed.
			for (Attribute a : attributes)
			{
				// Every match gets the same new name, and the same attribute may be changed again
				// by a later correction in the list.
				a.setValue(newColumn);
				modified = true;
			}
		}
		
		// True if at least one attribute was rewritten, even when the new name equals the old one.
		return modified;
	}

	public MergeComparison getComparison()
	{
		return comparison;
	}
}
