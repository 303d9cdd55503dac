package net.talvomex.rssp.console;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * ListCellRenderer which uses the I18n content of value.toString() 
 */
public class I18nListCellRenderer extends DefaultListCellRenderer implements Comparator {
    
	/**
	 * Overrides the supplier label in default renderer to pull i18n value for label
	 */
	public Component getListCellRendererComponent(JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {

		
       // value.toString() is used as the bundle key; a null value throws NullPointerException.
       // Keys not in the bundle are shown unchanged.
       return super.getListCellRendererComponent(list, 
									   I18n.getInstance().getI18n(value.toString()),
									   index, isSelected, cellHasFocus);
       
	}

    /**
     * Compares object1 to object2 using their i18n values.  
     * 
     * @param object1 - a default object
     * @param object2 - another default object
     * @return a negative integer, zero, or a positive integer as object1 is less 
     *         than, equal to, or greater than object2
     */
	public int compare( Object object1, Object object2) {
		
        // Sorting follows the displayed localized text, case-insensitively, not the raw keys, so
        // the order changes with the locale.
        String object1I18n = I18n.getInstance().getI18n(object1.toString());
        String object2I18n = I18n.getInstance().getI18n(object2.toString());

        return object1I18n.compareToIgnoreCase(object2I18n);
	}
	
}
