/*
 * Serializes a context's pending policy changes into an XML document and returns it as bytes. Each
 * map entry becomes one pending_change element carrying the policy namespace, schema version and
 * change date, in the map's own iteration order.
 */
package net.talvomex.rssp.server.policy;

import java.util.Map;

import net.talvomex.rssp.entity.policy.webapp.PendingChangeKey;
import net.talvomex.rssp.entity.policy.webapp.PolicyUpdate;
import net.talvomex.rssp.utils.DateTime;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class PendingChangesXML {
	private final ServerPolicyContext policyContext;
	
	public PendingChangesXML(ServerPolicyContext policyContext) {
		this.policyContext = policyContext;
	}

	public byte[] getXML() {
		// Every element, the root and each child, shares this namespace, so readers must qualify
		// both names with it.
		Namespace namespace = Namespace.getNamespace("http://www.talvomex.net/cml/SiteProtector/sdds/pendingChanges");
		Element pendingChangesXML = new Element("pending_changes", namespace);

		// The live map is read without copying, so changes made while this loop runs can disturb
		// the iteration.
		Map<PendingChangeKey, PolicyUpdate> pendingChanges = policyContext.getPendingChanges();
		for (Map.Entry<PendingChangeKey, PolicyUpdate> entry : pendingChanges.entrySet()) {
			PendingChangeKey pendingChangeKey = entry.getKey();
			PolicyUpdate policyUpdate = entry.getValue();
			Element pendingChangeXML = XmlUtil.addElement(pendingChangesXML, new Element("pending_change", namespace));
			pendingChangeXML.setAttribute("namespace", pendingChangeKey.getPolicyDescriptor().getNamespace());
			pendingChangeXML.setAttribute("schema-version", pendingChangeKey.getPolicyDescriptor().getSchemaVersion());
			// The date is written in XSD UTC form, so the output does not depend on the server's
			// time zone.
			pendingChangeXML.setAttribute("date", DateTime.getDateXSDUTC(policyUpdate.getDate()));
		}
		return XmlUtil.toBytes(XmlUtil.output(new Document(pendingChangesXML)));
	}
}
