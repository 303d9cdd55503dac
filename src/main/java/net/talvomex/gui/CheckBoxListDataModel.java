/*
 * List model that remembers which of its elements are checked, in a HashMap that maps each checked
 * element to itself. Checks therefore go by equality: equal elements at two indices are checked
 * and unchecked together. The removal overrides drop an element's check when the element leaves
 * the list, and each change fires a contents-changed event so the list repaints.
 */
package net.talvomex.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CheckBoxListDataModel extends ListDataModel {
    Map selectedItems = new HashMap();

    public CheckBoxListDataModel() {
        super();
    }

    public CheckBoxListDataModel(List listData) {
        super(listData);
    }

    /**
     * Returns a new list in HashMap iteration order, not list order.
     */
    public List getSelected() {
        List items = new ArrayList(selectedItems.size());

        Set set = selectedItems.keySet();
        Iterator i = set.iterator();
        while (i.hasNext()) {
            items.add(i.next());
        }
        return items;
    }

    public void setSelected(int index, boolean select) {
        Object obj = get(index);

        if (select) {
            selectedItems.put(obj, obj);
        }
        else {
            selectedItems.remove(obj);
        }

        fireContentsChanged(this, index, index);
    }

    public boolean isSelected(int index) {
        Object obj = get(index);
        return selectedItems.containsKey(obj);
    }

    /**
     * Replaces the whole check set; the elements given here need not be in the list.
     */
    public void setSelected(List list) {
        selectedItems.clear();

        Iterator i = list.iterator();

        while (i.hasNext()) {
            Object obj = i.next();
            selectedItems.put(obj, obj);
        }

        fireContentsChanged(this, 0, this.size());
    }

    /**
     * Checks every list element that is absent from the argument; for example, data [a, b, c] with
     * argument [b] leaves a and c checked.
     */
    public void setReverseSelected(List list) {
        selectedItems.clear();
        Iterator i = data.iterator();
        while (i.hasNext()) {
            Object obj = i.next();
            if (!list.contains(obj)) selectedItems.put(obj, obj);
        }

        fireContentsChanged(this, 0, this.size());
    }

    public void clearSelections() {
        selectedItems.clear();
        fireContentsChanged(this, 0, size() - 1);
    }

    public void selectAll() {
        Iterator iterator = data.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            selectedItems.put(o, o);
        }
        fireContentsChanged(this, 0, size() - 1);
    }

    public boolean isEmptySelection() {
        return selectedItems.isEmpty();
    }

    /**
     * Removes the check entry before the element itself, so any equal element still in the list
     * becomes unchecked as well.
     */
    public boolean remove(Object o) {
        selectedItems.remove(o);
        return super.remove(o);
    }

    public boolean removeAll(Collection c) {
        selectedItems.keySet().removeAll(c);
        return super.removeAll(c);
    }

    public boolean retainAll(Collection c) {
        selectedItems.keySet().retainAll(c);
        return super.retainAll(c);
    }

    public Object remove(int index) {
        Object o = super.remove(index);
        selectedItems.remove(o);
        return o;

    }

}
