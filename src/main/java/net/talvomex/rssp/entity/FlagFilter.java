package net.talvomex.rssp.entity;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * Adds a boolean flag array to an ordinary single-column filter; equals, hashCode and clone ignore
 * the flags.
 */
public class FlagFilter extends Filter {

  boolean[] flags;

  /**
   * Constructor.
   */
  public FlagFilter(ObservanceColumn column) {
    super(column);
  }

  /**
   * Sets the list of boolean values this filter can hold.  Typically the boolean
   * values are generated in conjunction with the flag values associated with
   * each column.
   */
  public void setFlags(boolean[] newFlags) {
    // The array is stored, not copied; a clone shares it with the original.
    flags = newFlags;
  }

  /**
   * Returns the list of boolean values this filter can hold.
   */
  public boolean[] getFlags() {
    return flags;
  }
}
