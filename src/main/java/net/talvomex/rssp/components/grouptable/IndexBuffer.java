/*
 * Groups int indices under identifier keys: add appends an index to the key's list, creating the
 * list on first use, and the map keeps keys in first-insertion order. get returns null for a key
 * never added.
 */
package net.talvomex.rssp.components.grouptable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class IndexBuffer {

   protected LinkedHashMap<Object, ArrayList<Integer>> hashtable;

   public IndexBuffer() {
      hashtable = new LinkedHashMap<Object, ArrayList<Integer>>();
   }

   public void clear() {
      hashtable.clear();
   }

   public void add(Object identifer, int index) {
      ArrayList<Integer> values = hashtable.get(identifer);
      if (values == null) {
         values = new ArrayList<Integer>();
         values.add(index);
         hashtable.put(identifer, values);
      } else {
         values.add(index);
      }
   }

   public ArrayList<Integer> get(Object identifer) {
      return hashtable.get(identifer);
   }
}
