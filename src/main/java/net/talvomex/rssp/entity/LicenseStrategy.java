/*
 * Contract for strategies that work through a LicensingServiceProxy on components and collected
 * license statistics; operations take untyped Map and List arguments and may throw IOException,
 * and a boolean setting with its getter controls logging to file.
 */
package net.talvomex.rssp.entity;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.cml.licensingservice.LicensingServiceProxy;

public interface LicenseStrategy
{
    public void handleComponent(LicensingServiceProxy licProxy, ComponentInfo cmpInfo, 
            Date lastRuntime, Map parameters) throws IOException;

    public void handleStatsCollection(LicensingServiceProxy licProxy, List licenseStats, 
            Map parameters, Role role) throws IOException;

    public void newComponentRequest(LicensingServiceProxy licProxy, ComponentInfo cmponent,
            Date requestRuntime, Map componentProductNumbers) throws IOException;

    public void setLoggingToFile(boolean saveLicStatsWarnningsToFile);

    public boolean logToFile();
}
