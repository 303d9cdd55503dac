package net.talvomex.rssp.entity.policy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.entity.DocumentTypeMemento;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * This class represents a way of doing a correction to policy elements.  It records the location
 * of the value that is to be changed in order to fix a conflict.
 */
public class MergePolicyCorrection implements Serializable {

    private String elementPath;
    private String attributePath;
    private String namespace;
    private String schemaVersion;
    private DocumentTypeMemento typeMemento;
    private String policyId;
    private String globalObjectId;

    /**
     * Constructor
     * @param element Contains the definition of the merge correction
     */
    public MergePolicyCorrection(Element element) {
        // The elementpath, namespace and schemaVersion attributes are required, and a missing one
        // throws a NullPointerException here; the others may be null.
        elementPath = element.getAttribute("elementpath").getValue();
        attributePath = element.getAttributeValue("attributepath");
        namespace = element.getAttribute("namespace").getValue();
        schemaVersion = element.getAttribute("schemaVersion").getValue();
        policyId = element.getAttributeValue("policyId");
        globalObjectId = element.getAttributeValue("globalObjectId");

        // The namespace and schema version together pick the policy type this correction applies
        // to.
        typeMemento = new DocumentTypeMemento(namespace,schemaVersion);
    }

    /**
     * Is this merge correction appropriate for the policy
     * @param policy The policy
     * @return true if this merge correction is appropriate across the entire policy
     */
    public boolean appliesTo(Policy policy) {
        return typeMemento.equals(policy.getDocumentTypeMemento());
    }

    /**
     * Get the path of the element that contains the value to be changed
     * @return The element path of the element to correct
     */
    public String getElementPath() {
        return elementPath;
    }

    /**
     * Get the path to an attribute whose value should be corrected.   If null, then
     * the path given by {@link #getPolicyId()} is used on the elements specified
     * by {@link #getElementPath()}
     * @return The attribute path or null
     */
    public String getAttributePath() {
        return attributePath;
    }

    /**
     * Get the namespace
     * @return The namespace of the element to be corrected
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Get the schema version
     * @return The schema version of the policy to be corrected
     */
    public String getSchemaVersion() {
        return schemaVersion;
    }

    /**
     * Get the policy ID path
     * @return the Id attribute
     */
    public String getPolicyId() {
        return policyId;
    }

    /**
     * Get the global object id path
     * @return The path of the global object id attribute
     */
    public String getGlobalObjectId() {
        return globalObjectId;
    }

    public DocumentTypeMemento getTypeMemento() {
        return typeMemento;
    }

    public boolean useIds() {
        // With no attribute path, matching falls back to the policy id path and the global object
        // id value.
        return getAttributePath() == null;
    }

    /**
     * Get the attribute value that will be used in the XPath query
     * @return The value of the attribute
     */
    public String getAttributeValueForLookup(MergeComparison comparison, Element sourceElement) throws JDOMException {
        // Gives the source's global object id in id mode, or else the value the comparison selects
        // from the source.
        return useIds()?getGlobalObjectIdValue(sourceElement):comparison.select(sourceElement);
    }

    public List<Attribute> getAttributesForCorrection(Element rootPolicyElement, MergingPath mergingPath, String xmlNamespace, String attributeValue) throws JDOMException {
        List<Attribute> matchingAttributes = new ArrayList<Attribute>();
        XPath destPath = mergingPath.createXPath(getElementPath(), xmlNamespace);
        List foundElements = destPath.selectNodes(rootPolicyElement);
        for (Object obj:foundElements) {
            Element el = (Element) obj;
            // This path is relative to each found element and has no namespace mappings, unlike
            // the element path.
            XPath attrPath = XPath.newInstance(useIds()?getPolicyId():getAttributePath());
            for (Object attrObj:attrPath.selectNodes(el)) {
                Attribute attr = (Attribute) attrObj;
                // Only attributes whose value exactly equals the lookup value are returned; a null
                // lookup value matches nothing.
                if (attr != null && attr.getValue().equals(attributeValue)) {
                    matchingAttributes.add(attr);
                }
            }
        }

        return matchingAttributes;
    }

    public String getGlobalObjectIdValue(Element source) throws JDOMException {
        XPath idPath = XPath.newInstance(getGlobalObjectId());
        Attribute attr = (Attribute) idPath.selectSingleNode(source);
        // Returns null when the source has no global object id attribute.
        return attr == null?null:attr.getValue();
    }
}
