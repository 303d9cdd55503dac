package net.talvomex.rssp.entity;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Direct license strategy that requests licenses by the core GUID.
 */
public class SPCoreLicenseStrategy
    extends DirectLicenseStrategy {

    /**
     * Logger
     */
    private static Logger trace = Logger
            .getLogger(SPCoreLicenseStrategy.class);

    public SPCoreLicenseStrategy(Element element) {
    	super(element);
    }

    /**
     * Licenses are requested by the component's core GUID rather than by any agent identifier.
     */
    @Override
    protected String getLicenseRequestAgentId(ComponentInfo component) {

        return component.getCoreGUID();
    }

}
