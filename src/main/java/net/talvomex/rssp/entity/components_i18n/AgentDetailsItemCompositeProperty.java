/*
 * Joins the values of an ordered list of child items into one string, in three forms: localized,
 * raw and formatted. Children come from the varargs constructor or from addItem, and their order
 * is the order in which their texts are joined. Equality and hash depend only on that list. The
 * child list is written to XML as compositeItems elements.
 */
package net.talvomex.rssp.entity.components_i18n;

import java.util.ArrayList;
import java.util.Collections;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import net.talvomex.rssp.console.TabContext;

/**
 * AgentDetailsItem that contains List of other AgentDetailsItems that are combined to get composite value.
 * This AgentDetailsItem can return getLocalizedValue or is used in MsgBuilderItem as parameter.
 */
@XmlRootElement(name = "AgentDetailsItemCompositeProperty")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(value = {AgentDetailsItemSimpleValue.class,
        AgentDetailsItemDateValue.class,
        AgentDetailsItemControlChannelProperty.class,
        AgentDetailsItemOptionFlagProperty.class,
        AgentDetailsItemMsgBuilder.class,
        AgentDetailsItemPropertyValue.class,
        MasterConsoleIdentifier.class,
        XpuStatus.class})
public class AgentDetailsItemCompositeProperty extends AgentDetailsItem {
    private static final long serialVersionUID = -3952097215877665484L;

    // Kept in insertion order and may hold duplicates; both constructors create the list, so
    // addItem works right after either one.
    @XmlElement(name = "compositeItems")
    private ArrayList<AgentDetailsItem> compositeItems;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentDetailsItemCompositeProperty that = (AgentDetailsItemCompositeProperty) o;

        // Lists compare element by element in order, so items [a, b] and [b, a] are not equal.
        if (compositeItems != null ? !compositeItems.equals(that.compositeItems) : that.compositeItems != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return compositeItems != null ? compositeItems.hashCode() : 0;
    }

    /**
     * Creates composite item and treats parameters
     * as localizable properties when method getLocalizedValue is called.
     *
     * @param compositeItems  properties that are being combined
     */
    public AgentDetailsItemCompositeProperty(AgentDetailsItem... compositeItems) {
        // The list is sized to the argument count; with no arguments it stays empty and every
        // value method returns "".
        this.compositeItems = new ArrayList<AgentDetailsItem>(compositeItems.length);
        Collections.addAll(this.compositeItems, compositeItems);
    }

    // The list is needed here too, so that addItem after the no-arg constructor has somewhere to
    // add.
    public AgentDetailsItemCompositeProperty() {
        compositeItems = new ArrayList<AgentDetailsItem>();
    }

    /**
     * Adds a new item to collection.
     * @param item item to be added
     */
    public void addItem(AgentDetailsItem item) {
        // The new item goes at the end, so its text is joined last.
        compositeItems.add(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalizedValue() {
        // Nothing is put between parts: children whose localized values are "ab" and "cd" give
        // "abcd".
        String localizedCompositeValue = "";
        for (AgentDetailsItem compositeItem : compositeItems) {
            localizedCompositeValue += compositeItem.getLocalizedValue();
        }
        return localizedCompositeValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalizedValue(TabContext context) {
        // The context is dropped, so children also use their context-free form; a date child then
        // uses the system default format even when the tab has its own format set.
        return getLocalizedValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // Raw values are joined with no separator, so the result cannot be split back into its
        // parts.
        String compositeValue = "";

        for(AgentDetailsItem compositeItem:compositeItems){
            compositeValue += compositeItem.getValue();
        }
        return compositeValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormattedValue() {
        String formattedCompositeValue = "";
        for (AgentDetailsItem compositeItem : compositeItems) {
            formattedCompositeValue += compositeItem.getFormattedValue();
        }
        return formattedCompositeValue;
    }
}
