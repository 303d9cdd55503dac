/*
 * Applies a list of navigation tasks to a persistence view in list order. Each task sets a flag,
 * the selected managed object or a filter on the same view, then passes that view to the next
 * task. Task type, target and value are matched against fixed names through is, ignoring case, and
 * a type that matches none of them leaves the view unchanged. The old view is only read for
 * carried-over flag values, and the selection given at construction supplies the root or parent
 * for selection tasks. process returns the final view and also keeps it in the view field.
 */
package net.talvomex.rssp.console.analysis.navigation;

import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.console.analysis.io.NavigationTask;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;

public class NavigationTaskProcessor
{
    /**
     * Raw list whose elements process casts to NavigationTask, so any other element type fails
     * there with ClassCastException.
     */
    private List taskList;
    private PersistenceView view;
    private PersistenceView oldView;
    private ManagedObject selection;

    public NavigationTaskProcessor(final List taskList,
                                   final PersistenceView v,
                                   final PersistenceView old,
                                   final ManagedObject sel)
    {
        this.taskList = taskList;
        view    = v;
        oldView = old;
        selection = sel;
    }

    public PersistenceView process()
    {
        // Each task receives the view returned by the one before, so later tasks see earlier
        // changes; an empty list returns the constructor's view untouched.
        final Iterator iterator = taskList.iterator();
        while (iterator.hasNext()) {
            final NavigationTask task = (NavigationTask)iterator.next();
            view = processTask(task, view, oldView);
        }
        return view;
    }

    private boolean is (final Object value, final Object expected)
    {
        // Both sides are compared by their lowercased toString forms, so "settarget flag" style
        // input in any case matches; a null value throws NullPointerException.
        return value.toString().toLowerCase().equals(expected.toString().toLowerCase());
    }

    private PersistenceView processTask(final NavigationTask task,
                                        PersistenceView v,
                                        final PersistenceView old)
    {
        // Type names are tried in this fixed order and at most one branch runs per task.
        if (is(task.getType(), "SetFlag")) {
            v = processSetFlagTask(task, v, old);
        }
        else if (is(task.getType(), "SetSelection")) {
            v = processSetSelectionTask(task, v);
        }
        else if (is(task.getType(), "SetFilter")) {
            v = processSetFilterTask(task, v);
        }
        else if (is(task.getType(), "TransferFilter")) {
            v = processTransferFilterTask(task, v);
        }
        return v;
    }

    private PersistenceView processTransferFilterTask(final NavigationTask task, final PersistenceView v)
    {
        // The task value names the source filter and the target names the destination filter
        // within the same view.
        final Filter srcFilter = v.getFilter(task.getValue().toString());
        final Filter tgtFilter = v.getFilter(task.getTarget().toString());
        final Iterator iterator = srcFilter.getFilterData().iterator();
        // The target is cleared before copying, so afterwards it holds only the source's filter
        // data, not a merge of both.
        tgtFilter.clear();

        while (iterator.hasNext()) {
            tgtFilter.addFilterData((FilterData)iterator.next());
        }

        // The target is stored back into the view's filter set first, and only then is the source
        // cleared by name, so the data ends up moved from source to target.
        v.getFilters().setFilter(tgtFilter);

        /* clear the source filter */
        v.getFilters().clearFilter(task.getValue().toString());

        return v;
    }

    private PersistenceView processSetFlagTask(final NavigationTask task,
                                               final PersistenceView v,
                                               final PersistenceView old)
    {
        // A result of -1 means the target names no known flag, and the whole task is skipped.
        final int flagToSet = determineFlagToSet(task);

        if (flagToSet > -1) {
            // Carryover copies the old view's flag at the same index into the new view.
            if (is(task.getValue(), "Carryover")) {
                v.setFlag(flagToSet, old.getFlag(flagToSet));
            }
            else if (is(task.getValue(), "Inverse")) {
                /*
                 *  here we set the new flag to whatever the old
                 *  flag is; no inversion is done in this class.
                 */
                v.setFlag(flagToSet, old.getFlag(flagToSet));
            }
            else {
                // Any other value is parsed with Boolean.valueOf, so only "true" in any case sets
                // the flag; "yes" or "1" set it to false.
                v.setFlag(flagToSet, Boolean.valueOf(task.getValue().toString()).booleanValue());
            }
        }
        return v;
    }

    private int determineFlagToSet(final NavigationTask task)
    {
        // Flag names map to indexes 0 to 7 in the order listed, for example "incident flag" gives
        // 3 and "attack flag" gives 7.
        if      (is(task.getTarget(), "Source Flag"))           { return 0; }
        else if (is(task.getTarget(), "Target Flag"))           { return 1; }
        else if (is(task.getTarget(), "Sensor Flag"))           { return 2; }
        else if (is(task.getTarget(), "Incident Flag"))         { return 3; }
        else if (is(task.getTarget(), "Exception Flag"))        { return 4; }
        else if (is(task.getTarget(), "Detail Flag"))           { return 5; }
        else if (is(task.getTarget(), "Uncategorized Flag"))    { return 6; }
        else if (is(task.getTarget(), "Attack Flag"))           { return 7; }
        else    { return -1; }
    }

    private PersistenceView processSetFilterTask(final NavigationTask task, final PersistenceView v)
    {
        // Only the value "Clear" acts; other values, and filter names the view returns null for,
        // leave the view unchanged.
        if (is(task.getValue(), "Clear")) {
            if (v.getFilter(task.getTarget().toString()) != null) {
                v.getFilter(task.getTarget().toString()).clear();
            }
        }
        return v;
    }

    private PersistenceView processSetSelectionTask(final NavigationTask task, final PersistenceView v)
    {
        // Only the GroupingTreeSelection target is handled, and only the values Root and Parent,
        // which replace the view's managed object with the root or parent of the selection held
        // since construction.
        if (is(task.getTarget(), "GroupingTreeSelection")) {
            if (is(task.getValue(), "Root")) {
                v.setManagedObject((ManagedObject)selection.getRoot());
            }
            else if (is(task.getValue(), "Parent")) {
                v.setManagedObject((ManagedObject)selection.getParent());
            }
        }
        return v;
    }
}
