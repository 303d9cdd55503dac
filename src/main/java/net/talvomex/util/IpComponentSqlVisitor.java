/*
 * Collects SQL text from a component tree into two buffers. Range components become fragments
 * built by IpRangeStringBuilder with its HOSTS and BETWEEN options. Single addresses become a
 * comma-separated list of their numeric values. Call getRange and getSingle after visiting.
 */
package net.talvomex.util;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IpComponentSqlVisitor implements IpComponentVisitor {
    StringBuffer rangeBuffer = new StringBuffer();
    StringBuffer singleBuffer = new StringBuffer();

    public void visitIpRangeComponent(IpRangeComponent range) {
    	List address=new ArrayList();
    	// Range bounds go through their string form to become InetAddress values for the builder.
    	InetAddress start = IpConversion.toInetAddress(range.start.toString());
    	InetAddress end = IpConversion.toInetAddress(range.end.toString());
    	address.add(start);
    	address.add(end);
        this.rangeBuffer.append(new StringBuffer(new IpRangeStringBuilder().generateSQL(address,IpRangeStringBuilder.HOSTS,IpRangeStringBuilder.BETWEEN)));
    }

    public void visitSingleIpComponent(SingleIpComponent single) {
        // The separator goes before every item except the first, so two singles give "a, b".
        if (this.singleBuffer.length() > 0) {
            this.singleBuffer.append(", ");
        }
        this.singleBuffer.append(single.getBigInteger());
    }

    /**
     * Each child dispatches back through accept, so nested composites are walked recursively.
     */
    public void visitIpComposite(IpComposite composite) {
        Iterator i = composite.iterator();
        while (i.hasNext()) {
            ((IpComponent) i.next()).accept(this);
        }
    }

    public String getRange() {
        return this.rangeBuffer.toString();
    }

    public String getSingle() {
        return this.singleBuffer.toString();
    }
}
