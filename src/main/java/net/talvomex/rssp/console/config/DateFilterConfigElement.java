package net.talvomex.rssp.console.config;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.analysis.RelativeDateOccurrence;
import net.talvomex.rssp.entity.analysis.RelativeDatePeriod;

import org.jdom.Element;

/**
 * The elements representing date filters
 */
public class DateFilterConfigElement implements ConfigElement {

    private List<DateFilter> relativeDateFilters = new ArrayList<DateFilter>();

    private ObservanceColumn column;

    /**
     * Instantiates a new Date filter config element.
     *
     * @param column the column
     */
    public DateFilterConfigElement(ObservanceColumn column) {
        this.column = column;
    }

    /* (non-Javadoc)
      * @see ConfigElement#getKey()
      */
    public String getKey() {
        return "/iss/console/report/dateFilter";
    }

    /* (non-Javadoc)
      * @see ConfigElement#load(org.jdom.Element)
      */
    public ConfigElement load(Element element) {
        // Each call appends to the existing list, so loading twice duplicates entries.
        List parameters = element.getChildren("relativeDate");
		for (Object o : parameters) {
			Element paramElement = (Element) o;
			String name = paramElement.getAttributeValue("name");
			RelativeDateOccurrence occurrence = RelativeDateOccurrence
					.getValue(paramElement.getAttributeValue("occurrence"));
			// A missing or non-numeric measure throws NumberFormatException and stops the load.
			int measure = Integer.parseInt(paramElement.getAttributeValue("measure"));
			RelativeDatePeriod period = RelativeDatePeriod.getValue(paramElement.getAttributeValue("period"));
			relativeDateFilters.add(new DateFilter(name, column, occurrence, measure, period));
		}
        return this;
    }

    /**
     * Gets the list of date filters for this element
     *
     * @return List the relativedatefilters
     */
    public List<DateFilter> getRelativeDateFilters() {
        return relativeDateFilters;
    }

    /* (non-Javadoc)
      * @see ConfigElement#store()
      */
    public Element store() {
        throw new UnsupportedOperationException("Storing element " + getKey() + " is not allowed.");
    }
}
