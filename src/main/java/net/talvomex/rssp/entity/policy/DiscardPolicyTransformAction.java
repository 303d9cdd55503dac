/*
 * Resolves a merge conflict by keeping the existing conflicting element's identity. For each
 * correction that applies to the policy being transformed, it finds the policy's attributes that
 * match the lookup value taken from the source element. It then rewrites the related id attribute
 * to the value held by the conflicting element. The constructor captures the merging path,
 * comparison, source and conflict, and transform uses all of them together; only the conflict is
 * read inside fixIdAttribute.
 */
package net.talvomex.rssp.entity.policy;

import java.io.IOException;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class DiscardPolicyTransformAction implements PolicyTransformAction
{
    private Element conflict;
    private MergeComparison comparison;
    private Element source;
    private MergingPath mergingPath;
    public static final String ACTION_NAME = "discard";

    public DiscardPolicyTransformAction(MergingPath path, MergeComparison comparison,
                                        Element source, Element conflict)
    {
        this.source = source;
        this.comparison = comparison;
        this.mergingPath = path;
        this.conflict = conflict;
    }


    public MergeComparison getComparison()
    {
        return comparison;
    }

    public boolean transform(PolicyVersion policyVersion, Element rootElement) throws JDOMException, IOException
    {
        boolean changed = false;
        // correction is list of attrs that reference list of policies.
        // when globalobject attr value differs from policy attr value, reset it.

        List<MergePolicyCorrection> corrections = comparison.getPolicyCorrectionsFor(policyVersion.getPolicy());
        for (MergePolicyCorrection correction : corrections)
        {
            // Corrections lacking either XPath are skipped, since fixIdAttribute compiles both of
            // them into XPath expressions.
            if (correction.getGlobalObjectId() == null || correction.getPolicyId() == null)
                continue;

            String attributeValue = correction.getAttributeValueForLookup(comparison, source);
            List<Attribute> matchingAttributes = correction.getAttributesForCorrection(rootElement,
                mergingPath, policyVersion.getNamespace().getNamespace(), attributeValue);

            for (Attribute matchAttribute : matchingAttributes)
            {
                // The call comes before the OR so every matching attribute is still corrected
                // after changed has become true.
                changed = fixIdAttribute(correction, matchAttribute) || changed;
            }
        }

        return changed;
    }

    /**
     * Selects the policy attribute relative to the matching attribute's parent element, and the
     * global object attribute relative to the conflict element. When the values differ, the
     * conflict's value is copied over and true is returned; equal values leave the document
     * untouched and return false.
     */
    private boolean fixIdAttribute(MergePolicyCorrection correction, Attribute matchingAttribute) throws JDOMException
    {
        XPath globalObjectPath = XPath.newInstance(correction.getGlobalObjectId());
        XPath policyPath = XPath.newInstance(correction.getPolicyId());

        Attribute policyAttribute = (Attribute) policyPath.selectSingleNode(matchingAttribute.getParent());
        Attribute globalObjectAttribute = (Attribute) globalObjectPath.selectSingleNode(conflict);

        if (!policyAttribute.getValue().equals(globalObjectAttribute.getValue()))
        {
            policyAttribute.setValue(globalObjectAttribute.getValue());
            return true;
        }
        return false;
    }

}
