package net.talvomex.rssp.console.command.vpn;

import java.text.MessageFormat;

import net.talvomex.util.Guid;
import net.talvomex.util.GuidParseException;

import org.jdom.Element;

/**
 * A connection can optionally have flags which allow /disallow access between
 * the networks which are assigned to each of the peers.
 * <p>
 * the rule is mesh specific, its a One-Way communication, so each rule has a source network and and a destination network<br>
 * 
 */
public class AccessRule implements VpnRule {
    Guid meshGuid;
    Guid guid;
    VPNNetwork source;
    VPNNetwork dest;
    VPNNetwork agentIp;
    String comment;
    
    /**
     * The comment text is built from the toString of source and dest as they are at construction
     * time. It is not updated if either network changes later.
     */
    public AccessRule(Guid meshGuid, VPNNetwork agentIp, VPNNetwork source, VPNNetwork dest) {
        this.meshGuid = meshGuid;
        this.guid = new Guid();
        this.agentIp = agentIp;
        this.source = source;
        this.dest = dest;
        this.comment = "VPN Mesh: Allow " + source + " to access " + dest;
    }

    /**
     * Reads the layout written by toElement: the "source" and "destination" children and the guid,
     * meshGuid and comment attributes.
     */
    public AccessRule(Element child) throws GuidParseException {
       meshGuid = new Guid(child.getAttributeValue("meshGuid"));
       guid = new Guid(child.getAttributeValue("guid"));
       this.comment = child.getAttributeValue("comment");
       source = new VPNNetwork(child.getChild("source"));
       dest = new VPNNetwork(child.getChild("destination"));
    }

    /**
     * The children are renamed to "source" and "destination" because the XML constructor looks
     * them up by exactly those names.
     */
    public Element toElement() {
        Element element = new Element("access");
        element.setAttribute("guid", guid.toString());    
        element.setAttribute("comment", comment);
        element.setAttribute("meshGuid", meshGuid.toString());
        Element sourceElement = source.toElement();
        sourceElement.setName("source");
        Element destinationElement = dest.toElement();
        destinationElement.setName("destination");
        element.addContent(sourceElement);
        element.addContent(destinationElement);
        return element;
    }
    /**
     * returns true if a connection between source / destination has already been defined. 
     * @param source
     * @param dest
     * @return
     */
    public boolean matches(VPNNetwork source, VPNNetwork dest) {
        return this.source.equals(source) && this.dest.equals(dest);
    }
    /**
     * compares two rules
     * @param rule
     * @return true if the rules share the same attributes (disregards comments)
     */
    public boolean matches(VpnRule rule) {
        if (!(rule instanceof AccessRule))
            return false;
        AccessRule otherRule = (AccessRule)rule;
        return this.source.equals(otherRule.source)
            && this.dest.equals(otherRule.dest)
            && (this.agentIp == null ? otherRule.agentIp == null : this.agentIp.equals(otherRule.agentIp));
    }
    public Guid getGuid() {
        return guid;
    }
    public VPNNetwork getSource() {
        return source;
    }
    public VPNNetwork getDest() {
        return dest;
    }

    public String toString() {
        return MessageFormat.format("Access Rule( {0} -> {1} : {2} )", new Object[] {source, dest, guid});
    }
}
