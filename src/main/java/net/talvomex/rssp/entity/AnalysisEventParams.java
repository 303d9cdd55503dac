/*
 * Wraps one analysis event attribute row given as a string array: index 0 is the name, 1 the value
 * and 2 a binary marker, and getFields returns that same array.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public class AnalysisEventParams implements Serializable
{
  private String attributeName;
  private String attributeValue;
  private String attributeIsBinary;
  private String[] fieldValues;

  /**
   * The array must have at least three elements.
   */
  public AnalysisEventParams(String[] attributeValuePair)
  {
    attributeName=attributeValuePair[0];
    attributeValue=attributeValuePair[1];
    attributeIsBinary=attributeValuePair[2];
    fieldValues=attributeValuePair;
  }

  public String[] getFields()
  {
    return this.fieldValues;
  }

  public String getAttributeName()
  {
    return this.attributeName;
  }

  public String getAttributeValue()
  {
    return this.attributeValue;
  }

  public boolean getAttributeIsBinary()
  {
    // Any marker other than "0", such as "1", counts as binary, and a null marker throws.
    return !this.attributeIsBinary.equals("0");
  }
}
