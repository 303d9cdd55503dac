/*
 * Fetches an agent's identity object from a remote service. The call is packed as method name,
 * parameter types and arguments (the current user's SID and the agent GUID), then serialized and
 * submitted through SiteServicesAPI, and the reply is deserialized. Any failure becomes
 * OperationFailedException.
 */
package net.talvomex.rssp.server;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

public class SensorServicesAPI {

	private static final String METHOD_GET_IDENTITY_OBJECT = "getAgentIdentityObject";
	private static final String RESOURCE_SERVICE = "/iss/sensor_services/bean";

	public static Object getAgentIdentityObject(String agentGuid) throws OperationFailedException {
		Class[] classes = new Class[] { String.class, String.class };
		Object[] params = new Object[] { getUserId(), agentGuid };
		Object[] call = new Object[] { METHOD_GET_IDENTITY_OBJECT, classes,
				params };
		SiteServicesAPI siteServicesAPI = new SiteServicesAPI();
		try {
			byte[] requestBytes = siteServicesAPI.serializeObject(call);
			byte[] responseBytes = siteServicesAPI.submitRequest(
					RESOURCE_SERVICE, requestBytes);
			return siteServicesAPI.deserializeObject(responseBytes);
		} catch (Exception e) {
			throw new OperationFailedException(e);
		}
	}

	/**
	 * Returns null when there is no current user, and that null is then sent as the first
	 * argument.
	 */
	private static String getUserId() {
		User user = User.getCurrentUser();
		return user == null ? null : user.getSID();
	}

}
