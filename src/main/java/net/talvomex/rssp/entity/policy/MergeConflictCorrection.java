package net.talvomex.rssp.entity.policy;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Performs a non-user correction for a merge conflict.
 */
public interface MergeConflictCorrection
{
    /**
     * Makes the correction for the given conflict
     *
     * @param conflict DOM conflict element
     * @return true if the conflict resulted in modifications to this element or any sub elements.
     *         false otherwise.
     */
    public boolean doCorrection(Element conflict) throws JDOMException;
}
