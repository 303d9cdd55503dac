/*
 * Serializable pair of a transferred object and its site memento, both set once in the constructor
 * and only read afterwards. Serialization works only if both values are serializable themselves.
 */
package net.talvomex.rssp.console.grouping;

import java.io.Serializable;

public class ObjectTransferMemento implements Serializable {

    private Object object;
    private SiteMemento siteMemento;

    public ObjectTransferMemento(Object object, SiteMemento siteMemento) {
        this.object = object;
        this.siteMemento = siteMemento;
    }

    public Object getObject() {
        return object;
    }

    public SiteMemento getSiteMemento() {
        return siteMemento;
    }
}
