/*
 * Builds ServerConfig instances either from configuration properties read through ServerUtils or
 * from built-in defaults. Each port is looked up by its key in the Port enum and parsed as an
 * integer. When parsing fails, a warning is logged and the enum's default port is used instead.
 * Appliance state, appliance version, the temp folder and the registry host come directly from
 * ServerUtils.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.server.ServerUtils;

import org.apache.log4j.Logger;

public class ServerConfigBuilder {

	private static final Logger logCategory = Logger.getLogger(ServerConfig.class);
	private static final String SERVER_DEFAULT_TEMP_FOLDER = "iss.sync.root.temp";
	private static final String REGISTRY_HOST_KEY = "iss.server.registry";

	/**
	 * Pairs each port's configuration key with the fallback port used both on parse failure and by
	 * getDefaultValues.
	 */
	private enum Port {
		WEBSERVER("iss.server.webserver.ssl.port", 3994),
		JNDI("iss.server.jndi.port", 1099),
		REGISTRY("iss.server.registry.port", 3998),
		SERVER("iss.server.port", 3999),
		SC_REGISTRY("iss.sc.registry.port", 3996),
		SC_SERVER("iss.sc.server.port", 3997);

		private String key;
		private int defaultPort;

		private Port(String key, int defaultPort) {
			this.key = key;
			this.defaultPort = defaultPort;
		}

		public Integer getDefaultPort() {
			return defaultPort;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * Returns a ServerConfig object read from the configuration properties.
	 * Ports that are not valid numbers fall back to their default values.
	 */
	public static ServerConfig getServerConfig() throws ConfigBundleException {

		Integer sslPort = getPortFromConfigFile(Port.WEBSERVER);
		Integer jndiPort = getPortFromConfigFile(Port.JNDI);

		Integer sensorControllerRegistryPort = getPortFromConfigFile(Port.SC_REGISTRY);
		Integer sensorControllerRMIPort = getPortFromConfigFile(Port.SC_SERVER);
		Integer cleartextRegistryPort = getPortFromConfigFile(Port.REGISTRY);
		// The iss.server.port value becomes the SSL registry port and iss.server.registry.port
		// becomes the cleartext one. ServerConfig also returns these as its RMI ports.
		Integer sslRegistryPort = getPortFromConfigFile(Port.SERVER);
		Boolean isAppliance = ServerUtils.isAppliance();
		String applianceVersion = ServerUtils.getApplianceVersion();
		String logFilePath = ServerUtils.getConfigurationProperty(SERVER_DEFAULT_TEMP_FOLDER);
		// Unlike the temp folder lookup, this call passes localhost as the fallback value.
		String registryHost = ServerUtils.getConfigurationProperty(REGISTRY_HOST_KEY, "localhost");

		return new ServerConfig(sslPort, jndiPort, applianceVersion, isAppliance, logFilePath, registryHost,
				cleartextRegistryPort, sslRegistryPort, sensorControllerRegistryPort, sensorControllerRMIPort);
	}

	/**
	 * Reads no configuration and uses empty strings for the version, log path and host. Because
	 * the appliance flag is false, getApplianceVersion and getAdminAppHttpsPort throw on the
	 * result.
	 */
	public static ServerConfig getDefaultValues() {
		return new ServerConfig(Port.WEBSERVER.getDefaultPort(), Port.JNDI.getDefaultPort(), "",
				Boolean.FALSE, "", "", Port.REGISTRY.getDefaultPort(), Port.SERVER.getDefaultPort(),
				Port.SC_REGISTRY.getDefaultPort(), Port.SC_SERVER.getDefaultPort());
	}

	/**
	 * Logs the message key with its arguments at warn level; the argument order is default port,
	 * exception, then key.
	 */
	private static void handleNumberFormatException(String failedMessageKey, Object[] args) {
		logCategory.warn(new LocalizedMessage(failedMessageKey,	args));
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException for both a null and a non-numeric value, so a
	 * missing key also falls back. For example, if iss.server.registry.port is abc, a warning is
	 * logged and 3998 is returned. ConfigBundleException still propagates to the caller.
	 */
	private static int getPortFromConfigFile(Port port) throws ConfigBundleException {
		try {
			return Integer.valueOf(ServerUtils.getConfigurationProperty(port.getKey()));
		} catch (NumberFormatException nfe) {
			handleNumberFormatException("Server.FailedNotAPortNumber", new Object[] {
					port.getDefaultPort(), nfe, port.getKey()});
			return port.getDefaultPort();
		}
	}
}
