/*
 * Orders Sensor objects by name for code that uses a raw Comparator, and throws
 * IllegalArgumentException if either argument is not a Sensor.
 */
package net.talvomex.rssp.console.agent;

import java.util.Comparator;

import net.talvomex.rssp.entity.Sensor;

public class AgentTypeComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    if(o1 instanceof Sensor && o2 instanceof Sensor) {
      return compare((Sensor) o1, (Sensor) o2);
    }
    else {
      throw new IllegalArgumentException(o1.getClass().getName() + "::" + o2.getClass().getName());
    }
  }
  
  
  public int compare(Sensor o1, Sensor o2) {
    // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
    return o1.getName().compareTo(o2.getName());
  }

}
