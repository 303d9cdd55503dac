package net.talvomex.cpe.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * One schema document of a schema set: its target namespace and the namespace prefixes its
 * declarations use. Namespaces added here resolve prefixes in declarations that did not come with
 * the document (see ComplexTypeCustomizer).
 */
public class SchemaHeader implements SchemaStringConstants {

    private final Element schemaElement;
    private final SchemaSet schemaSet;
    private final Map addedNamespaces = new HashMap();

    SchemaHeader(Element schemaElement, SchemaSet schemaSet) {
        this.schemaElement = schemaElement;
        this.schemaSet = schemaSet;
    }

    public String getTargetNamespace() {
        return schemaElement.getAttributeValue(TARGET_NAMESPACE, "");
    }

    public Element getSchemaElement() {
        return schemaElement;
    }

    public SchemaSet getSchemaSet() {
        return schemaSet;
    }

    public void addNamespace(Namespace namespace) {
        addedNamespaces.put(namespace.getPrefix(), namespace);
    }

    /**
     * @return true unless the schema sets elementFormDefault="unqualified"
     */
    public boolean isElementFormQualified() {
        return !"unqualified".equals(schemaElement.getAttributeValue("elementFormDefault"));
    }

    /**
     * Resolves a prefixed name used in a declaration of this schema to "{uri}localName". An
     * unprefixed name is in the default namespace, or in no namespace if there is none.
     */
    public String resolve(String qualifiedName, Element context) {
        int colon = qualifiedName.indexOf(':');
        String prefix = colon >= 0 ? qualifiedName.substring(0, colon) : "";
        String localName = qualifiedName.substring(colon + 1);
        Namespace namespace = null;
        if (context != null) {
            namespace = context.getNamespace(prefix);
        }
        if (namespace == null) {
            namespace = (Namespace) addedNamespaces.get(prefix);
        }
        if (namespace == null && prefix.length() > 0) {
            namespace = findDeclared(schemaElement, prefix);
        }
        return "{" + (namespace != null ? namespace.getURI() : "") + "}" + localName;
    }

    private static Namespace findDeclared(Element element, String prefix) {
        if (prefix.equals(element.getNamespacePrefix())) {
            return element.getNamespace();
        }
        List namespaces = element.getAdditionalNamespaces();
        for (Iterator i = namespaces.iterator(); i.hasNext();) {
            Namespace namespace = (Namespace) i.next();
            if (namespace.getPrefix().equals(prefix)) {
                return namespace;
            }
        }
        return null;
    }
}
