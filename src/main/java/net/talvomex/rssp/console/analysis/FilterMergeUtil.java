/*
 * Static helpers that combine two filter collections entry by entry, plus a merge of flag arrays.
 * merge lets non-empty new filters replace current ones, while mergeKeepOld lets non-empty current
 * filters win. Either may first drop the EXCLUSION_FIELDS entries from the current side. If one
 * collection is null the other is returned unchanged, and two nulls give null.
 */
package net.talvomex.rssp.console.analysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;

public class FilterMergeUtil {
    /**
     * Example: current {Time: t1}, new {Time: t2}. A non-empty t2 causes t1 to be removed, so t2
     * survives. An empty t2 leaves t1 in place, and the final putAll writes t1 over t2.
     */
    public static FilterCollection merge(FilterCollection currentFilters, FilterCollection newFilters, boolean excludeOn) {
        if (currentFilters==null&&newFilters!=null)
            return newFilters;

        if (currentFilters!=null&&newFilters==null)
            return currentFilters;
        
        if (currentFilters==null&&newFilters==null)
            return null;

        HashMap currentFiltersMap = new HashMap();
        HashMap newFiltersMap = new HashMap();
        
        currentFiltersMap.putAll(currentFilters.asMap());
        newFiltersMap.putAll(newFilters.asMap());

        Iterator i = newFiltersMap.keySet().iterator();

        if(excludeOn)
            for (int j=0;j<EXCLUSION_FIELDS.size();j++) {
                currentFiltersMap.remove(EXCLUSION_FIELDS.get(j));
            }

        while(i.hasNext()) {
            Object key = i.next();
            Filter testFilter = (Filter) currentFiltersMap.get(key);

            if(testFilter != null&&!((Filter) newFiltersMap.get(key)).isEmpty())
                currentFiltersMap.remove(testFilter.getName());
        }

        newFiltersMap.putAll(currentFiltersMap);

        return  new FilterCollection(toArray(newFiltersMap));
    }

    /**
     * Order follows HashMap iteration, so the resulting collection has no set filter order.
     */
    private static Filter[] toArray(Map filterMap) {
        Filter[] retFilters = new Filter[filterMap.size()];
        Iterator i = filterMap.keySet().iterator();
        int j=0;

        while (i.hasNext()) {
            retFilters[j++] = (Filter) filterMap.get(i.next());
        }

        return retFilters;
    }

    /**
     * A new filter is dropped, by its name, where the current map holds a non-empty filter under
     * the same key; otherwise it overwrites the current entry at putAll. Exclusion fields are
     * always removed from the current side first.
     */
    public static FilterCollection mergeKeepOld(FilterCollection currentFilters, FilterCollection newFilters) {
        if (currentFilters==null&&newFilters!=null)
            return newFilters;

        if (currentFilters!=null&&newFilters==null)
            return currentFilters;

        if (currentFilters==null&&newFilters==null)
            return null;

        HashMap currentFiltersMap = new HashMap();
        HashMap newFiltersMap = new HashMap();

        ArrayList filtersToRemove = new ArrayList();

        currentFiltersMap.putAll(currentFilters.asMap());
        newFiltersMap.putAll(newFilters.asMap());

        for (int j=0;j<EXCLUSION_FIELDS.size();j++) {
            currentFiltersMap.remove(EXCLUSION_FIELDS.get(j));
        }

        Iterator i = newFiltersMap.keySet().iterator();

        while(i.hasNext()) {
            Object key = i.next();
            Filter testFilter = (Filter) newFiltersMap.get(key);

            if(testFilter != null&&(currentFiltersMap.get(key)!=null&&!((Filter) currentFiltersMap.get(key)).isEmpty()))
                filtersToRemove.add(testFilter.getName());
        }

        i = filtersToRemove.iterator();

        while (i.hasNext()) {
            newFiltersMap.remove(i.next());
        }

        currentFiltersMap.putAll(newFiltersMap);

        return  new FilterCollection(toArray(currentFiltersMap));
    }

    /**
     * For each of indices 0 to 8, a set current sticky flag keeps the current flag and sticky
     * value; otherwise both come from the new arrays. Row 0 of the result holds flags and row 1
     * sticky flags, so every input needs at least nine elements.
     */
    public static boolean[][] flagMerge(boolean[] currentFlags, boolean[] currentStickyFlags, boolean[] newFlags, boolean[] newStickyFlags) {
        boolean[][] outFlags = new boolean[2][9];

        for(int i=0;i<9;i++) {
            if (currentStickyFlags[i]) {
                outFlags[0][i] = currentFlags[i];
                outFlags[1][i] = currentStickyFlags[i];
            } else {
                outFlags[0][i] = newFlags[i];
                outFlags[1][i] = newStickyFlags[i];
            }
        }
        
        return outFlags;
    }

    /**
     * Names removed from the current side before merging, so these columns take the new
     * collection's value.
     */
    private static final List EXCLUSION_FIELDS = Arrays.asList(new String[] {
        "Vulnerability Status", 
        "Last Vulnerability Status",
        "Observance Type"
    });
}
