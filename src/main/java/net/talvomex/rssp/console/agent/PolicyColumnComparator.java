/*
 * Orders policy column values by the text the policy renderer produces for each.
 */
package net.talvomex.rssp.console.agent;

import java.util.Comparator;

public class PolicyColumnComparator implements Comparator {

   private AgentPolicyRenderer renderer;

   public PolicyColumnComparator(AgentPolicyRenderer renderer) {
      this.renderer = renderer;
   }

   public int compare(Object a, Object b) {
      String valueA = renderer.toString(a);
      String valueB = renderer.toString(b);

      // String.compareTo is case-sensitive and orders by character code, so "Zeta" sorts before
      // "alpha".
      return valueA.compareTo(valueB);
   }

}
