/*
 * Base class for health checks configured from a role-file entity, which supplies the data reader
 * class name, an optional args element and a threshold. A check with no threshold, or with an
 * ignored one, counts as diagnostic. It always evaluates to Informational, and the state and
 * severity setters leave it unchanged.
 */
package net.talvomex.rssp.server.health;

import net.talvomex.rssp.entity.SiteNotificationSeverity;
import net.talvomex.rssp.entity.health.HealthCheckEntity;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.server.health.readers.HealthDataReader;

import org.jdom.Element;

public abstract class AbstractHealthCheck implements HealthCheck 
{
	//Fields
	//=======
	private HealthCheckEntity checkEntity;
	private HealthCheckState state;
	private SiteNotificationSeverity severity;
	
	//Constructors
	//============
	protected AbstractHealthCheck() {
		
	}
	
	//Individual Operations
	//=====================
	public HealthDataReader getDataReader() throws ClassNotFoundException,
			IllegalAccessException, InstantiationException {
		
		// Requires setCheckEntity first. Each call loads the named class and builds a new instance
		// through its no-arg constructor. A null or empty name raises InstantiationException with
		// the check key in the message.
		String dataReaderClassName = this.checkEntity.getDataReader();
		
		if(dataReaderClassName == null || dataReaderClassName.isEmpty()){
			throw new InstantiationException("Missing dataReader attribute in the role file for the following check key " + this.checkEntity.getKey());
		}
		Class clazz = Class.forName(dataReaderClassName);
		HealthDataReader dataReader = (HealthDataReader)(clazz.newInstance());
		return dataReader;
	}
	

	protected void setDefaultStateAndSeverity() {
		// State is assigned directly rather than through setState, because setState ignores
		// diagnostic checks and their state would stay unset.
		this.state = isDiagnosticCheck() ? HealthCheckState.Informational
				: HealthCheckState.Succeed;
        setSeverity(SiteNotificationSeverity.forState( getState()) );
	}
	//State Control
	//=============
	public HealthCheckState getState() {
		return state;
	}

	public void setState(HealthCheckState state) {
		// For diagnostic checks the call is silently ignored.
		if(!this.isDiagnosticCheck()) {
			this.state = state;
		}
	}
	
	public SiteNotificationSeverity getSeverity() {
		return severity;
	}

	public void setSeverity(SiteNotificationSeverity severity) {
		if(!this.isDiagnosticCheck()) {
		this.severity = severity;
		}
	}

	protected boolean isDiagnosticCheck() {
		// True when no entity is set, the entity has no threshold, or the threshold is marked
		// ignore.
		return getThreshold() == null || getThreshold().isIgnore();
	}
	//Properties
	//==========
	public void setCheckEntity(HealthCheckEntity checkEntity) {
		//This entity comes from a health sensor role file.
		this.checkEntity = checkEntity;
		// Args are optional in the role file; setArguments runs only when an element is present.
		Element args = checkEntity.getArgsElement();
		if(args != null){
			setArguments(checkEntity.getArgsElement());
		}
	}
	
	/**
	 * Hook for subclasses to read their args element; the base class ignores it.
	 */
	public void setArguments(Element element) {
	}
	
	public HealthCheckEntity getCheckEntity() {
		return this.checkEntity;
	}
	
	protected HealthCheckThreshold getThreshold() {
		HealthCheckEntity checkEntity = getCheckEntity();
		if(checkEntity != null){
			return checkEntity.getThreshold();
		}
		return null;
	}
	
	//Threshold Operations
	protected HealthCheckState performThresholdCheck(Object value) {
		if (!isDiagnosticCheck())
        {
            // The threshold maps the measured value to a check state.
            return getThreshold().performCheck(value);
        } else { // diagnostic checks are always informational
            return HealthCheckState.Informational;
        }
	}
}
