/*
 * Security gateway rule joining a local and a remote agent address within a mesh, built from two
 * mesh members or from a "secgw" element and written back by toElement. Two gateways count as the
 * same when their local and remote addresses are equal; guid, mesh guid, IDs, name and comment are
 * ignored, and RuleSet relies on this test to find duplicates.
 */
package net.talvomex.rssp.console.command.vpn;

import java.text.MessageFormat;

import net.talvomex.util.Guid;
import net.talvomex.util.GuidParseException;

import org.jdom.Element;

public class SecurityGatewayRule implements VpnRule {
    Guid meshGuid;
    String name;
    Guid guid;
    VPNNetwork localAddress;
    VPNNetwork remoteAddress;
    String localID;
    String localIDType;
    String remoteID;
    String remoteIDType;
    private String comment;

    /**
     * Each call creates a new random guid; the IDs are each member's local ID, and the name joins
     * both agents' VPN-safe names with "_to_".
     */
    public SecurityGatewayRule(Guid meshGuid, MeshMember localMember, MeshMember remoteMember) {
        this.meshGuid = meshGuid;
        guid = new Guid();
        localAddress = localMember.getAgent();
        remoteAddress = remoteMember.getAgent();
        localID = localMember.getLocalID();
        localIDType = localMember.getLocalIDType();
        remoteID = remoteMember.getLocalID();
        remoteIDType = remoteMember.getLocalIDType();
        name = localAddress.toVpnSafeName() + "_to_" + remoteAddress.toVpnSafeName();
        comment = createComment();
    }

    public SecurityGatewayRule(Element child) throws GuidParseException {
        meshGuid = new Guid(child.getAttributeValue("meshGuid"));
        name = child.getAttributeValue("name");
        guid = new Guid(child.getAttributeValue("guid"));
        localID = child.getAttributeValue("localID");
        localIDType = child.getAttributeValue("localIDType");
        remoteID = child.getAttributeValue("remoteID");
        remoteIDType = child.getAttributeValue("remoteIDType");
        comment = child.getAttributeValue("comment");

        localAddress = new VPNNetwork(child.getChild("local"));
        remoteAddress = new VPNNetwork(child.getChild("remote"));
        // An element without a comment attribute gets the generated comment, so toElement has one
        // to write.
        if (comment == null) {
            comment = createComment();
        }
    }

    private String createComment() {
        return "VPN Mesh: Security Gateway from "+localAddress+" to "+remoteAddress;
    }

    public Element toElement() {
        Element element = new Element("secgw");
        element.setAttribute("name", name);
        element.setAttribute("guid", guid.toString());
        element.setAttribute("meshGuid",meshGuid.toString());
        element.setAttribute("localID",localID);
        element.setAttribute("localIDType",localIDType);
        element.setAttribute("remoteID",remoteID);
        element.setAttribute("remoteIDType",remoteIDType);
        element.setAttribute("comment",comment);
        element.addContent(localAddress.toElement("local"));
        element.addContent(remoteAddress.toElement("remote"));

        return element;
    }

    public Guid getGuid() {
        return guid;
    }

    public VPNNetwork getLocalAddress() {
        return localAddress;
    }

    public VPNNetwork getRemoteAddress() {
        return remoteAddress;
    }

    public String getName() {
        return name;
    }

    public boolean isSameAs(SecurityGatewayRule mergedGateway) {
        return localAddress.equals(mergedGateway.localAddress) && remoteAddress.equals(mergedGateway.remoteAddress);
    }

    public boolean matches(VPNNetwork localNetwork, VPNNetwork remoteNetwork) {
        return localAddress.equals(localNetwork) && remoteAddress.equals(remoteNetwork);
    }

    /**
     * Rules of any other type never match, so an old gateway is reused only for a new gateway with
     * the same endpoints.
     */
    public boolean matches(VpnRule rule) {
        if (!(rule instanceof SecurityGatewayRule)) {
            return false;
        }
        SecurityGatewayRule secgw = (SecurityGatewayRule)rule;
        return isSameAs(secgw);
    }

    public String toString() {
        // Arguments are indexed, so the name ({3}) comes first: name gw1, local L, remote R and
        // guid G print as "Security Gateway: gw1( L -> R : G )".
        return MessageFormat.format("Security Gateway: {3}( {0} -> {1} : {2} )", localAddress,remoteAddress, guid,name);
    }
}
