package net.talvomex.rssp.console.analysis.filters;

import java.util.Objects;

/**
 * AbstractFilterListDataElement is the base class used by the custom list data model for the Filter Manager when
 * a filter factory handles elements representing an attribute filter criteria, such as a date range.
 * The list displays a toString() representation of the data using formattable methods of subclasses.
 */
public abstract class AbstractFilterListDataElement
{
    /**
     * The starting value
     */
    protected String startValue;
    /**
     * The end value
     */
    protected String endValue;
    /**
     * The operation to be used on the values
     */
    protected String operation;

    public String getStartValue() {
        return startValue;
    }

    public String getEndValue() {
        return endValue;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String newOperation) {
        operation = newOperation;
    }

    /**
     * Required constructor
     *
     * @param startValue The start value
     * @param endValue   The end value
     * @param operation  The operation
     */
    protected AbstractFilterListDataElement(String startValue, String endValue, String operation) {
        // Existence tests carry no operands, so both values are forced to empty strings, whatever
        // was passed.
        boolean haveEmptyFields = operation.equals("IS NULL") || operation.equals("NOT NULL");
        this.startValue = haveEmptyFields ? "" : startValue;
        this.endValue = haveEmptyFields ? "" : endValue;
        this.operation = operation;
    }

    /**
     * Gets the formatted start value.
     */
    protected abstract String getFormattedStartValue();

    /**
     * Gets the formatted end value.
     */
    protected abstract String getFormattedEndValue();

    /**
     * Returns a user-friendly representation of the data.
     *
     * @return A user-friendly representation of the data.
     */
    @Override
    public String toString() {
        if (operation.equals("BETWEEN")) {
            // Display form uses spaced " - ", e.g. "1 - 5"; toFilterString uses "1-5" so the input
            // parser reads it back.
            return getFormattedStartValue() + " - " + getFormattedEndValue();
        } else if (operation.equals("NOT BETWEEN")) {
            return "NOT " + getFormattedStartValue() + " - " + getFormattedEndValue();
        }
        else if (operation.equals("IN")) {
            // IN is shown as "= value", but toFilterString writes the bare value, because bare
            // text parses as IN.
            return "= " + getFormattedStartValue();
        } else if (operation.equals(">")) {
            return "> " + getFormattedStartValue();
        } else if (operation.equals(">=")) {
            return ">= " + getFormattedStartValue();
        } else if (operation.equals("<=")) {
            return "<= " + getFormattedStartValue();
        } else if (operation.equals("<")) {
            return "< " + getFormattedStartValue();
        } else if (operation.equals("NOT IN")) {
            return "!= " + getFormattedStartValue();
        } // operations for existence
        else if (operation.equals("IS NULL")) {
            return "IS_BLANK";
        } else if (operation.equals("NOT NULL")) {
            return "NOT_BLANK";
        } else if (operation.equals("NOT LIKE")) {
            return "NOT " + getFormattedStartValue();
        } else {
            // Operations not listed, LIKE among them, show just the start value.
            return getFormattedStartValue();
        }
    }

    /**
     * Returns a string representation of the data suitable for the original input text field.
     *
     * @return A raw String representation of the data.
     */
    public String toFilterString() {
        if (operation.equals("BETWEEN")) {
            return getFormattedStartValue() + "-" + getFormattedEndValue();
        } else if (operation.equals("NOT BETWEEN")) {
            return "NOT " + getFormattedStartValue() + "-" + getFormattedEndValue();
        }
        else if (operation.equals("IN")) {
            return getFormattedStartValue();
        } else if (operation.equals(">")) {
            return "> " + getFormattedStartValue();
        } else if (operation.equals(">=")) {
            return ">= " + getFormattedStartValue();
        } else if (operation.equals("<=")) {
            return "<= " + getFormattedStartValue();
        } else if (operation.equals("<")) {
            return "< " + getFormattedStartValue();
        } else if (operation.equals("NOT IN") || operation.equals("NOT LIKE")) {
            // Both negated forms share a "NOT " prefix, so the operator is told apart only when
            // the text is parsed again.
            return "NOT " + getFormattedStartValue();
        } else if (operation.equals("LIKE")) {
            return getFormattedStartValue();
        } // operations for existence
        else if (operation.equals("IS NULL")) {
            return "IS_BLANK";
        } else if (operation.equals("NOT NULL")) {
            return "NOT_BLANK";
        } else {
            return getFormattedStartValue();
        }
    }

    /**
     * Returns true if the start value, end value and operation of both elements are equal.
     */
    @Override
    public boolean equals(Object element) {
        // Other types and null give false, values are compared null-safely, and hashCode uses the
        // same fields.
        if (!(element instanceof AbstractFilterListDataElement)) {
            return false;
        }
        return Objects.equals(startValue, ((AbstractFilterListDataElement) element).startValue) && Objects.equals(endValue, ((AbstractFilterListDataElement) element).endValue) &&
                Objects.equals(operation, ((AbstractFilterListDataElement) element).operation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startValue, endValue, operation);
    }

    /**
     * Returns a new instance of a concrete element implementation.
     *
     * @param startValue    The start value of a numeric value. The operation will subset this member
     * @param endValue      The end value of a numeric value. The operation will subset this member
     * @param operation     The type of operation for the element
     * @param columnName    The name of the attribute column
     * @return An abstract element subclass
     */
    public static AbstractFilterListDataElement create(String startValue, String endValue, String operation, String columnName) {
        // Column names containing "CVSS" get the CVSS element type; the check is case-sensitive.
        if (columnName.contains("CVSS")) {
            return new CvssFilterListDataElement(startValue, endValue, operation);
        } else {
            return new FilterListDataElement(startValue, endValue, operation);
        }
    }

    /**
     * Returns a new instance of a concrete element implementation.
     */
    public static AbstractFilterListDataElement create(String startValue, String endValue, String operation, String columnName, boolean isInput) {
        if (columnName.contains("CVSS")) {
            return new CvssFilterListDataElement(startValue, endValue, operation, isInput);
        } else {
            // isInput only affects CVSS elements and is ignored here.
            return new FilterListDataElement(startValue, endValue, operation);
        }
    }
}
