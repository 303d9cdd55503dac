/*
 * Turns a checkResult element holding two parallel "unit" lists, integers in the first and dates
 * in the second, into a ValueTimeTrendHealthData series. Values are paired by position. read casts
 * the results to an Element and delegates to readDatapoints. A null return from readDatapoints
 * means a structural problem and makes read return a blank series instead. parseInteger and
 * parseDate are inherited from XMLHealthDataReader.
 */
package net.talvomex.rssp.server.health.readers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.talvomex.rssp.entity.health.data.ValueTimeHealthData;
import net.talvomex.rssp.entity.health.data.ValueTimeTrendHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

import org.jdom.Attribute;
import org.jdom.Element;

/** Format examples:
 *
 *  checkResult
 *      datapoints
 *          unit
 *              value(integer)
 *              ...
 *          unit
 *              value(@unit='hour' or 'day', date)
 *              ...
 */

public class IntDateDatapointsXMLHealthDataReader extends XMLHealthDataReader
{
    /**
     * Reads health data from a results object of a particular type and returns it.
     */
    public ValueTimeTrendHealthData read(Object results, HealthDocumentAttachment attachment)
    {
        Element checkResultElement = (Element) results;

        if (checkResultElement != null) {
            List<ValueTimeHealthData> values = readDatapoints(checkResultElement);
            if (values == null) {
                return constructBlank(null);
            } else {
                return new ValueTimeTrendHealthData(values);
            }
        } else {
            return constructBlank(null);
        }

    }

    /**
     * Constructs a blank HealthData object, optionally setting the error message argument to
     * the contained HealthData.  If the reader is unsure of what to return, or if it has failed
     * to read the data correctly, this method may be called.
     */
    public ValueTimeTrendHealthData constructBlank(String errorMessage)
    {
        ValueTimeTrendHealthData data = new ValueTimeTrendHealthData();
        data.setErrorMessage(errorMessage);
        return data;
    }



    private List<ValueTimeHealthData> readDatapoints(Element checkResultElement) {
        Element dpsElement = checkResultElement.getChild("datapoints", checkResultElement.getNamespace());

        if (dpsElement == null) {
            logError("Missing datapoints element in checkResult element");
            return null;
        }
        List<ValueTimeHealthData> values = new ArrayList<ValueTimeHealthData>();

        List<Element> unitElements = dpsElement.getChildren("unit", dpsElement.getNamespace());
        // Exactly two unit children are required, so both one and three are rejected.
        if (unitElements.size() != 2) {
            logError("Missing unit(s) element in datapoints element");
            return null;
        }


        List<Element> intValueElements = unitElements.get(0).getChildren("value", dpsElement.getNamespace());
        List<Element> dateValueElements = unitElements.get(1).getChildren("value", dpsElement.getNamespace());

        // The lists must be non-empty and equal in length. For example, three integers and two
        // dates reject the whole check rather than truncating to two pairs.
        if (intValueElements.size() != dateValueElements.size() || intValueElements.size() == 0) {
            logError("Mismatch between value element counts");
            return null;
        }

        for (int i=0;i<intValueElements.size();i++) {
            String intString = intValueElements.get(i).getValue().trim();
            String dateString = dateValueElements.get(i).getValue().trim();
            // The unit defaults to hour when the date element has no unit attribute.
            String type = new String("hour");

            Attribute unitAttribute = dateValueElements.get(i).getAttribute("unit");
            if (unitAttribute != null) {
                type = unitAttribute.getValue().trim();
            }

            try {
                int value = parseInteger(intString);
                Date date = parseDate(dateString);
                // "day" in any letter case maps to "D"; every other unit, including unrecognised
                // text, maps to "H".
                values.add(new ValueTimeHealthData(value, date, type.equalsIgnoreCase("day") ? "D" : "H" ));
            } catch (NumberFormatException caught) {
                logError("Invalid data in value element of check (Integer: " + intString + ", Date: " + dateString + ") [" + caught.toString() + "]");
            }
        }


        // Even an empty list is returned non-null here, so read still builds a series from it
        // rather than a blank value.
        return values;
    }
}
