package net.talvomex.rssp.entity.policy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.util.Guid;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * <p/>
 * This class identifies an element or a list of elements in a source document. For each element
 * so identified, it then determines if that elements exists in the target document by using
 * a list of merge policy comparison rules.  If an element is found to have no matches in the
 * target document, it is injected, otherwise, the source element is  rejected
 * after marking all clashing elements in the target.  This mark serves as a hint to the
 * GUI to display the merging conflicts to the user and ask for a solution.
 */
public class MergingPath implements Serializable {

    private String documentNamespace;
    private String destinationXPath;
    private String sourceXPath;
    private String displayXPath;
    private List<MergeComparison> comparisons;
    private Map<String, String> namepsaceMappings;
    private Set<DocumentTypeMemento> mergeCorrectionDocTypes;

    public static final String MERGE_ID_ATTRIBUTE = "SiteProtectorMergeId";
    public static final String PREVENT_EDIT_ATTRIBUTE = "spMergeNoEdit";
    public static final String PREVENT_DELETE_ATTRIBUTE = "spMergeNoDelete";
    public static final String ORDINAL_ATTRIBUTE = "spMergeOrdinal";
    public static final String COMMON_NAMESPACE = "http://www.talvomex.net/cml/common";


    /**
     * Constructor
     * @param namespace The namespace of the policy schema
     * @param element The definition element of this merging path
     * @param namepsaceMappings The XML namespace mappings used in the XPath queries
     * @throws JDOMException if an error occurs initializing the comparisons
     */
    public MergingPath(String namespace, Element element, Map<String,String> namepsaceMappings) throws JDOMException {
        // These mappings are added to every XPath after the "go" prefix, so a mapping for "go"
        // overrides the document namespace.
        this.namepsaceMappings = namepsaceMappings;
        this.documentNamespace = namespace;
        destinationXPath = element.getAttributeValue("dest");
        sourceXPath = element.getAttributeValue("src");
        displayXPath = element.getAttributeValue("display");

        comparisons = new ArrayList<MergeComparison>();
        mergeCorrectionDocTypes = new HashSet<DocumentTypeMemento>();
        for (Element comparisonElem:(List<Element>)element.getChildren("comparison")) {
            MergeComparison mergeComparison = new MergeComparison(namespace, comparisonElem);
            mergeCorrectionDocTypes.addAll(mergeComparison.getMergeCorrectionDocTypes());
            comparisons.add(mergeComparison);
        }

        // A path with no comparison elements still gets one comparison, so comparisons.get(0) is
        // always safe.
        if (comparisons.size() == 0) {
            comparisons.add(new MergeComparison.IdenticalElementComparison());
        }
    }

    /**
     * Create an XPath with an XML namespace of the policy type
     * @param path The XPath
     * @param goNamespace The XML namespace URI
     * @return the newly constructed XPath object
     * @throws JDOMException  If the XML namespace is bad
     */
    public XPath createXPath(String path, String goNamespace) throws JDOMException {
        XPath xpath = XPath.newInstance(path);
        xpath.addNamespace("go", goNamespace );
        if (namepsaceMappings != null) {
            for (String prefix:namepsaceMappings.keySet()) {
                xpath.addNamespace(prefix, namepsaceMappings.get(prefix));
            }
        }
        return xpath;
    }

    /**
     * Create an XPath with an XML namespace of the policy type
     * @param path The XPath
     * @return the newly constructed XPath object
     * @throws JDOMException  If the XML namespace is bad
     */
    public XPath createXPath(String path) throws JDOMException {
        return createXPath(path, documentNamespace);
    }

    /**
     * Get the document types that are recognized by this merging path
     * @return The document types
     */
    public Set<DocumentTypeMemento> getMergeCorrectionDocTypes() {
        return mergeCorrectionDocTypes;
    }

    /**
     * Searches the merged document for an element that has the same merge ID (guid) as the original
     * element.  Return that element or null if not found.  When merging is done, elements without a match
     * will be injected in the merged doc so that they may be uniquely identified once the merge is complete.
     *
     * @param originalElement The element whose matching merged element is to be found
     * @param mergedDocument The merged doc, the element returned will come from this doc
     * @return The element in the target doc that has the same merge id, or null if not found
     * @throws JDOMException if an error occurs in creating the XPath query
     */
    public Element findMergedElement(Element originalElement, Document mergedDocument) throws JDOMException {
        String id = originalElement.getAttributeValue(MERGE_ID_ATTRIBUTE);
        // The id is put between single quotes; if the source has no merge id, the predicate
        // compares with the text "null".
        XPath xPath = createXPath(sourceXPath + "[@" + MERGE_ID_ATTRIBUTE + "='" + id + "']");
        return (Element) xPath.selectSingleNode(mergedDocument);
    }

    /**
     * Query the provided document for elements identified by this merging path
     * @param doc The document that will be queried
     * @return The list of resulting elements
     * @throws JDOMException If an error occurs in executing the XPath query
     */
    public List<Element> select(Document doc) throws JDOMException {
        return createXPath(sourceXPath).selectNodes(doc);
    }

    /**
     * This marks the elements whose matches are being searched for such that unqiue identification is possible.
     * A matching element may or may not be found.  Marking it enables subsequent searches to be successful.
     * The mark is performed even if a match is found
     *
     * @param el The element being sought in the merging policy
     * @param mergeConflicts The list of clashing elements
     * @param ordinal The ordinal of the source element being marked
     * @param ordinalOffset An offset to be added to the source element so as to avoid clashing
     * with target document ordinals
     */
    public void markupSourceElement(Element el, MergeConflicts mergeConflicts, int ordinal, int ordinalOffset) {
        // A fresh GUID is set on every call, so marking the same element twice breaks any lookup
        // made with the earlier id.
        el.setAttribute(MERGE_ID_ATTRIBUTE, new Guid().toString());

        // A conflicting source shares its ordinal with its conflicts so that they can be paired
        // later.
        if (mergeConflicts.anyConflicts()) {
            el.setAttribute(ORDINAL_ATTRIBUTE, Integer.toString(ordinal));
            //Set all matching elements to the same ordinal as the merged element since comparisons
            //use ordinal matching for source tracking
            for (Element conflictEl:mergeConflicts.getElementsInConflict()) {
                conflictEl.setAttribute(ORDINAL_ATTRIBUTE, Integer.toString(ordinal));
            }
        } else {
           // A source with no conflict is offset so that its ordinal does not clash with the
           // target's own ordinals, e.g. ordinal 3 and offset 100 give 103.
           el.setAttribute(ORDINAL_ATTRIBUTE, Integer.toString(ordinal+ordinalOffset));
        }
    }

    /**
     * Mark a target clashing element with the provided ordinal
     * @param el Theelement to mark
     * @param ordinal The ordinal to use.
     */
    public void markupDestinationElement(Element el, int ordinal) {
        el.setAttribute(PREVENT_DELETE_ATTRIBUTE,"true");
        el.setAttribute(PREVENT_EDIT_ATTRIBUTE,"true");
        // An ordinal already present, such as one set while marking a source, is kept.
        if (el.getAttribute(ORDINAL_ATTRIBUTE) == null) {
            el.setAttribute(ORDINAL_ATTRIBUTE, Integer.toString(ordinal));
        }
    }

    /**
     * This injects the merged element into the target document, after removing it from
     * the source document (to avoid multiple parent issue)
     *
     * @param doc The target document that is being merged into
     * @param sourceElement The element that is to be injected
     * @throws JDOMException  If an error occurs in executing the XPath query on the target doc
     */
    public void merge(Document doc, Element sourceElement) throws JDOMException {
        // If the destination XPath matches nothing, parent is null and addContent throws a
        // NullPointerException.
        Element parent =  (Element) createXPath(destinationXPath).selectSingleNode(doc);

        //remove, cannot move to different document
        if (sourceElement.getParent() != null) {
            sourceElement.getParent().removeContent(sourceElement);
        }

        parent.addContent(sourceElement);
    }

    /**
     * Return a list of clashing elements for this source element, based on a list of elements from the target document.
     * @param source The source element, whose matches are being found
     * @param destElements The list of elements from the target document
     * @return A lit of clashing elements
     * @throws JDOMException  If an error occurs in executing XPath queries
     */
    public MergeConflicts conflicts(Element source, List<Element> destElements) throws JDOMException {
        MergeConflicts mergeConflicts = new MergeConflicts(source, this);
        // At most one conflict is recorded per comparison, in comparison order.
        for (MergeComparison comparison:comparisons) {
            Element conflict = comparison.findConflict(source, destElements);
            if (conflict != null) {
                mergeConflicts.add(comparison, conflict);
            }
        }
        return mergeConflicts;
    }

    /**
     * Get a concise human-readable description of this element
     * @param source The source element that needs to be described
     * @return The description of the element as a String
     */
    public String getElementDisplay(Element source) {
        try {
            if (displayXPath == null) {
                return comparisons.get(0).select(source);
            } else {
                // The display XPath must select an attribute; if it matches nothing, this throws a
                // NullPointerException, which is not caught.
                return ((Attribute)createXPath(displayXPath).selectSingleNode(source)).getValue();
            }
        }catch(JDOMException e) {
            // An XPath error falls back to showing the source path itself.
            return sourceXPath;
        }
    }

    /**
     * Get the merge disposition check classes of this path's elements
     * @return A list of check classes
     */
    public List<MergeComparison> getComparisons() {
        return comparisons;
    }

}
