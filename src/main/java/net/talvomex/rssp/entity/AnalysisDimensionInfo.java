package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;

import net.talvomex.rssp.utils.GMTTimestamp;
import net.talvomex.util.IpConversion;

/**
 * Use to keep track of manipulation of relational analysis dimensions.
 */
public class AnalysisDimensionInfo implements Serializable, Cloneable, Comparable
{
  /** Identifies unique class version for serialization. */
  static final long serialVersionUID = 5276117200429887456L;

  private int id;
  private Object value;
  
  /** Override to eliminate CloneNotSupportedException. */
  @Override
  public AnalysisDimensionInfo clone()
  {
    try
    {
      return (AnalysisDimensionInfo) super.clone();
    }
    catch (CloneNotSupportedException cnsE)
    {
      /* Will never happen */
    }
    // Reached only if cloning is refused, which Cloneable rules out.
    return null;
  }

  public AnalysisDimensionInfo(int id, Object value)
  {
    this.id = id;
    this.value = value;
  }

  public AnalysisDimensionInfo(Object value)
  {
    // An id of -1 means no id, and equals() relies on that marker.
    this(-1, value);
  }

   public AnalysisDimensionInfo(int id)
   {
     this(id, null);
   }

  public int getId()
  {
    return id;
  }

  public Object getValue()
  {
    return value;
  }

  /**
   * This method gets the string representation of the AnalysisDimensionInfo value.
   */
  @Override
  public String toString()
  {
    try
    {
      if (value == null)
      {
        return null;
      }
      else if (value instanceof GMTTimestamp)
      {
        return ((GMTTimestamp) value).getUniversalDBFormatString();
      }
      else if (value instanceof InetAddress)
      {
        return ((InetAddress) value).getHostAddress();
      }
      else if (value instanceof BigDecimal)
      {
        // A BigDecimal value is treated as a numeric IP address. InetAddress.toString() puts "/"
        // before the address, unlike the InetAddress branch above.
        return IpConversion.toInetAddress((BigDecimal) value).toString();
      }
      else
      {
        // Other values are trimmed, so padded database strings compare equal.
        return value.toString().trim();
      }

    }
    catch (UnknownHostException uhe)
    {
      return null;//The BigDecimal value could not be converted to an InetAddress.
    }
  }
  /**
   * escapeInvalidChar adds a single quote ahead of every occurrence of a single
   * quote in the string. This is done because a single quote is interpreted
   * as the end of the string in SQL.
   *
   * @param string of input text
   * @return String text corrected for single quotes
   */
  private String escapeInvalidChar(String string)
  {
    if (string == null)
    {
      return null;
    }
    char single_quote = 0x0027;
    int length = string.length();
    StringBuffer retStringBuffer = new StringBuffer(length);
    char c;
    for (int i=0; i< length; i++)
    {
      c = string.charAt(i);
      retStringBuffer.append(c);
      // Each quote is doubled, e.g. O'Neil becomes O''Neil.
      if (c == single_quote)
      {
        retStringBuffer.append(single_quote);
      }
    }

    return retStringBuffer.toString();
  }
    /**
     * This method returns either a string representation (using toString)
     * of a AnalysisDimensionInfo value or its id depending on the value of the
     * isDimensionIdSelected flag.  If the isDimensionIdSelected flag passed
     * in is true then the AnalysisDimensionInfo id element is returned, else
     * the string representation (calling toString()) of the AnalysisDimensionInfo
     * value is returned with single quotes escaped.
     *
     * @param isDimensionIdSelected a flag indicating to use the dimension id (if true).
     * @return the id or the escaped string value.
     */
    public String get(boolean isDimensionIdSelected)
    {
      if (isDimensionIdSelected)
      {
          return Integer.toString(getId());
      }
      else
      {
          return escapeInvalidChar(toString());
      }
    }

    /**
     * If both objects have an id and a value, both are compared, the values by their string forms.
     * If both values are null, the ids are compared.  If a value is present but an id is missing,
     * the string forms of the values are compared ignoring case.
     */
    @Override
    public boolean equals(Object obj)
    {
      // Let's make sure we're dealing with a compatible type
      if(!(obj instanceof AnalysisDimensionInfo)) return false;
      AnalysisDimensionInfo adi = (AnalysisDimensionInfo) obj;
        // An adi may have id set but no value (adi.getValue() == null), or
        // value set but no id (adi.getId() == -1).
        if (adi.getValue() == null && value == null)
        {
            return adi.getId() == id;
        }

        // If we have valid values for both elements (id's & values)in the AnalysisDimensionInfo's passed in, we compare them both
         else if (((adi.getId() != -1 && id != -1) && (adi.getValue() != null && value != null)))
        {
            // An id of -1 falls through to the case-insensitive value comparison below. That means
            // hashCode, which uses both id and value, can differ for objects that are equal.
            return adi.getId() == id && adi.getValue().toString().equals(value.toString());
        }
        // if only the value element exists in the AnalysisDimensionInfo, we compare it alone.
        else if (adi.getValue() != null && value != null)
        {
            return adi.getValue().toString().equalsIgnoreCase(value.toString());
        }
        // for all other cases we return false
        else return false;
    }

  @Override
  public int hashCode()
  {
    int result;
    result = id;
    result = 31 * result + (value != null ? value.hashCode() : 0);
    return result;
  }

  /**
   * This method is to make this object comparable.  This is done
   * to support the inserting of the elements in a TreeSet and sorting them.
   *
   * @param o Object
   * @return int
   */
  public int compareTo(Object o)
  {
    // return -1 if o is null
    if (o == null)
    {
      return -1;
    }
    // return 0 if compare to object is this
    else if (o == this)
    {
      return 0;
    }
    // else, compare with value only if AnalysisDimensionInfo value element is not null
    else if(value != null && ((AnalysisDimensionInfo)o).getValue() != null)
    {
      return value.toString().compareTo(((AnalysisDimensionInfo)o).getValue().toString());
    }
    // if the value is null just compare the ids (merely for completeness)
    else
    {
      // The difference of ids is returned; this could overflow for extreme ids. A
      // non-AnalysisDimensionInfo argument throws ClassCastException.
      return id - ((AnalysisDimensionInfo)o).getId();
    }
  }
}
