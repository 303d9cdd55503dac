/*
 * Declares what a policy-content action needs from its context: document type, site policy
 * session, import title, deployment target, and a way to push imported bytes into the edit
 * controller.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.DeploymentTarget;

public interface PolicyContentActionContextStrategy {
   public DocumentType getDocumentType();
   public SitePolicySession getSitePolicySession();
   public String getImportTitle();
   public void updateEditController(TabContext context, byte[] data);
   public DeploymentTarget getDeploymentTarget();
}
