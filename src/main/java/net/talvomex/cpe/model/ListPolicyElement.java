package net.talvomex.cpe.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.schema.SchemaSet;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * The repeated child elements of one declaration within a parent element. The items are
 * identified by the attribute named by cpe:key, or else by the first attribute their type declares.
 */
public class ListPolicyElement extends PolicyElement {

    private final PolicyBuilder builder;
    private final int minOccurs;
    private final int maxOccurs;
    private final List items = new ArrayList();

    ListPolicyElement(Policy policy, PolicyElement parent, Element declaration, String name, Namespace namespace,
                      PolicyBuilder builder, int minOccurs, int maxOccurs) {
        super(policy, parent, declaration, name, namespace);
        this.builder = builder;
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
    }

    /**
     * @return the name of the element that holds the items
     */
    public String getParentName() {
        return getParent().getName();
    }

    /**
     * @return the type definition of the items (an xs:complexType, or an xs:simpleType element)
     */
    public Element getComplexTypeElement() {
        return builder.getItemTypeDefinition(getDeclaration());
    }

    public int getMinOccurs() {
        return minOccurs;
    }

    /**
     * @return the most items the list may hold, -1 if there is no limit
     */
    public int getMaxOccurs() {
        return maxOccurs;
    }

    public List getItems() {
        return Collections.unmodifiableList(items);
    }

    public List getChildElements() {
        return getItems();
    }

    public List getTypeInstances() {
        return Collections.EMPTY_LIST;
    }

    public String getKeyAttribute() {
        String key = SchemaSet.getCpeAttribute(getDeclaration(), CPE_KEY);
        return key != null ? key : builder.getFirstAttributeName(getDeclaration());
    }

    /**
     * @return the import type of the list (cpe:importType), or null
     */
    public String getImportType() {
        return SchemaSet.getCpeAttribute(getDeclaration(), CPE_IMPORT_TYPE);
    }

    /**
     * @return a new item with default values, not yet in the list
     */
    public CompositePolicyElement createItem() {
        return builder.buildItem(policy, this);
    }

    public void addItem(CompositePolicyElement item) {
        items.add(item);
        item.validate(policy.getErrorTracker());
        policy.fireStructureChanged(this, true);
    }

    /**
     * Adds an item whose key (or, for items of simple type, its text) is the given value.
     */
    public CompositePolicyElement addItem(String keyValue) {
        Element itemElement = new Element(getName(), getNamespace());
        String key = getKeyAttribute();
        if (key != null) {
            itemElement.setAttribute(key, keyValue);
        } else {
            itemElement.setText(keyValue);
        }
        CompositePolicyElement item = createItem();
        item.setValuesFrom(itemElement);
        addItem(item);
        return item;
    }

    public void removeItem(PolicyElement item) {
        if (items.remove(item)) {
            item.clearErrors(policy.getErrorTracker());
            policy.fireStructureChanged(this, true);
        }
    }

    /**
     * Adds an item for each child of the given element that has the item name.
     */
    public void addValuesFromParent(Element parentElement) {
        for (Iterator i = parentElement.getChildren().iterator(); i.hasNext();) {
            Element child = (Element) i.next();
            if (child.getName().equals(getName())) {
                CompositePolicyElement item = createItem();
                item.setValuesFrom(child);
                item.validate(policy.getErrorTracker());
                items.add(item);
            }
        }
    }

    /**
     * Removes the items that match a child of the given element.
     */
    public void removeMatchingCompositePolicyElementFromParent(Element parentElement) {
        for (Iterator i = parentElement.getChildren().iterator(); i.hasNext();) {
            CompositePolicyElement item = getMatchingCompositePolicyElement((Element) i.next());
            if (item != null) {
                items.remove(item);
                item.clearErrors(policy.getErrorTracker());
            }
        }
    }

    /**
     * @return the item with the same key as the given item element, or null
     */
    public CompositePolicyElement getMatchingCompositePolicyElement(Element itemElement) {
        String key = getKeyAttribute();
        for (Iterator i = items.iterator(); i.hasNext();) {
            CompositePolicyElement item = (CompositePolicyElement) i.next();
            if (item.matches(itemElement, key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Tells the views that the items have changed.
     */
    public void fireItemChanged() {
        policy.fireStructureChanged(this, false);
    }

    void setValuesFrom(Element source) {
        items.clear();
        addValuesFromParent(source);
    }

    void clearItems() {
        for (Iterator i = items.iterator(); i.hasNext();) {
            ((PolicyElement) i.next()).clearErrors(policy.getErrorTracker());
        }
        items.clear();
    }

    void addContentTo(Element parentElement, int mode) {
        for (Iterator i = items.iterator(); i.hasNext();) {
            ((PolicyElement) i.next()).addContentTo(parentElement, mode);
        }
    }
}
