/*
 * Contract for a health check result whose entity, check state and severity can be set after
 * creation, with key and sub-key lookups and serialization into a JDOM element.
 */
package net.talvomex.rssp.entity.health;

import net.talvomex.rssp.entity.SiteNotificationSeverity;

import org.jdom.Element;

public interface HealthResult
{
	public void setHealthEntity(HealthEntity s);
	public void setState(HealthCheckState s);
	public void setSeverity(SiteNotificationSeverity s);
	public HealthEntity getHealthEntity();
	public String getKey();
	public HealthCheckState getState();
	public SiteNotificationSeverity getSeverity();
	public String getSubKey();
	public Element toXML(Element root);
}
