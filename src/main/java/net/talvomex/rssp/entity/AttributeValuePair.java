package net.talvomex.rssp.entity;

import java.io.Serializable;

public class AttributeValuePair implements Serializable
{
    /**
     * -1 is the default, but the only constructor always replaces it with the supplied id.
     */
    private long eventId = -1L;

    /**
     * Package-private so classes in this package can set name and value directly, without the
     * setters.
     */
    String attributeName, attributeValue;

    /**
     * Construct a new instance of {@link AttributeValuePair}.
     * 
     */
    public AttributeValuePair(long pEventId)
    {
        eventId = pEventId;
    }

    /**
     * @return the attributeName
     */
    public String getAttributeName()
    {
        return attributeName;
    }

    /**
     * @return Returns the eventId.
     */
    public long getId()
    {
        return eventId;
    }

    /**
     * @return Returns the attributeValue.
     */
    public String getAttributeValue()
    {
        return attributeValue;
    }

    /**
     * @param pAttributeName the attributeName to set
     */
    public void setAttributeName(String pAttributeName)
    {
        attributeName = pAttributeName;
    }

    /**
     * @param pAttributeValue the attributeValue to set
     */
    public void setAttributeValue(String pAttributeValue)
    {
        attributeValue = pAttributeValue;
    }
}
