/*
 * Holds the server's web, JNDI, registry and sensor controller ports, its registry host, a log
 * path and its appliance state as one serializable value. The constructor is package-private, so
 * instances come from this package, such as ServerConfigBuilder, which fills them from
 * configuration properties or from built-in defaults. The host name and log path are the only
 * fields that can change after construction.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public class ServerConfig implements Serializable {

	private static final long serialVersionUID = -1586576782672868616L;
	private Integer sslPort;
	private Integer jndiPort;
	private String applianceVersion;
	private Boolean isAppliance;
	private String logFilePath;
	private String registryHost;
	private Integer cleartextRegistryPort;
	private Integer sslRegistryPort;
	private Integer sensorControllerRegistryPort;
	private Integer sensorControllerRMIPort;

	ServerConfig(Integer sslPort, Integer jndiPort, String applianceVersion, Boolean isAppliance, String logFilePath,
			String registryHost, Integer cleartextRegistryPort, Integer sslRegistryPort,
			Integer sensorControllerRegistryPort, Integer sensorControllerRMIPort) {
		this.sslPort = sslPort;
		this.jndiPort = jndiPort;
		this.applianceVersion = applianceVersion;
		this.isAppliance = isAppliance;
		this.logFilePath = logFilePath;
		this.registryHost = registryHost;
		this.cleartextRegistryPort = cleartextRegistryPort;
		this.sslRegistryPort = sslRegistryPort;
		this.sensorControllerRegistryPort = sensorControllerRegistryPort;
		this.sensorControllerRMIPort = sensorControllerRMIPort;
	}

	public Integer getSslWebserverPort() {
		return sslPort;
	}

	/**
	 * Returns the sensor controller registry port; the RMI port is kept in a separate field.
	 */
	public Integer getSensorControllerPort() {
		return sensorControllerRegistryPort;
	}
	
	public Integer getSensorControllerRMIPort() {
		return sensorControllerRMIPort;
	}

	public Integer getJndiPort() {
		return jndiPort;
	}

	public String getApplianceVersion() {
		// Unboxes the Boolean flag, so a config that is not an appliance throws instead of
		// returning a version.
		if (!isAppliance) {
			throw new RuntimeException("not appliance");
		}
		return applianceVersion;
	}

	public boolean isAppliance() {
		return isAppliance;
	}

	/**
	 * The admin HTTPS port is a fixed value rather than a configured one, and only appliance
	 * configs can ask for it.
	 */
	public int getAdminAppHttpsPort() {
		if (!isAppliance) {
			throw new RuntimeException("not appliance");
		}
		return 8098;
	}

	public String getLogFilePath() {
		return logFilePath;
	}

	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
	}

	public Integer getSSLRegistryPort() {
		return sslRegistryPort;
	}

	public Integer getCleartextRegistryPort() {
		return cleartextRegistryPort;
	}

	/**
	 * Returns the same field as getSSLRegistryPort; no separate RMI port is stored, and the same
	 * holds for getCleartextRMIPort.
	 */
	public Integer getSSLRMIPort() {
		return sslRegistryPort;
	}

	public Integer getCleartextRMIPort() {
		return cleartextRegistryPort;
	}

	public String getHostname() {
		return registryHost;
	}

	public void setHostname(String registryHost) {
		this.registryHost = registryHost;
	}
}
