package net.talvomex.rssp.entity.policy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * This class is a transfer object for the merge xml comparison element
 *
 */
public class MergeComparison implements Serializable
{
    /**
     * if this comparison is performed, nodes will be found using
     * the attribute path
     */
    private String comparisonAttributeXpath;

    /**
     * the namespace for this merge comparison
     */
    private String documentNamespace;

    /**
     * This string holds the actions that can be done on conflicts under
     * a given comparison
     */
    private String[] actions;

    /**
     * a list of merge policy corrections that will be applied if this
     * comparison is set on any policies merged
     */
    private List<MergePolicyCorrection> corrections;

    /**
     * The merge policy correction document types.
     */
    private Set<DocumentTypeMemento> mergeCorrectionDocTypes;

    /**
     * if this comparison is using the cpe guid
     */
    private boolean cpeGuid;

    /**
     * Default class logger
     */
    private static final Logger LOGGER = Logger.getLogger(MergeComparison.class);

    /**
     * prohibit default
     */
    private MergeComparison()
    {
    }

    /**
     * Constructs this comparison from the given comparison element.
     *
     * @param namespace      the policy document namespace
     * @param comparisonElem the comparison element
     */
    public MergeComparison(String namespace, Element comparisonElem) throws JDOMException
    {
        documentNamespace = namespace;

        comparisonAttributeXpath = comparisonElem.getAttributeValue("attributepath");
        // The action attribute must be present, or this throws NullPointerException; values are
        // comma separated, for example "rename,discard" gives two actions.
        actions = comparisonElem.getAttributeValue("action").split(",");
        // A missing cpeGuid attribute parses as false.
        cpeGuid = Boolean.parseBoolean(comparisonElem.getAttributeValue("cpeGuid"));

        mergeCorrectionDocTypes = new HashSet<DocumentTypeMemento>();
        corrections = new ArrayList<MergePolicyCorrection>();
        for (Object o : comparisonElem.getChildren("correction"))
        {
            Element correctionElm = (Element) o;
            MergePolicyCorrection correction = new MergePolicyCorrection(correctionElm);

            // add the correction to the set
            mergeCorrectionDocTypes.add(correction.getTypeMemento());

            corrections.add(correction);
        }
    }

    public boolean isCpeGuid()
    {
        return cpeGuid;
    }

    /**
     * Returns a new list holding only the corrections that apply to the policy; it may be empty.
     */
    public List<MergePolicyCorrection> getPolicyCorrectionsFor(Policy policy)
    {
        List<MergePolicyCorrection> policyCorrections = new ArrayList<MergePolicyCorrection>();

        for (MergePolicyCorrection correction : corrections)
        {
            if (correction.appliesTo(policy))
                policyCorrections.add(correction);
        }

        return policyCorrections;
    }

    public Set<DocumentTypeMemento> getMergeCorrectionDocTypes()
    {
        return mergeCorrectionDocTypes;
    }

    /**
     * Creates the xpath expression for the given path, binding the "go" prefix
     * to the document namespace.
     */
    private XPath createXPath(String attribute) throws JDOMException
    {
        // A new XPath is compiled on every call, and any "go" prefix in the path resolves to the
        // document namespace.
        XPath xpath = XPath.newInstance(attribute);
        xpath.addNamespace("go", documentNamespace);

        return xpath;
    }

    /**
     * returns the string value for the element in which this comparison is set onto, or null
     * if the comparison attribute is not found.
     */
    public String select(Element elem) throws JDOMException
    {
        Attribute attribute = selectAttribute(elem);
        if (attribute != null)
        {
            return attribute.getValue();
        }

        LOGGER.error(comparisonAttributeXpath + " was not found in " + elem
            + ". Check merge comparison to make sure attribute is correct ");
        return null;
    }

    public Attribute selectAttribute(Element elem) throws JDOMException
    {
        XPath xpath = createXPath(comparisonAttributeXpath);
        Attribute attribute = (Attribute) xpath.selectSingleNode(elem);

        return attribute;
    }

    /**
     * Returns the list of possible actions for given elements that have the same
     * string value as specified by this comparators atribute xpath
     */
    public String[] getActions()
    {
        return actions;
    }

    /**
     * Selects an element from this list of elements with the same value defined by
     * this comparisons attribute xpath.
     *
     * @param destElements    the elements to parse.
     * @param source the source elem used to find the given comparison attribute.
     */
    public Element findConflict(Element source, List<Element> destElements) throws JDOMException
    {
        // A null source value never matches, since null candidate values are skipped and equals is
        // called on the candidate value; the first match in list order wins.
        String value = select(source);

        for (Element current : destElements)
        {
            String selectedCurrent = select(current);
            if (selectedCurrent != null)
            {
                if (selectedCurrent.equals(value))
                {
                    return current;
                }
            }
        }

        return null;
    }

    /**
     * Gets the policy action that will be used to correct an xml for the given conflict element.
     *
     * @param mergingPath
     * @param source      the element copied from source over
     * @param conflict    the conflicting element
     * @param mergedElement   the source element copied and merged into the dest
     * @param actionName  the policy transform action name
     * @return the policy transform action.
     * @throws IllegalArgumentException if the action name is not recognized
     */
    public PolicyTransformAction getActionWithName(MergingPath mergingPath, Element source,
                                                   Element conflict, Element mergedElement, String actionName)
    {
        // Action names match case-insensitively, and an unknown name throws.
        if (actionName.equalsIgnoreCase("rename"))
        {
            return new RenamePolicyTransformAction(mergingPath, this, source, mergedElement);
        }
        else if (actionName.equalsIgnoreCase(DiscardPolicyTransformAction.ACTION_NAME))
        {
            return new DiscardPolicyTransformAction(mergingPath, this, source, conflict);
        }

        throw new IllegalArgumentException("Unrecognized action name. " + actionName
            + " is not a valid action name.");
    }

    /**
     * Gets the non user correction to resolve a conflict.
     *
     * @param actionName  the policy transform action name
     * @param mergingPath
     * @return the non user correction, or null if there is none for the given action.
     */
    public MergeConflictCorrection getNonUserCorrectionForName(String actionName,
                                                               MergingPath mergingPath)
    {
        // Only rename has an automatic correction; every other action returns null.
        if (actionName.equalsIgnoreCase("rename"))
        {
            return new RenameMergeConflictCorrection(this);
        }

        return null;
    }

    /**
     * IdenticalElementComparison compares whole elements instead of a selected attribute value.
     */
    public static class IdenticalElementComparison extends MergeComparison
    {
        /**
         * Just calls super
         */
        public IdenticalElementComparison()
        {
            super();
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public Element findConflict(Element source, List<Element> destElements) throws JDOMException
        {
            // Matches on whole-element equality rather than on an attribute value; the first equal
            // element wins.
            for (Element el : destElements)
            {
                if (XmlUtil.equals(source, el, false))
                {
                    return el;
                }
            }

            return null;
        }
    }

    /**
     * Only the attribute path and namespace take part; actions, corrections and cpeGuid are
     * ignored. A subclass never equals its base class because the classes are compared.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MergeComparison that = (MergeComparison) o;

        if (comparisonAttributeXpath != null ? !comparisonAttributeXpath.equals(that.comparisonAttributeXpath) : that.comparisonAttributeXpath != null)
            return false;
        if (documentNamespace != null ? !documentNamespace.equals(that.documentNamespace) : that.documentNamespace != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = comparisonAttributeXpath != null ? comparisonAttributeXpath.hashCode() : 0;
        result = 31 * result + (documentNamespace != null ? documentNamespace.hashCode() : 0);
        return result;
    }
}
