/*
 * License strategy that enforces nothing: each of its three callbacks has an empty body, so
 * components and statistics pass through without checks and the out-of-compliance map is left
 * untouched. Only the log-to-file flag is kept, and it defaults to true.
 */
package net.talvomex.rssp.entity;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy;

import org.jdom.Element;

/**
 * This is the strategy to use when you want to not restrict any licensed avenues
 */
public class UnlicensedStrategy implements LicenseStrategy {
 
    /**
     * Defaults to true until setLoggingToFile changes it.
     */
    private boolean m_bLogToFile = true;
    
    public void setLoggingToFile(boolean trueOrFalse) {
        m_bLogToFile = trueOrFalse;
    }
    
    public boolean logToFile() {
        return m_bLogToFile;
    }
    
    public UnlicensedStrategy() {}
    
    /**
     * The element is not read; this behaves the same as the no-argument constructor.
     */
    public UnlicensedStrategy(Element element) {
        this();
    }
    
    public void handleComponent(LicensingServiceProxy proxy, ComponentInfo info, Date date, Map outofCompliance) throws IOException {
    }

    public void newComponentRequest(LicensingServiceProxy proxy, ComponentInfo info, Date date, Map outofCompliance) throws IOException {
    }

    public void handleStatsCollection(LicensingServiceProxy proxy, List statGroup, Map outofCompliance, Role role) throws IOException {
    }
}
