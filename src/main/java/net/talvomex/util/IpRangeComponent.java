/*
 * Models an inclusive span of addresses as two SingleIpComponent bounds, ordered at construction
 * so start never exceeds end. Its iterator hands out only those two bounds, which lets contains
 * treat another range as its endpoints. each walks every value between the bounds for a visitor.
 * Equality and hash depend only on the bounds; the cidr text is used only by toString.
 */
package net.talvomex.util;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The IpRangeComponent represents a range of IP addresses by its start and end
 * values, optionally keeping the cidr notation it was created from.
 */
public class IpRangeComponent implements IpComponent {

	SingleIpComponent start;
	SingleIpComponent end;
	String cidrValue;
        
	/**
	 * Yields start on the first call and end on the second; a third call throws, so callers see
	 * exactly two elements.
	 */
	class IpRangeIterator implements Iterator {

		int next = 0;

		public boolean hasNext() {
			return next < 2;
		}

		public Object next() {
			if (next == 0) {
				next++;
				return start;
			}
			if (next == 1) {
				next++;
				return end;
			}
			throw new NoSuchElementException();
		}

		public void remove() {
			throw new UnsupportedOperationException(
				"Method remove() not yet implemented.");
		}
	}

	public IpRangeComponent(BigInteger aStart, BigInteger aEnd) {
		this(new SingleIpComponent(aStart), new SingleIpComponent(aEnd), null);
	}

	public IpRangeComponent(SingleIpComponent aStart, SingleIpComponent aEnd,
			String cidrValue) {
		start = aStart;
		end = aEnd;

		// Swapping keeps start <= end, which contains and each rely on; a range built from 10 and
		// 5 stores start 5 and end 10.
		if (aStart.compareTo(aEnd) > 0) {
			start = aEnd;
			end = aStart;
		}

		this.cidrValue = cidrValue;
	}

	public boolean contains(IpComponent component) {
		
		// A range argument iterates to its two bounds, so it is contained when both bounds fall
		// inside; a non-single element is checked by recursing on it.
		for (Iterator i = component.iterator(); i.hasNext();) {
			IpComponent subComp = (IpComponent) i.next();
			if (subComp instanceof SingleIpComponent) {
				SingleIpComponent single = (SingleIpComponent) subComp;
				if (single.compareTo(start) >= 0 && single.compareTo(end) <= 0)
					continue;
				return false;
			}
			else if(!contains(subComp))
				return false;
		}
		return true;
	}

	public int hashCode() {
		int result = 17;
		result = (37 * result) + start.hashCode();
		result = (37 * result) + end.hashCode();
		return result;
	}

	/**
	 * Compares against the bounds read through the other range's iterator; cidrValue is ignored
	 * here, as it is in hashCode.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof IpRangeComponent && obj != null) {
			IpRangeComponent ipRangeObj = (IpRangeComponent)obj;
			
			Iterator i = ipRangeObj.iterator();
			Object strtIpObj = i.next();
			Object endIpObj = i.next();
			
			if (strtIpObj instanceof SingleIpComponent && endIpObj instanceof SingleIpComponent) {
				if(start.equals((SingleIpComponent) strtIpObj) && end.equals((SingleIpComponent) endIpObj)) {
					return true;
				} else { 
					return false;  // The start or end does not equal/match
				}
			} else { // These are not of type SingleIpComponent
				return false;
			}				
		} else { // Not IpRangeComponent
			return false;
		}	
	}

	public void add(IpComponent component) {
		// nothing to do
	}

	public Iterator iterator() {
		return new IpRangeIterator();
	}

	public String toString() {
		if (cidrValue != null)
			return cidrValue;
		return start + "-" + end;
	}

	public void accept(IpComponentVisitor visitor) {
		visitor.visitIpRangeComponent(this);
	}

	public void each(IpComponentVisitor ipComponentVisitor) {
		// the length of the range of values
		BigInteger lengthOfRange = end.getBigInteger().subtract(
				start.getBigInteger());

		BigInteger currentIp = start.getBigInteger();

		for (BigInteger i = BigInteger.ZERO; i.compareTo(lengthOfRange) <= 0; i = i.add(BigInteger.ONE)) {

			SingleIpComponent comp = new SingleIpComponent(currentIp);
			ipComponentVisitor.visitSingleIpComponent(comp);

			currentIp = currentIp.add(BigInteger.ONE);

		}
	}

	public static void main(String[] args) throws Exception {
		IpComponent c = IpComponentFactory.newInstance().parse(
				"203.0.113.0-203.0.113.255");
		IpRangeComponent comp = (IpRangeComponent) c.iterator().next();
		System.out.println(comp.start.getBigInteger() + " "
				+ comp.end.getBigInteger());
	}

}
