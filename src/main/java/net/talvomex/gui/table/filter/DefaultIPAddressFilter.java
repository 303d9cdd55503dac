package net.talvomex.gui.table.filter;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;
import net.talvomex.util.IpComposite;
import net.talvomex.util.SingleIpComponent;

import org.jdom.Element;

/**
 * A <code>Filter</code> implementation for IPv4 and IPv6 addresses.
 * @see IpComponent
 *
 */
public class DefaultIPAddressFilter extends AbstractFilter implements IPAddressFilter {

	/**
	 * Set of addresses and ranges; a value passes when it is contained in it.
	 */
	IpComposite composite;

	/**
	 * Creates a new <code>DefaultIPAddressFilter</code> with a new <code>IpComposite</code>.
	 * @param filterViewName the view name of the corresponding <code>FilterUI</code>
	 */
    public DefaultIPAddressFilter(String filterViewName) {
	    this(filterViewName, new IpComposite());
    }
	
    /**
	 * Creates a new <code>DefaultIPAddressFilter</code> with the given <code>IpComposite</code>.
	 * @param filterViewName the view name of the corresponding <code>FilterUI</code>
	 * @param composite the <code>IpComposite</code> to filter
	 */
    public DefaultIPAddressFilter(final String filterViewName, final IpComposite composite) {
		super(filterViewName);
		this.composite = composite;
	}

	/**
	 * Loads a <code>DefaultIPAddressFilter</code> from an {@link Element}.
	 * 
	 * @param e
	 *            element to load from
	 */
	public DefaultIPAddressFilter(final Element e) {
		super(e);
		this.composite = new IpComposite();
		// Each "ip" child holds one component string in the form written by toElement.
		List ips = e.getChildren("ip");
		Iterator it = ips.iterator();
		while (it.hasNext()) {
			try {
				Element ipElem = (Element)it.next();
				String comp = ipElem.getAttributeValue("component");
				// Components that fail to parse are skipped, so a damaged file loads with fewer
				// entries instead of failing.
				this.composite.add(IpComponentFactory.newInstance().parse(comp));
			} catch (IOException ex) {
				//ignore malformed components
			}
		}
	}

	/**
	 * Returns true if the {@link IpComposite} of this <code>DefaultIPAddressFilter</code> contains the data provided.
	 *  {@inheritDoc}
	 */
	public boolean filter(final Object data) {
		IpComponent ipComp;
		// Raw BigInteger values are wrapped as a single address; any other type is cast, so non-IP
		// data throws ClassCastException.
		if (data instanceof BigInteger) {
			ipComp = new SingleIpComponent((BigInteger)data);
		} else {
			ipComp = (IpComponent)data;
		}
		return this.composite.contains(ipComp);		
	}
	
	/**
	 * Adds an <code>IpComponent</code> to the filter.
	 * @param comp the component to add
	 */
	public void addIpComponent(final IpComponent comp) {
		this.composite.add(comp);
	}
	
	public IpComposite getIpComponent() {
		return this.composite;
	}
	
	/**
	 * Persists the filter to an XML element.
	 */
	@Override
	public Element toElement() {
		final Element filterElement = super.toElement();
		IpComponent comp = this.getIpComponent();
		// Writes one "ip" child per component using toString, which the Element constructor parses
		// back.
		Iterator i = comp.iterator();
		while (i.hasNext()) {
			IpComponent component = (IpComponent)i.next();
			final Element ipComponentElement = new Element("ip");
			ipComponentElement.setAttribute("component", component.toString());	
			filterElement.addContent(ipComponentElement);
		}
		return filterElement;
	}
}
