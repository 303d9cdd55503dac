/*
 * Declares what a policy action needs from its context: the current deployment target, a way to
 * add enablers to an edit-properties action, an action target string and a namespace relevance
 * test.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.DeploymentTarget;

public interface PolicyActionContextStrategy {
   public DeploymentTarget getCurrentDeploymentTarget();
   public void addActionEnablers(EnablingAction editPropertiesAction);
   public String getActionTarget();
   public boolean isRelevantNamespace(DocumentTypeMemento entry);
}
