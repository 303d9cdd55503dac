/*
 * Health data that pairs a timestamp with an artifact name and reports "timestamp: artifact" as
 * its current value. Only the two-argument constructor marks it non-empty, even when either
 * argument is null.
 */
package net.talvomex.rssp.entity.health.data;

import java.util.Date;

public class ApplicationArtifactHealthData extends HealthData
{
    protected Date timestamp;
    protected String artifact;
    
    public ApplicationArtifactHealthData()
    {
        
    }
    
    public ApplicationArtifactHealthData(Date timestamp, String artifact)
    {
        this.timestamp = timestamp;
        this.artifact = artifact;
        isEmpty = false;
    }
    
    public Date getTimestamp()
    {
        return this.timestamp;
    }

    public String getArtifact()
    {
        return this.artifact;
    }

    @Override
    public Object getCurrentValue()
    {
        return getTimestamp() + ": " + getArtifact();
    }
}
