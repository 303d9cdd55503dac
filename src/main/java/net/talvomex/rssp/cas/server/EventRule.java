/*
 * A Rule that also keeps an ordered list of policy deployment response ids, and counts that list
 * when comparing itself with another rule.
 */
package net.talvomex.rssp.cas.server;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.utils.CollectionUtil;

public class EventRule extends Rule {
    private List<String> policyDeploymentResponses = new ArrayList<String>();

    public EventRule(String ruleId, String ruleType) {
        super(ruleId, ruleType);
    }
    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.cas.server.Rule#isSame(net.talvomex.rssp.cas.server.Rule)
     */
    public boolean isSame(Rule rule) {
        // When the other rule is not an EventRule, this stays null, so CollectionUtil.equals
        // compares the list against null rather than against an empty list.
        List<String> policyDeploymentResponsesList = null;
        if(rule instanceof EventRule)
            policyDeploymentResponsesList = ((EventRule)rule).getPolicyDeploymentResponses();
        
        return super.isSame(rule)
                && CollectionUtil.equals(this.policyDeploymentResponses, 
                        policyDeploymentResponsesList);
    }

    public void addPolicyDeploymentResponse(String id) {
        policyDeploymentResponses.add(id);
    }
    
    public List<String> getPolicyDeploymentResponses() {
        return policyDeploymentResponses;       
    }
}
