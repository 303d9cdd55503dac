/*
 * Message that carries one updated policy version, built with a null payload and an empty target
 * destination for the base message.
 */
package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public class PolicyUpdatedMessage extends IssMessage {

    private PolicyVersion policyVersion;
    
    public PolicyUpdatedMessage(PolicyVersion policyVersion) {
        super(null, "");
        this.policyVersion = policyVersion;
    }

    public PolicyVersion getPolicyVersion() {
        return policyVersion;
    }



}
