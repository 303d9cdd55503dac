/*
 * Orders tag names case-insensitively by their text, with underscores treated as hyphens.
 */
package net.talvomex.rssp.console.analysis.cpe;

import java.util.Comparator;

import net.talvomex.util.SortedStringListModel;

public class SortedTagNameListModel extends SortedStringListModel {

    /**
     * Returns the comparator instance
     *
     * @return A comparator object
     */
    public Comparator getComparator() {
        Comparator comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                String str1 = o1.toString();
                String str2 = o2.toString();

                // Example: "Disk_Free" and "disk-free" both become "disk-free" when case is
                // ignored, so compare returns 0 and their relative order is left to the sort.
                if (str1.indexOf('_') >= 0) {
                    str1 = str1.replace('_', '-');
                }
                if (str2.indexOf('_') >= 0) {
                    str2 = str2.replace('_', '-');
                }
                return str1.compareToIgnoreCase(str2);
            }

            public boolean equals(Object obj) {
                return false;
            }
        };
        return comparator;
    }
}
