/*
 * Decides whether an agent action should be enabled for the agent selected in a tab. The action's
 * roles must first include the selected agent's type. Namespace and schemaVersion pairs are then
 * read from the action's element in the agent type, either from the element itself or from its
 * enable-if children. The action is enabled when that set is empty or shares a memento with the
 * ones the selected agent version and mode reports. Subclasses supply the selection through
 * getSelectedAgentVersionAndMode, which is called twice per check.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.DocumentTypeMemento;

import org.jdom.Element;
import org.jdom.Namespace;

public abstract class NamespaceEnabler implements ActionEnabler {
	TabContext context;
	private String actionName;
	
	public NamespaceEnabler(TabContext context, String actionName) {
		super();
		this.context = context;
		this.actionName = actionName;
	}
	
	public boolean shouldEnable() {
		// checked in order to be more efficient by removing items that have no chance of being enabled.
		if (!shouldEnableAction()) return false;
		
		// A lookup that throws disables the action instead of propagating; a null selection has
		// already been rejected by shouldEnableAction.
		AgentVersionAndMode avm = null;
		try {
			avm = getSelectedAgentVersionAndMode();
		} catch (Exception e) {
			return false;
		}
		Element actionElement = avm.getAgentType().getActionElement(actionName, "Sensor", "Subject");
		String ns = actionElement.getAttributeValue("namespace");
		String ver = actionElement.getAttributeValue("schemaVersion");
   				
		List<DocumentTypeMemento> docTypeMementoList = new ArrayList<DocumentTypeMemento>();
   				
		// A namespace on the action element takes precedence, and its enable-if children are then
		// not read.
		if(ns!=null) 
		{
			docTypeMementoList.add(new DocumentTypeMemento(ns, ver));
		}
		else // no namespace on the action itself, so collect the enable-if entries
		{
			List enableList = actionElement.getChildren("enable-if",Namespace.getNamespace("http://www.talvomex.net/cml/SiteProtector/sensorType28"));
			for(Iterator i = enableList.iterator(); i.hasNext();){
				Element elem = (Element)i.next();
				ns  = elem.getAttributeValue("namespace");
				ver = elem.getAttributeValue("schemaVersion");
				docTypeMementoList.add(new DocumentTypeMemento(ns, ver));
				}
		}
		// With no namespace on the action and no enable-if children, nothing restricts the action,
		// so it stays enabled.
		if(docTypeMementoList.isEmpty() == false)
		{
			List<DocumentTypeMemento> agentTypeMementos = avm.getTypeMementos();
			// One matching memento is enough; the disjoint test relies on DocumentTypeMemento
			// equality.
			return !Collections.disjoint(agentTypeMementos, docTypeMementoList);
		}
		return true;
	}
	
	/**
	 * An exception, a null selection or a null role collection all give false.
	 */
	private boolean shouldEnableAction() {
		try {
			AgentVersionAndMode avm = getSelectedAgentVersionAndMode();
			if (avm == null) return false;
			Collection roles = context.getRolesForAgentAction(actionName);
			return roles != null && roles.contains(avm.getAgentType());
		} catch (Exception e) {
			return false;
		}
	}
	
	
	protected abstract AgentVersionAndMode getSelectedAgentVersionAndMode();

}
