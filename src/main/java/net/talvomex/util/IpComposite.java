/*
 * Treats an ordered list of child components as one component. Containment succeeds as soon as any
 * child contains the candidate. toString joins the children's text. each forwards the visitor down
 * to every child, while accept only hands the composite itself to the visitor.
 */
package net.talvomex.util;

import java.util.Iterator;
import java.util.LinkedList;

public class IpComposite implements IpComponent {
    LinkedList list = new LinkedList();

    /**
     * Stops at the first matching child; an empty composite contains nothing.
     */
    public boolean contains(IpComponent ipComponent) {
        //iterate through the list and see if any of the components in the list
        //contain the input IP component
        Iterator i = this.list.iterator();
        while (i.hasNext()) {
            IpComponent comp = (IpComponent) i.next();
            if (comp.contains(ipComponent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Children keep insertion order for iteration and toString; duplicates are kept as given.
     */
    public void add(IpComponent origChild) {
        list.add(origChild);
    }

    public Iterator iterator() {
        return list.iterator();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        Iterator i = list.iterator();
        while (i.hasNext()) {
            buf.append(i.next().toString());
            // The comma goes only between items, so three children give "a, b, c" with no trailing
            // separator.
            if (i.hasNext()) {
                buf.append(", ");
            }
        }
        return buf.toString();
    }

    public void accept(IpComponentVisitor visitor) {
        visitor.visitIpComposite(this);
    }

    public void each(IpComponentVisitor visitor) {
        Iterator i = list.iterator();
        while (i.hasNext()) {
            IpComponent comp = (IpComponent) i.next();
            comp.each(visitor);
        }
    }
}
