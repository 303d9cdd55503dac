/*
 * Common contract for parsed IP entries, which test containment, hold children, iterate, and
 * accept visitors.
 */
package net.talvomex.util;

import java.io.Serializable;
import java.util.Iterator;

public interface IpComponent extends Serializable {
	public boolean contains(IpComponent candidateIp);
	public void add(IpComponent origChild);
	public Iterator iterator();
	public void accept(IpComponentVisitor visitor);
	public void each(IpComponentVisitor visitor);
}
