package net.talvomex.rssp.entity.policy;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Collects the actions that resolving the merge conflicts of global objects calls for, and
 * applies them to the policies that depend on those global objects.
 */
public class PolicyTransformer implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final List<PolicyTransformAction> actions = new ArrayList<PolicyTransformAction>();

    /**
     * Records the actions that resolve the conflicts of a merged global object.
     *
     * @param globalObject the global object, holding the merged content
     * @param conflicts the conflicts of the merge, by source element
     */
    public void addMergedGlobalObject(PolicyVersion globalObject, Map<Element, MergeConflicts> conflicts)
        throws JDOMException, IOException
    {
        Document mergedDocument = globalObject.getXml();
        for (MergeConflicts mergeConflicts : conflicts.values())
        {
            actions.addAll(mergeConflicts.getCorrectionActions(mergedDocument));
        }
    }

    /**
     * Applies the recorded actions to a policy version.
     *
     * @return a new (unsaved) version with the changed content, or null if no action changed it
     */
    public PolicyVersion transform(PolicyVersion policyVersion) throws JDOMException, IOException
    {
        Document document = policyVersion.getXml();
        boolean changed = false;
        for (PolicyTransformAction action : actions)
        {
            changed = action.transform(policyVersion, document.getRootElement()) || changed;
        }
        if (!changed)
        {
            return null;
        }
        PolicyVersion newVersion = policyVersion.createNextVersion(policyVersion.getPolicy().getLatestVersion().getVersion());
        newVersion.setContent(XmlUtil.output(document).getBytes("UTF-8"));
        return newVersion;
    }
}
