/*
 * Table filter that accepts Host rows whose IP number falls within an IpComposite, and writes its
 * IP components into an XML element. The composite is stored by reference, and components can be
 * added after construction, which changes what later filter calls accept.
 */
package net.talvomex.rssp.console.agent;

import java.util.Iterator;

import net.talvomex.gui.table.filter.AbstractFilter;
import net.talvomex.gui.table.filter.IPAddressFilter;
import net.talvomex.rssp.entity.Host;
import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComposite;
import net.talvomex.util.SingleIpComponent;

import org.jdom.Element;

public class HostFilter extends AbstractFilter implements IPAddressFilter {

	IpComposite composite;
	
	public HostFilter(String filterViewName) {
		this(filterViewName, new IpComposite());
	}
	
	public HostFilter(String filterViewName,IpComposite composite) {
		super(filterViewName);
		this.composite = composite;
	}

	public boolean filter(Object data) {
		// data must be a Host, or a ClassCastException is thrown. Each host's IP number is wrapped
		// as a single component and tested for membership in the composite.
		return composite.contains(new SingleIpComponent(	((Host) data).getHostIpNbr()  ));
	}
	
	public void addIpComponent( IpComponent comp ) {
		composite.add(comp);
	}
	
	public IpComposite getIpComponent() {
		return composite;
	}	
	
	public Element toElement() {
		
		Element filterElement = super.toElement();
		
		IpComponent comp = getIpComponent();
		// After the base element is built, each component becomes an ip child whose component
		// attribute is its toString value; an empty composite leaves just the base element.
		Iterator i = comp.iterator();
		while (i.hasNext()) { 
			IpComponent component = (IpComponent)i.next();	
			Element ipComponentElement = new Element ("ip");
			ipComponentElement.setAttribute( "component", component.toString() );
			filterElement.addContent(ipComponentElement);
		}
		
		return filterElement;
	}
}
