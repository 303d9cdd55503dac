/*
 * Base for factories that each turn one XML element, held in the package-visible element field,
 * into a Response through createResponse.
 */
package net.talvomex.rssp.cas.server;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

public abstract class ResponseFactory {
    Element element;
    protected transient Logger logger = Logger.getLogger("net.talvomex.rssp.cas");

    protected ResponseFactory(Element element) {
        this.element = element;
    }    

    /** 
     * Specific factories must implement.
     */
    public abstract Response createResponse() throws JDOMException;
}
