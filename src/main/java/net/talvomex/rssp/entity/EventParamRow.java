/*
 * One row of event parameter values, stored in the list it was given rather than a copy.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class EventParamRow 
implements Serializable
{
    private ArrayList values;

    public EventParamRow(ArrayList rowValues)
    {
        values = rowValues;
    }

    public String getField(int index)
    {
        // Casts to String, so a non-string added through addField throws ClassCastException here.
        return (String)values.get(index);
    }

    public ArrayList getFields()
    {
        return values;
    }

    public void addField(Object value)
    {
        values.add(value);
    }

    public String toString()
    {
        ArrayList fields = getFields();
        StringBuffer strbf = new StringBuffer();

        for (int i=0; i<fields.size(); i++)
        {
            // Produces text such as "[0] - a; [1] - b; ", with a trailing separator.
            strbf.append("["+ i +"] - " + fields.get(i) + "; ");
        }
        return strbf.toString();
    }
}
