package net.talvomex.rssp.entity.policy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * This class represents the conflicts encountered in attempting to match a source element with elements
 * in a target document.  It contains a list of conflicting elements as well as several helper methods for addressing
 * the conflicts.
 */
public class MergeConflicts {

    private Element source;
    private MergingPath mergingPath;
    private Map<MergeComparison, Element> conflictsForThisSource;
    private List<String> actionsThatResolveTheseConflicts;
    private boolean duplicate;

    /**
     * Constructor
     * @param source The source element whose matches are being found in the target policy
     * @param mergingPath The merging path that defines the list of comparisons for matching
     */
    public MergeConflicts(Element source, MergingPath mergingPath) {
        this.source = source;
        this.mergingPath = mergingPath;
        this.conflictsForThisSource = new HashMap(mergingPath.getComparisons().size());
        this.duplicate = false;

    }

    /**
     * Add a conflict for this source element.  When checking for matches and comparison check has failed,
     * a matching element will be added as a conflict.
     * @param comparison The comparison that has failed
     * @param conflict The conflicting target element that vetoed the match
     */
    public void add(MergeComparison comparison, Element conflict) {
        // Once a duplicate has been seen, every later call is ignored, so the conflict map stays
        // empty for the rest of the matching.
        if (!duplicate) {
            // A target element that equals the source exactly counts as a duplicate rather than a
            // conflict, and any conflicts already gathered are dropped.
            if (!XmlUtil.equals(conflict, source, false)) {
                // Intersect the actions before storing the conflict so that the resolving actions
                // reflect every comparison recorded so far.
                insersectResolutionActions(comparison);
                // The map has one entry per comparison, so a second conflict for the same
                // comparison replaces the first.
                conflictsForThisSource.put(comparison, conflict);
            } else {
                duplicate = true;
                conflictsForThisSource.clear();
            }

        }
    }

    /**
     * Do any conflict exist?
     * @return True if any conflicts exist
     */
    public boolean anyConflicts() {
        return conflictsForThisSource.size() > 0;
    }

    /**
     * Can the user resolve the all conflicts with a rename action?
     * @return True if a rename action will resolve all conflicts
     */
    public boolean canUserResolve() {
        // This throws if no conflict was ever added, because the action list stays null until the
        // first add.
        for (String actionName:actionsThatResolveTheseConflicts) {
            if (actionName.equals("rename"))
                return true;
        }
        return false;
    }

    /**
     * This source element has an exact duplicate in the target policy
     * @return True if there is an exact duplicate
     */
    public boolean isDuplicate() {
        return duplicate;
    }

    /**
     * Get a list of correction actions that will resolve these conflicts
     * @param mergedDocument The document that is being merged into
     * @return The list of resolving actions
     * @throws JDOMException if an error occurs in locating a clashing element
     */
    public List<PolicyTransformAction> getCorrectionActions(Document mergedDocument) throws JDOMException {
        List<PolicyTransformAction> actions = new ArrayList<PolicyTransformAction>();
        Element mergedElement = mergingPath.findMergedElement(source, mergedDocument);

        // No merged counterpart means the source was never injected, so it can only be discarded;
        // otherwise it can be renamed.
        String actionName = mergedElement == null?"discard":"rename";

        if (!duplicate) {
            // A merged element identical to the source needs no correction, so the list comes back
            // empty.
            if (mergedElement == null || !XmlUtil.equals(mergedElement, source, false)) {
                // Walk the merging path's comparisons rather than the map so that the actions keep
                // the path's comparison order.
                for (MergeComparison comparison:mergingPath.getComparisons()) {
                    Element conflict = conflictsForThisSource.get(comparison);
                    if (conflict != null) {
                        actions.add(comparison.getActionWithName(mergingPath, source, conflict, mergedElement, actionName));
                    }
                }
            }
        }

        return actions;
    }

    /**
     * Return the number of conflicts
     * @return The number of conflicts
     */
    public int size() {
        return conflictsForThisSource.size();
    }

    /**
     * Get the merging path
     * @return The merge path
     */
    public MergingPath getMergingPath() {
        return mergingPath;
    }

    private void insersectResolutionActions(MergeComparison comparison) {
        List<String> actions = toList(comparison.getActions());
        // The first comparison seeds the set, and later ones narrow it to the actions that every
        // comparison accepts.
        if (actionsThatResolveTheseConflicts == null) {
            actionsThatResolveTheseConflicts = actions;
        } else {
            // This edits the list built for the first comparison in place, so an action dropped
            // here cannot return.
            actionsThatResolveTheseConflicts.retainAll(actions);
        }
    }

    private <T> List<T> toList(T[] actions) {
        ArrayList list = new ArrayList(actions.length);
        for (T action:actions) {
            list.add(action);
        }
        return list;
    }

    /**
     * Get a collection of elements that are in conflict
     * @return The elements in conflict
     */
    public Collection<Element> getElementsInConflict() {
        return conflictsForThisSource.values();
    }

    /**
     * Apply corrections and other actions that don't require the dialog to be shown so that the user can
     * make selections
     * @throws JDOMException if an XPath query fails
     */
    public void doNonUserCorrections() throws JDOMException {
        // Duplicates have no conflicts to correct.
        if (isDuplicate() || conflictsForThisSource == null) return;

        for (MergeComparison comparison:conflictsForThisSource.keySet()) {
            // Every corrected conflict applies each action in the shared set, so one action may
            // run once per conflicting comparison.
            if (actionsThatResolveTheseConflicts != null) {
                for (String actionName:actionsThatResolveTheseConflicts) {
                    MergeConflictCorrection nonUserCorrection = comparison.getNonUserCorrectionForName(actionName, mergingPath);
                    if (nonUserCorrection != null) {
                        nonUserCorrection.doCorrection(source);
                    }
                }
            }
        }
    }


}
