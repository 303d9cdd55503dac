package net.talvomex.rssp.entity.policy;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The correction of the "rename" action: the element brought in by a merge is renamed, so that
 * its name no longer clashes with the element it conflicts with. The policies that refer to it
 * are then changed by a {@link RenamePolicyTransformAction}.
 */
public class RenameMergeConflictCorrection extends AutoRenameMergeConflictCorrection
{
    /** Appended to the name of the renamed element. */
    public static final String RENAME_SUFFIX = " (merged)";

    public RenameMergeConflictCorrection(MergeComparison mergeComparison)
    {
        super(mergeComparison);
    }

    public boolean doCorrection(Element source) throws JDOMException
    {
        return doCorrection(source, RENAME_SUFFIX);
    }
}
