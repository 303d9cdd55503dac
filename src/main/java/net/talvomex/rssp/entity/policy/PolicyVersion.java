package net.talvomex.rssp.entity.policy;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.PolicyObject;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.rssp.utils.CachableProperty;
import net.talvomex.rssp.utils.ObjectCacheId;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * One version of a {@link Policy}: its content (binary data), who changed it last and when, the
 * comment given with it, and how many deployments use it or are scheduled with it.
 */
public interface PolicyVersion extends PolicyObject {

    /**
     * @return the id of the version
     */
    @ObjectCacheId
    Integer getId();

    /**
     * @return the policy this is a version of
     */
    @CachableProperty
    Policy getPolicy();

    void setPolicy(Policy policy);

    /**
     * @return the version number, counting from 1
     */
    Integer getVersion();

    void setVersion(Integer version);

    User getLastModifiedBy();

    Date getLastModifiedAt();

    String getUserComment();

    void setUserComment(String userComment);

    /**
     * @return the repository holding the policy of this version
     */
    PolicyRepository getPolicyRepository();

    /**
     * @return true if this is a version of a global object
     */
    boolean isGlobalObjectVersion();

    /**
     * Creates the version that follows the given one, with the content of this version.
     * @param currentVersion the number of the latest version
     * @return the new, unsaved version
     */
    PolicyVersion createNextVersion(Integer currentVersion);

    /**
     * Creates the version that follows the given one, with the given content.
     */
    PolicyVersion createNextVersion(Integer currentVersion, BinaryData binaryData);

    /**
     * @return an unsaved copy of this version
     */
    PolicyVersion copy();

    Integer getDeploymentCount();

    void incrementDeployment();

    void decrementDeployment();

    Integer getScheduledCount();

    void incrementScheduled(int count);

    void decrementScheduled();

    /**
     * @return the content parsed as XML
     */
    Document getXml() throws IOException, JDOMException;

    /**
     * Merges the content of the given version of a global object into this one.
     * @return the conflicts found, by element of the merged content
     */
    Map<Element, MergeConflicts> merge(PolicyVersion source) throws IOException, JDOMException;

    /**
     * @param mode the agent version and mode the policy is edited for
     * @return the context that identifies this version to a policy web application
     */
    PolicyContext getPolicyContext(AgentVersionAndMode mode);

    /**
     * @return the text of {@link #toString()} with the label of the repository's owner, for the
     * title of a tab in the given context
     */
    String toString(net.talvomex.rssp.console.TabContext context);
}
