package net.talvomex.cpe.schema;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.talvomex.cpe.type.RestrictionSimpleType;
import net.talvomex.cpe.type.SimpleType;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;

/**
 * The schemas a policy is edited against: their global declarations by qualified name, and the
 * simple types made from them.
 */
public class SchemaSet implements SchemaStringConstants {

    private static final Logger logger = Logger.getLogger(SchemaSet.class.getName());

    public static final Namespace XSD = Namespace.getNamespace("xs", XSD_NAMESPACE_URI);
    public static final Namespace CPE = Namespace.getNamespace("cpe", CPE_NAMESPACE_URI);

    private static final int MAX_DEPTH = 32;

    private final ComplexTypeCustomizer customizer;
    private final Map headers = new HashMap();
    private final Map elements = new HashMap();
    private final Map complexTypes = new HashMap();
    private final Map simpleTypes = new HashMap();
    private final Map attributes = new HashMap();
    private final Map attributeGroups = new HashMap();
    private final Map groups = new HashMap();
    private final Map simpleTypeCache = new HashMap();
    private final Map builtInTypes = new HashMap();
    private final SchemaHeader builtInHeader;

    public SchemaSet(ComplexTypeCustomizer customizer) {
        this.customizer = customizer;
        Element builtInSchema = new Element(SCHEMA, XSD);
        builtInHeader = new SchemaHeader(builtInSchema, this);
        headers.put(builtInSchema, builtInHeader);
    }

    /**
     * Adds the global declarations of a schema document; the customizer first sees every complex type.
     */
    public void addSchema(Document schema) {
        Element root = schema.getRootElement();
        if (headers.containsKey(root)) {
            return;
        }
        SchemaHeader header = new SchemaHeader(root, this);
        headers.put(root, header);
        if (customizer != null) {
            List complexTypeElements = new ArrayList();
            for (Iterator i = root.getDescendants(new ElementFilter(COMPLEX_TYPE, XSD)); i.hasNext();) {
                complexTypeElements.add(i.next());
            }
            for (Iterator i = complexTypeElements.iterator(); i.hasNext();) {
                customizer.customizeComplexType((Element) i.next(), header);
            }
        }
        String targetNamespace = header.getTargetNamespace();
        for (Iterator i = root.getChildren().iterator(); i.hasNext();) {
            Element child = (Element) i.next();
            String name = child.getAttributeValue(NAME);
            if (name == null || !XSD_NAMESPACE_URI.equals(child.getNamespaceURI())) {
                continue;
            }
            String key = "{" + targetNamespace + "}" + name;
            String kind = child.getName();
            if (kind.equals(ELEMENT)) {
                elements.put(key, child);
            } else if (kind.equals(COMPLEX_TYPE)) {
                complexTypes.put(key, child);
            } else if (kind.equals(SIMPLE_TYPE)) {
                simpleTypes.put(key, child);
            } else if (kind.equals(ATTRIBUTE)) {
                attributes.put(key, child);
            } else if (kind.equals(ATTRIBUTE_GROUP)) {
                attributeGroups.put(key, child);
            } else if (kind.equals(GROUP)) {
                groups.put(key, child);
            }
        }
    }

    /**
     * Finds a global definition by the qualified name used in a declaration; a name that does not
     * resolve is also looked for in the target namespace of the declaring schema.
     */
    private Element lookup(Map definitions, String qualifiedName, Element context) {
        SchemaHeader header = getHeader(context);
        String key = header.resolve(qualifiedName, context);
        Element definition = (Element) definitions.get(key);
        if (definition == null) {
            definition = (Element) definitions.get("{" + header.getTargetNamespace() + "}" + key.substring(key.indexOf('}') + 1));
        }
        return definition;
    }

    /**
     * @return the header of the schema that holds the declaration
     */
    public SchemaHeader getHeader(Element declaration) {
        Element root = declaration;
        while (root.getParentElement() != null) {
            root = root.getParentElement();
        }
        SchemaHeader header = (SchemaHeader) headers.get(root);
        return header != null ? header : builtInHeader;
    }

    /**
     * @return the global element declaration, matched by namespace and name or, failing that, by
     * name alone; null if there is none
     */
    public Element getGlobalElement(String namespaceUri, String localName) {
        Element declaration = (Element) elements.get("{" + namespaceUri + "}" + localName);
        if (declaration != null) {
            return declaration;
        }
        for (Iterator i = elements.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (((String) entry.getKey()).endsWith("}" + localName)) {
                return (Element) entry.getValue();
            }
        }
        return null;
    }

    /**
     * @return the global declaration an element or attribute reference stands for, else the
     * declaration itself
     */
    public Element resolveReference(Element declaration) {
        String ref = declaration.getAttributeValue(REF);
        if (ref == null) {
            return declaration;
        }
        Element global = lookup(declaration.getName().equals(ATTRIBUTE) ? attributes : elements, ref, declaration);
        if (global == null) {
            logger.warning("unresolved reference " + ref);
            return declaration;
        }
        return global;
    }

    /**
     * @return the namespace of the element an element declaration declares
     */
    public Namespace getElementNamespace(Element declaration) {
        SchemaHeader header = getHeader(declaration);
        boolean global = declaration.getParentElement() != null && declaration.getParentElement().getName().equals(SCHEMA);
        String form = declaration.getAttributeValue("form");
        boolean qualified = global || (form != null ? form.equals("qualified") : header.isElementFormQualified());
        return qualified ? Namespace.getNamespace(header.getTargetNamespace()) : Namespace.NO_NAMESPACE;
    }

    /**
     * @return the complex type of an element declaration, or null if its content is simple
     */
    public Element getComplexType(Element declaration) {
        Element inline = declaration.getChild(COMPLEX_TYPE, XSD);
        if (inline != null) {
            return inline;
        }
        String type = declaration.getAttributeValue(TYPE);
        if (type == null) {
            return null;
        }
        return lookup(complexTypes, type, declaration);
    }

    /**
     * @return the simple type of an element or attribute declaration; a declaration without a type
     * is a string
     */
    public SimpleType getDeclaredSimpleType(Element declaration) {
        Element inline = declaration.getChild(SIMPLE_TYPE, XSD);
        if (inline != null) {
            return getSimpleType(inline);
        }
        String type = declaration.getAttributeValue(TYPE);
        return type == null ? getBuiltInType("string") : resolveSimpleType(type, declaration);
    }

    /**
     * @return the simple type named in a declaration: a built-in type, a named simple type, or a
     * string if the name cannot be resolved
     */
    public SimpleType resolveSimpleType(String qualifiedName, Element context) {
        String key = getHeader(context).resolve(qualifiedName, context);
        String localName = key.substring(key.indexOf('}') + 1);
        if (key.startsWith("{" + XSD_NAMESPACE_URI + "}") && RestrictionSimpleType.isBuiltIn(localName)) {
            return getBuiltInType(localName);
        }
        Element definition = lookup(simpleTypes, qualifiedName, context);
        if (definition != null) {
            return getSimpleType(definition);
        }
        if (RestrictionSimpleType.isBuiltIn(localName)) {
            return getBuiltInType(localName);
        }
        logger.warning("unresolved simple type " + qualifiedName + ", edited as a string");
        return getBuiltInType("string");
    }

    /**
     * @return the named simple type definition, or null
     */
    public Element getSimpleTypeDefinition(String qualifiedName, Element context) {
        return lookup(simpleTypes, qualifiedName, context);
    }

    /**
     * @return the simple type of a definition, made once: by the class its cpe:class attribute
     * names, or else from its restriction
     */
    public synchronized SimpleType getSimpleType(Element definition) {
        SimpleType type = (SimpleType) simpleTypeCache.get(definition);
        if (type != null) {
            return type;
        }
        SchemaHeader header = getHeader(definition);
        String className = definition.getAttributeValue(CPE_CLASS, CPE);
        try {
            if (className != null) {
                Constructor constructor = Class.forName(className).getConstructor(new Class[]{Element.class, SchemaHeader.class});
                type = (SimpleType) constructor.newInstance(new Object[]{definition, header});
            } else {
                type = new RestrictionSimpleType(definition, header);
            }
        } catch (InvocationTargetException e) {
            logger.log(Level.WARNING, "simple type " + definition.getAttributeValue(NAME) + " is edited as a string", e.getCause());
        } catch (Exception e) {
            logger.log(Level.WARNING, "simple type " + definition.getAttributeValue(NAME) + " is edited as a string", e);
        }
        if (type == null) {
            type = getBuiltInType("string");
        }
        simpleTypeCache.put(definition, type);
        return type;
    }

    public synchronized SimpleType getBuiltInType(String localName) {
        SimpleType type = (SimpleType) builtInTypes.get(localName);
        if (type == null) {
            Element definition = new Element(SIMPLE_TYPE, XSD);
            definition.addContent(new Element(RESTRICTION, XSD).setAttribute(BASE, "xs:" + localName));
            builtInHeader.getSchemaElement().addContent(definition);
            try {
                type = new RestrictionSimpleType(definition, builtInHeader);
            } catch (InvalidSchemaException e) {
                throw new IllegalStateException(e.getMessage());
            }
            builtInTypes.put(localName, type);
        }
        return type;
    }

    /**
     * @return the simple type of the text of a complex type with simple content, or null
     */
    public SimpleType getSimpleContentType(Element complexType) {
        return getSimpleContentType(complexType, 0);
    }

    private SimpleType getSimpleContentType(Element complexType, int depth) {
        Element simpleContent = complexType.getChild(SIMPLE_CONTENT, XSD);
        if (simpleContent == null || depth > MAX_DEPTH) {
            return null;
        }
        Element derivation = getDerivation(simpleContent);
        String base = derivation != null ? derivation.getAttributeValue(BASE) : null;
        if (base == null) {
            return getBuiltInType("string");
        }
        Element baseComplexType = lookup(complexTypes, base, derivation);
        if (baseComplexType != null) {
            return getSimpleContentType(baseComplexType, depth + 1);
        }
        return resolveSimpleType(base, derivation);
    }

    private static Element getDerivation(Element content) {
        Element derivation = content.getChild(EXTENSION, XSD);
        return derivation != null ? derivation : content.getChild(RESTRICTION, XSD);
    }

    /**
     * @return the attribute declarations of a complex type, those of its base types first
     */
    public List getAttributes(Element complexType) {
        List result = new ArrayList();
        collectAttributes(complexType, result, 0);
        return result;
    }

    private void collectAttributes(Element container, List result, int depth) {
        if (depth > MAX_DEPTH) {
            return;
        }
        for (Iterator i = container.getChildren().iterator(); i.hasNext();) {
            Element child = (Element) i.next();
            if (!XSD_NAMESPACE_URI.equals(child.getNamespaceURI())) {
                continue;
            }
            String kind = child.getName();
            if (kind.equals(ATTRIBUTE)) {
                if (!"prohibited".equals(child.getAttributeValue(USE))) {
                    result.add(child);
                }
            } else if (kind.equals(ATTRIBUTE_GROUP)) {
                String ref = child.getAttributeValue(REF);
                Element group = ref != null ? lookup(attributeGroups, ref, child) : child;
                if (group != null) {
                    collectAttributes(group, result, depth + 1);
                }
            } else if (kind.equals(COMPLEX_CONTENT) || kind.equals(SIMPLE_CONTENT)) {
                Element derivation = getDerivation(child);
                if (derivation != null) {
                    Element base = getBaseComplexType(derivation);
                    if (base != null && derivation.getName().equals(EXTENSION)) {
                        collectAttributes(base, result, depth + 1);
                    } else if (base != null) {
                        List inherited = new ArrayList();
                        collectAttributes(base, inherited, depth + 1);
                        for (Iterator j = inherited.iterator(); j.hasNext();) {
                            Element attribute = (Element) j.next();
                            if (!isRestated(attribute, derivation)) {
                                result.add(attribute);
                            }
                        }
                    }
                    collectAttributes(derivation, result, depth + 1);
                }
            }
        }
    }

    private boolean isRestated(Element attribute, Element derivation) {
        String name = resolveReference(attribute).getAttributeValue(NAME);
        for (Iterator i = derivation.getChildren(ATTRIBUTE, XSD).iterator(); i.hasNext();) {
            if (name != null && name.equals(resolveReference((Element) i.next()).getAttributeValue(NAME))) {
                return true;
            }
        }
        return false;
    }

    private Element getBaseComplexType(Element derivation) {
        String base = derivation.getAttributeValue(BASE);
        return base != null ? lookup(complexTypes, base, derivation) : null;
    }

    /**
     * @return the child element declarations of a complex type in document order, those of its
     * base types first
     */
    public List getParticles(Element complexType) {
        List result = new ArrayList();
        collectParticles(complexType, 1, 1, result, 0);
        return result;
    }

    private void collectParticles(Element container, int minOccurs, int maxOccurs, List result, int depth) {
        if (depth > MAX_DEPTH) {
            return;
        }
        boolean choice = container.getName().equals(CHOICE);
        for (Iterator i = container.getChildren().iterator(); i.hasNext();) {
            Element child = (Element) i.next();
            if (!XSD_NAMESPACE_URI.equals(child.getNamespaceURI())) {
                continue;
            }
            String kind = child.getName();
            int childMin = choice ? 0 : minOccurs * getOccurs(child, MIN_OCCURS);
            int childMax = maxOccurs == 1 ? getOccurs(child, MAX_OCCURS) : -1;
            if (kind.equals(ELEMENT)) {
                result.add(new Particle(resolveReference(child), childMin, childMax));
            } else if (kind.equals(SEQUENCE) || kind.equals(CHOICE) || kind.equals(ALL)) {
                collectParticles(child, childMin, childMax, result, depth + 1);
            } else if (kind.equals(GROUP)) {
                String ref = child.getAttributeValue(REF);
                Element group = ref != null ? lookup(groups, ref, child) : child;
                if (group != null) {
                    collectParticles(group, childMin, childMax, result, depth + 1);
                }
            } else if (kind.equals(COMPLEX_CONTENT)) {
                Element derivation = getDerivation(child);
                if (derivation != null) {
                    Element base = getBaseComplexType(derivation);
                    if (base != null && derivation.getName().equals(EXTENSION)) {
                        collectParticles(base, minOccurs, maxOccurs, result, depth + 1);
                    }
                    collectParticles(derivation, minOccurs, maxOccurs, result, depth + 1);
                }
            }
        }
    }

    private static int getOccurs(Element particle, String attribute) {
        String value = particle.getAttributeValue(attribute);
        if (value == null) {
            return 1;
        }
        if (value.equals(UNBOUNDED)) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * @return the value of a cpe attribute of a declaration, or null
     */
    public static String getCpeAttribute(Element declaration, String name) {
        return declaration != null ? declaration.getAttributeValue(name, CPE) : null;
    }

    /**
     * A child element declaration with the number of times it may occur (-1: unbounded).
     */
    public static class Particle {
        private final Element declaration;
        private final int minOccurs;
        private final int maxOccurs;

        Particle(Element declaration, int minOccurs, int maxOccurs) {
            this.declaration = declaration;
            this.minOccurs = minOccurs;
            this.maxOccurs = maxOccurs;
        }

        public Element getDeclaration() {
            return declaration;
        }

        public int getMinOccurs() {
            return minOccurs;
        }

        public int getMaxOccurs() {
            return maxOccurs;
        }

        public boolean isList() {
            return maxOccurs < 0 || maxOccurs > 1;
        }
    }
}
