/*
 * Contract for a health check tied to the role-file entity that configures it.
 */
package net.talvomex.rssp.server.health;

import net.talvomex.rssp.entity.health.HealthCheckEntity;

public interface HealthCheck 
{

    public HealthCheckEntity getCheckEntity();
    
    public void setCheckEntity(HealthCheckEntity checkEntity);
}
