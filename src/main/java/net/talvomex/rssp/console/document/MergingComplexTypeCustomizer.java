/*
 * Adds four hidden XML Schema attribute declarations to every complex type it is given: a string
 * merge id plus edit, delete and ordinal markers. It first registers the common prefix's namespace
 * in the schema header so the three prefixed type names can be resolved. The hidden flag is set as
 * an attribute in the cpe namespace, and only the ordinal attribute is required.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.cpe.schema.ComplexTypeCustomizer;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.schema.SchemaStringConstants;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This customizer adds the following hidden attributes to the complex type
 * <ul>
 * <li>{@code SiteProtectorMergeId} of type {@code string}.</li>
 * <li>{@code spMergeNoEdit} of type {@code spMergeCommon:PreventEdit}.</li>
 * <li>{@code spMergeNoDelete} of type {@code spMergeCommon:PreventDelete}.</li>
 * <li>{@code spMergeOrdinal} of type {@code spMergeCommon:OrderedListOrdinal}, required.</li>
 * </ul>
 */
public class MergingComplexTypeCustomizer implements ComplexTypeCustomizer, SchemaStringConstants {

    /**
     * Used both for the namespace registered in the header and in the prefixed type names, so the
     * two must stay identical.
     */
    private static final String COMMON_PREFIX = "spMergeCommon";

    /**
     * {@inheritdoc}
     */
    public void customizeComplexType(Element complexTypeElement, SchemaHeader header) {
        // Registering the prefix in the header lets type references such as
        // spMergeCommon:PreventEdit resolve in the schema.
        header.addNamespace(Namespace.getNamespace(COMMON_PREFIX, "http://www.talvomex.net/cml/common"));
        Element spMergeElement = new Element("attribute", Namespace.getNamespace("http://www.w3.org/2001/XMLSchema"));
        spMergeElement.setAttribute("name", "SiteProtectorMergeId");
        spMergeElement.setAttribute("hidden", "true", Namespace.getNamespace("cpe", "http://www.talvomex.net/cml/cpe"));
        // An unprefixed type name, unlike the three attributes below that use the common prefix.
        spMergeElement.setAttribute("type", "string");
        complexTypeElement.addContent(spMergeElement);

        Element noEditElement = new Element("attribute", Namespace.getNamespace("http://www.w3.org/2001/XMLSchema"));
        noEditElement.setAttribute("name", "spMergeNoEdit");
        noEditElement.setAttribute("hidden", "true", Namespace.getNamespace("cpe", "http://www.talvomex.net/cml/cpe"));
        noEditElement.setAttribute("type", COMMON_PREFIX + ":PreventEdit");
        complexTypeElement.addContent(noEditElement);

        Element noDeleteElement = new Element("attribute", Namespace.getNamespace("http://www.w3.org/2001/XMLSchema"));
        noDeleteElement.setAttribute("name", "spMergeNoDelete");
        noDeleteElement.setAttribute("hidden", "true", Namespace.getNamespace("cpe", "http://www.talvomex.net/cml/cpe"));
        noDeleteElement.setAttribute("type", COMMON_PREFIX + ":PreventDelete");
        complexTypeElement.addContent(noDeleteElement);

        Element ordinalElement = new Element("attribute", Namespace.getNamespace("http://www.w3.org/2001/XMLSchema"));
        ordinalElement.setAttribute("name", "spMergeOrdinal");
        ordinalElement.setAttribute("hidden", "true", Namespace.getNamespace("cpe", "http://www.talvomex.net/cml/cpe"));
        ordinalElement.setAttribute("type", COMMON_PREFIX + ":OrderedListOrdinal");
        // Only the ordinal is mandatory; the other three attributes keep XML Schema's default use
        // of optional.
        ordinalElement.setAttribute("use", "required");
        complexTypeElement.addContent(ordinalElement);

    }
}
