package net.talvomex.cpe.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.schema.SchemaSet;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * An element of the policy with attributes, text and child elements as its schema declares them.
 * An optional element can be left out of the policy (see {@link #setEnabled(boolean)}).
 */
public class CompositePolicyElement extends PolicyElement {

    private final boolean optional;
    private final List attributes = new ArrayList();
    private final List contents = new ArrayList();
    private final List undeclaredAttributes = new ArrayList();
    private final List additionalNamespaces = new ArrayList();
    private TypeInstance text;
    private boolean enabled = true;

    CompositePolicyElement(Policy policy, PolicyElement parent, Element declaration, String name, Namespace namespace,
                           boolean optional) {
        super(policy, parent, declaration, name, namespace);
        this.optional = optional;
    }

    void addAttribute(TypeInstance attribute) {
        attributes.add(attribute);
    }

    void setText(TypeInstance textValue) {
        text = textValue;
    }

    /**
     * Adds a child: a TypeInstance for a child element of simple type, or a PolicyElement.
     */
    void addContent(Object child) {
        contents.add(child);
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Puts an optional element into the policy or leaves it out.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled || (!optional && !enabled)) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            validate(policy.getErrorTracker());
        } else {
            clearErrors(policy.getErrorTracker());
        }
        policy.fireStructureChanged(this, true);
    }

    public List getAttributes() {
        return attributes;
    }

    /**
     * @return the text value of an element with simple content, or null
     */
    public TypeInstance getText() {
        return text;
    }

    /**
     * @return the attributes, the text and the child elements of simple type, in this order
     */
    public List getTypeInstances() {
        List instances = new ArrayList(attributes);
        if (text != null) {
            instances.add(text);
        }
        for (Iterator i = contents.iterator(); i.hasNext();) {
            Object child = i.next();
            if (child instanceof TypeInstance) {
                instances.add(child);
            }
        }
        return instances;
    }

    public List getChildElements() {
        List children = new ArrayList();
        for (Iterator i = contents.iterator(); i.hasNext();) {
            Object child = i.next();
            if (child instanceof PolicyElement) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * @return the attribute with the given name, or null
     */
    public TypeInstance getAttribute(String attributeName) {
        for (Iterator i = attributes.iterator(); i.hasNext();) {
            TypeInstance attribute = (TypeInstance) i.next();
            if (attribute.getName().equals(attributeName)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Sets the values of this element from the child of the given element that has this element's
     * name.
     */
    public void setValuesFromParent(Element parentElement) {
        Element source = findChild(parentElement, getName());
        if (source != null) {
            setValuesFrom(source);
            validate(policy.getErrorTracker());
            policy.fireStructureChanged(this, false);
        }
    }

    static Element findChild(Element parentElement, String childName) {
        for (Iterator i = parentElement.getChildren().iterator(); i.hasNext();) {
            Element child = (Element) i.next();
            if (child.getName().equals(childName)) {
                return child;
            }
        }
        return null;
    }

    void setValuesFrom(Element source) {
        for (Iterator i = attributes.iterator(); i.hasNext();) {
            TypeInstance attribute = (TypeInstance) i.next();
            attribute.load(source.getAttributeValue(attribute.getName()));
        }
        if (text != null) {
            text.load(source.getChildren().isEmpty() || source.getTextTrim().length() > 0 ? source.getText() : null);
        }
        if (getParent() == null) {
            keepUndeclared(source);
        }
        for (Iterator i = contents.iterator(); i.hasNext();) {
            Object child = i.next();
            if (child instanceof TypeInstance) {
                TypeInstance value = (TypeInstance) child;
                Element valueElement = findChild(source, value.getName());
                value.load(valueElement != null ? valueElement.getText() : null);
            } else if (child instanceof ListPolicyElement) {
                ((ListPolicyElement) child).setValuesFrom(source);
            } else {
                CompositePolicyElement composite = (CompositePolicyElement) child;
                Element childSource = findChild(source, composite.getName());
                if (childSource != null) {
                    composite.setValuesFrom(childSource);
                }
                composite.enabled = childSource != null || !composite.optional;
            }
        }
    }

    /**
     * The root keeps the attributes and namespace declarations its schema does not declare, such
     * as schema-version.
     */
    private void keepUndeclared(Element source) {
        undeclaredAttributes.clear();
        for (Iterator i = source.getAttributes().iterator(); i.hasNext();) {
            Attribute attribute = (Attribute) i.next();
            if (attribute.getNamespace() != Namespace.NO_NAMESPACE || getAttribute(attribute.getName()) == null) {
                undeclaredAttributes.add(attribute.clone());
            }
        }
        additionalNamespaces.clear();
        additionalNamespaces.addAll(source.getAdditionalNamespaces());
    }

    /**
     * @return true if the element has the same value of the key attribute (or, without attributes,
     * the same text) as the given element
     */
    boolean matches(Element element, String keyAttribute) {
        if (keyAttribute != null) {
            TypeInstance key = getAttribute(keyAttribute);
            return key != null && String.valueOf(key.getValue()).equals(element.getAttributeValue(keyAttribute));
        }
        return text != null && String.valueOf(text.getValue()).equals(element.getText());
    }

    /**
     * @return the element as it is written into the policy
     */
    public Element getElement() {
        return toElement(Policy.XML);
    }

    void addContentTo(Element parentElement, int mode) {
        if (enabled) {
            parentElement.addContent(toElement(mode));
        }
    }

    Element toElement(int mode) {
        Element element = new Element(getName(), getNamespace());
        for (Iterator i = additionalNamespaces.iterator(); i.hasNext();) {
            element.addNamespaceDeclaration((Namespace) i.next());
        }
        for (Iterator i = undeclaredAttributes.iterator(); i.hasNext();) {
            element.setAttribute((Attribute) ((Attribute) i.next()).clone());
        }
        for (Iterator i = attributes.iterator(); i.hasNext();) {
            TypeInstance attribute = (TypeInstance) i.next();
            if (attribute.isPresent()) {
                element.setAttribute(attribute.getName(), valueOf(attribute, mode));
            }
        }
        if (mode == Policy.PRINTING) {
            element.setAttribute(CPE_LABEL, getLabel(), SchemaSet.CPE);
        }
        if (text != null && text.isPresent()) {
            element.setText(valueOf(text, mode));
        }
        for (Iterator i = contents.iterator(); i.hasNext();) {
            Object child = i.next();
            if (child instanceof TypeInstance) {
                TypeInstance value = (TypeInstance) child;
                if (value.isPresent()) {
                    Element valueElement = new Element(value.getName(), getNamespace());
                    valueElement.setText(valueOf(value, mode));
                    element.addContent(valueElement);
                }
            } else {
                ((PolicyElement) child).addContentTo(element, mode);
            }
        }
        return element;
    }

    private static String valueOf(TypeInstance instance, int mode) {
        return mode != Policy.XML && instance.isSecret() ? "" : String.valueOf(instance.getValue());
    }
}
