/*
 * Holds the VPN rules of one mesh member and serialises them to a "vpn" element. rules is the
 * current list; reset moves it into previousRules, so rebuilding can reuse matching old rule
 * objects through addIfPreviouslyNotAdded and findSecurityGateway, which move a reused rule back
 * into rules. Rules left in previousRules are written under "removedRules" by toElement. merge
 * folds another set into this one after dropping its duplicate security gateways and re-pointing
 * its IPsec rules to the kept gateways.
 */
package net.talvomex.rssp.console.command.vpn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.util.Guid;
import net.talvomex.util.GuidParseException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.functors.AndPredicate;
import org.apache.commons.collections.functors.InstanceofPredicate;
import org.apache.commons.collections.iterators.FilterIterator;
import org.jdom.Element;

public class RuleSet implements Cloneable {
    private List<VpnRule> rules;
    /**
     * Null until reset, merge or getPreviousRules creates it; while null, toElement writes no
     * removedRules element.
     */
    private List<VpnRule> previousRules;
    private MeshMember member;

    /**
     * Rules are appended grouped by kind in the order ipsec, access, secgw, nat, whatever their
     * order in the XML, and toElement writes them back in that grouped order.
     */
    public RuleSet(Element ruleset, MeshMember member) throws GuidParseException {
        this.rules = new ArrayList<VpnRule>();
        this.member = member;
        readIpSec(ruleset.getChildren("ipsec"));
        readAccess(ruleset.getChildren("access"));
        readSecurityGateways(ruleset.getChildren("secgw"));
        readNats(ruleset.getChildren("nat"));
    }

    /**
     * The lists are copied but the rule objects are shared, so changing a rule through the clone
     * also changes it here.
     */
    protected Object clone() throws CloneNotSupportedException {
        RuleSet clone = (RuleSet)super.clone();
        clone.rules = new ArrayList<VpnRule>(this.rules);
        if (previousRules != null) {
            clone.previousRules = new ArrayList<VpnRule>(this.previousRules);
        }
        clone.member = member;
        return clone;
    }

    private void readAccess(List children) throws GuidParseException {
        Iterator childIt = children.iterator();
        while(childIt.hasNext()) {
            Element child = (Element) childIt.next();
            rules.add(new AccessRule(child));
        }
    }

    private void readIpSec(List children) throws GuidParseException {
        Iterator childIt = children.iterator();
        while(childIt.hasNext()) {
            Element child = (Element) childIt.next();
            rules.add(new IpSecRule(child));
        }
    }

    private void readNats(List children) throws GuidParseException {
        Iterator childIt = children.iterator();
        while(childIt.hasNext()) {
            Element child = (Element) childIt.next();
            rules.add(new NatRule(child));
        }
    }

    private void readSecurityGateways(List children) throws GuidParseException {
        Iterator childIt = children.iterator();
        while(childIt.hasNext()) {
            Element child = (Element) childIt.next();
            rules.add(new SecurityGatewayRule(child));
        }
    }

    public RuleSet(MeshMember member) {
        this.member = member;
        rules = new ArrayList<VpnRule>();
    }

    public void add(VpnRule vpnRule) {
        rules.add(vpnRule);
    }

    /**
     * Mutates the argument before taking its rules. Example: this set has gateway A->B with guid
     * g1, the other has A->B with guid g2 and an IPsec rule using g2; afterwards only g1 remains
     * and that IPsec rule points at g1.
     */
    public void merge(RuleSet ruleset) {
        Map duplicates = findOverlappingSecurityGateways(ruleset);
        replaceDuplicatesWithExistingSecurityGateways(duplicates,ruleset);
        rules.addAll(ruleset.rules);
        addAllPreviousRules(ruleset);
    }

    /**
     * Only IpSecRule entries whose gateway guid is a key in the map are changed, each to the guid
     * of the existing gateway it maps to.
     */
    private void replaceDuplicatesWithExistingSecurityGateways(final Map duplicates, RuleSet ruleset) {
        if (!duplicates.isEmpty()) {
            Predicate instanceOfIpSec = new InstanceofPredicate(IpSecRule.class);
            Predicate containsDuplicate = new Predicate() {
                public boolean evaluate(Object o) {
                    IpSecRule rule = (IpSecRule)o;
                    return duplicates.containsKey(rule.getSecurityGatewayGuid());
                }
            };
            Iterator ipSecs = new FilterIterator(ruleset.rules.iterator(),new AndPredicate(instanceOfIpSec,containsDuplicate));
            while (ipSecs.hasNext()) {
                IpSecRule rule = (IpSecRule)ipSecs.next();
                rule.setSecurityGatewayGuid((Guid)duplicates.get(rule.getSecurityGatewayGuid()));
            }
        }
    }

    /**
     * Maps each duplicate gateway's guid in the other set to the guid of its match here, and
     * removes the duplicate from the other set through the filtering iterator, which passes the
     * removal to the underlying list.
     */
    private Map findOverlappingSecurityGateways(RuleSet ruleset) {
        Iterator mergedGateways = ruleset.securityGatewayIterator();
        Map duplicates = new HashMap();
        while (mergedGateways.hasNext()) {
            SecurityGatewayRule mergedGateway = (SecurityGatewayRule) mergedGateways.next();
            Iterator currentGateways = securityGatewayIterator();
            while (currentGateways.hasNext()) {
                SecurityGatewayRule currentGateway = (SecurityGatewayRule) currentGateways.next();
                if (currentGateway.isSameAs(mergedGateway)) {
                    duplicates.put(mergedGateway.getGuid(), currentGateway.getGuid());
                    mergedGateways.remove();
                }
            }
        }
        return duplicates;
    }

    public Element toElement() {
        Element vpnElement = new Element("vpn");
        vpnElement.setAttribute("component",member.getSensor().getId().toString());
        for (VpnRule vpnRule : rules) {
            vpnElement.addContent(vpnRule.toElement());
        }
        if (previousRules != null) {
            Element removedRulesElement = new Element("removedRules");
            for (VpnRule vpnRule : previousRules) {
                removedRulesElement.addContent(vpnRule.toElement());
            }
            vpnElement.addContent(removedRulesElement);
        }
        return vpnElement;
    }

    private void addAllPreviousRules(RuleSet currentRuleSet) {
        if ((currentRuleSet.previousRules != null) && (!currentRuleSet.previousRules.isEmpty())) {
            if (previousRules == null) {
                previousRules = new ArrayList<VpnRule>(currentRuleSet.previousRules.size());
            }
            previousRules.addAll(currentRuleSet.previousRules);
        }
    }

    public Iterator securityGatewayIterator() {
        Predicate instanceOfSecurityGateway = new InstanceofPredicate(SecurityGatewayRule.class);
        return new FilterIterator(rules.iterator(),instanceOfSecurityGateway);
    }

    public Iterator iterator() {
        return rules.iterator();
    }

    public MeshMember getMember() {
        return member;
    }

    public SecurityGatewayRule findSecurityGateway(Guid meshGuid, MeshMember remoteVpn) {
        // The candidate gets a fresh guid but is kept only when neither list already holds a
        // gateway with the same local and remote addresses.
        SecurityGatewayRule gatewayToCheck = new SecurityGatewayRule(meshGuid,member,remoteVpn);
        for (VpnRule rule : rules) {
            if (rule instanceof SecurityGatewayRule) {
                SecurityGatewayRule secGw = (SecurityGatewayRule) rule;
                if (secGw.isSameAs(gatewayToCheck)) {
                    return secGw;
                }
            }
        }
        // A matching old gateway moves back to rules, keeping its guid and no longer being written
        // as removed.
        if ((previousRules != null) && (!previousRules.isEmpty())) {
            for (VpnRule rule : previousRules) {
                if (rule instanceof SecurityGatewayRule) {
                    SecurityGatewayRule secGw = (SecurityGatewayRule) rule;
                    if (secGw.isSameAs(gatewayToCheck)) {
                        previousRules.remove(secGw);
                        rules.add(secGw);
                        return secGw;
                    }
                }
            }
        }
        add(gatewayToCheck);
        return gatewayToCheck;
    }

    public void reset() {
        previousRules = rules;
        rules = new ArrayList<VpnRule>();
    }

    public VpnRule addIfPreviouslyNotAdded(final VpnRule vpnrule) {
        // The check runs only when assertions are enabled.
        assert previousRules != null : "Previous rules are not intialized.  You must call reset() method before using this method.";
        VpnRule ruleToAdd = (VpnRule) CollectionUtils.find(previousRules, new Predicate() {
            public boolean evaluate(Object object) {
                return vpnrule.matches((VpnRule)object);
            }
        });
        // The first matching old rule wins; adding it instead of the new one keeps its identity,
        // and removing it from previousRules keeps it out of removedRules.
        if (ruleToAdd == null) {
            add(vpnrule);
            return vpnrule;
        }
        else {
            add(ruleToAdd);
            previousRules.remove(ruleToAdd);
            return ruleToAdd;
        }
    }

    /**
     * Creating the list here means a later toElement writes a removedRules element even if the
     * list stays empty.
     */
    public List<VpnRule> getPreviousRules() {
        if (previousRules == null) {
            previousRules = new ArrayList<VpnRule>();
        }
        return previousRules;
    }
}
