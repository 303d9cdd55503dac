package net.talvomex.rssp.console.analysis.cpe;

/**
 * This class wraps the data elements appearing in the list model for FilteredTypeComponents.
 * It stores a startValue, an endValue and an operation.
 */
public class FilterListDataElement
extends AbstractFilterListDataElement
{

    /**
     * Values are stored as given, with no reformatting, unlike CvssFilterListDataElement.
     */
    public FilterListDataElement(String startValue, String endValue, String operation) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.operation = operation;
    }
    
    protected String getFormattedStartValue() {
        return startValue;
    }
    
    protected String getFormattedEndValue() {
        return endValue;
    }

    
}
