/*
 * Double-dispatch callbacks, one per component kind, invoked from a component's accept method.
 */
package net.talvomex.util;

@SuppressWarnings("unchecked")
public interface IpComponentVisitor {
    public void visitIpRangeComponent(IpRangeComponent range);
    public void visitSingleIpComponent(SingleIpComponent single);
    public void visitIpComposite(IpComposite composite);
}
