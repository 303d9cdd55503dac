package net.talvomex.rssp.entity.policy;

import java.io.IOException;
import java.io.Serializable;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A change that resolving a merge conflict of a global object makes necessary in the policies
 * that refer to the merged element (for example, pointing them at its new name).
 */
public interface PolicyTransformAction extends Serializable
{
    /**
     * Applies the change to the content of a policy version.
     *
     * @param policyVersion the version the content belongs to
     * @param rootElement the root element of the content, changed in place
     * @return true if the content was changed
     */
    public boolean transform(PolicyVersion policyVersion, Element rootElement) throws JDOMException, IOException;

    /**
     * @return the comparison whose conflict this action resolves
     */
    public MergeComparison getComparison();
}
