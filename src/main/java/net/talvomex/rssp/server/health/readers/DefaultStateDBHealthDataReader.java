package net.talvomex.rssp.server.health.readers;

import java.util.List;

import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.health.data.StateHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

import org.jdom.Element;

/**
 * Reports on or off from an integer state code in the first row. The codes default to 7 for on and
 * 21 for off.
 */
public class DefaultStateDBHealthDataReader extends HealthDataReader
{
    private int onState;
    private int offState;


    public DefaultStateDBHealthDataReader()
    {
        /* Set the defaults */
        onState = 7;
        offState = 21;
    }


    /**
     * Reads health data from a results object of a particular type and returns it.
     */
    public StateHealthData read(Object results, HealthDocumentAttachment attachment)
    {
        List<HealthDBResult> healthDBResults = (List<HealthDBResult>) results;
        if (healthDBResults != null && healthDBResults.size() > 0) {
            int currentState = healthDBResults.get(0).getInt1();
            // Only a match with onState counts as on. Any other code, including one equal to
            // neither onState nor offState, is read as off.
            return new StateHealthData(currentState == onState);
        }

        return constructBlank(null);
    }

    /**
     * Constructs a blank HealthData object, optionally setting the error message argument to
     * the contained HealthData.  If the reader is unsure of what to return, or if it has failed
     * to read the data correctly, this method may be called.
     */
    public StateHealthData constructBlank(String errorMessage)
    {
        StateHealthData data = new StateHealthData();
        data.setErrorMessage(errorMessage);
        return data;
    }

    protected void setOnState(int onState) {
        this.onState = onState;
    }

    protected void setOffState(int offState) {
        this.offState = offState;
    }


    /**
     * Initializes any data required for this reader from the query element provided.
     */
    public void setArguments(Element element)
    {
        if (element == null)
            return;

        // Children are looked up in the query element's own namespace.
        String s = element.getChildText("onState", element.getNamespace());
        if (s != null) {
            try {
                setOnState(Integer.parseInt(s));
            } catch (NumberFormatException exc) {
                // Already set w/ the default
            }
        }
        s = element.getChildText("offState", element.getNamespace());
        if (s != null) {
            try {
                setOffState(Integer.parseInt(s));
            } catch (NumberFormatException exc) {
                // Already set w/ the default
            }
        }
    }

}
