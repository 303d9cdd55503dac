package net.talvomex.rssp.console.analysis.cpe;

import java.util.Enumeration;

import javax.swing.JTextField;

import net.talvomex.cpe.model.TypeInstance;

/**
 * Title:        RSSP
 * Description:  <p>The UI component for a string type that uses text fields.</p>
 */

public class StringTypeComponent extends AbstractFilterListTypeComponent {

    /**
     * String constructor
     *
     * @param relatedInstance The type instance that this component represents
     */
    public StringTypeComponent(TypeInstance relatedInstance) {
        super(relatedInstance);
    }

    /**
     * Creates both the start and end fields
     */
    protected void createTextFields() {
        // Both fields are 10 columns wide. The end field holds the second bound and may stay
        // empty.
        startField = new JTextField(10);
        endField = new JTextField(10);
    }

    /**
     * Determine if the current filter is valid
     *
     * @return True if the filter is valid
     */

    protected boolean isFilterValid() {
        // Every start/end pair is accepted, including empty text.
        return true;
    }

    /**
     * Gets the value associated with this component
     *
     * @return The filters joined with "~!", or an empty string if there are none
     */
    public Object getValue() {
        // Each entry is "op~!start" or "op~!start~!end", and entries are joined by "~!". For
        // example, LIKE a and BETWEEN 1..5 give "LIKE~!a~!BETWEEN~!1~!5". Because the separator is
        // the same at both levels, a reader can only split them by knowing which operators take
        // two values.
        StringBuffer returnVal = new StringBuffer();
        if (!listModel.isEmpty()) {
            Enumeration enumeration = listModel.elements();
            while (enumeration.hasMoreElements()) {
                if (returnVal.length() > 0) {
                    returnVal.append("~!");
                }
                FilterListDataElement element = (FilterListDataElement) enumeration.nextElement();
                returnVal.append(element.getOperation()).append("~!");
                returnVal.append(element.getStartValue());
                // Only the range operator writes an end value, even an empty one, so the number of
                // fields always follows the operator.
                if ("BETWEEN".equals(element.getOperation())) {
                    returnVal.append("~!").append(element.getEndValue());
                }
            }
        }
        return returnVal.toString();
    }

    protected String[] getOperations() {

        // The order of this array is the order the operators are offered in.
        return new String[]{"LIKE", "BETWEEN", "IN" ,  ">", ">=", "<", "NOT IN"};
    }

}
