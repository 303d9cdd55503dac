package net.talvomex.util;

import java.math.BigInteger;

/**
 * Description: This class just wraps the regular SingleIpComponent,
 * but includes a name.
 */
public class SingleIpComponentNamed extends net.talvomex.util.SingleIpComponent
{
  /**
   * The name plays no part in equals, compareTo or hashCode, which come from the address only.
   */
  protected String name;

  /**
   * Creates a new instance of SingleIpComponentNamed.
   *
   * @param ipNbr BigInteger representation of the IP
   * @param theName Name of the component
   */
  public SingleIpComponentNamed(BigInteger ipNbr, String theName)
  {
    super(ipNbr);
    this.name = theName;
  }

  /**
   * Get the name of the component.
   */
  public String getName()
  {
    return this.name;
  }

  /**
   * Set the name of the component.
   */
  public void setName(String theName)
  {
    this.name = theName;
  }
}
