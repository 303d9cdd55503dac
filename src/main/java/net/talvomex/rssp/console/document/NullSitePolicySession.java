/*
 * A SitePolicySession whose single constructor argument is always null.
 */
package net.talvomex.rssp.console.document;

public class NullSitePolicySession extends SitePolicySession{

    public NullSitePolicySession(){
        super(null);
    }
}
