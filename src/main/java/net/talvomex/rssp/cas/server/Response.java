package net.talvomex.rssp.cas.server;

/**
 * A global response of the central alerting policy (email, SNMP trap, user-defined command),
 * fired for the events of the rules that name it.
 */
public abstract class Response
{
	private String responseId;
	private String responseType;

	public Response(String id, String responseType)
	{
		this.responseId = id;
		this.responseType = responseType;
	}

	public String getResponseId()
	{
		return responseId;
	}

	public String getResponseType()
	{
		return responseType;
	}

	/**
	 * Carries out the response for the event.
	 *
	 * @return true if it was carried out
	 */
	public abstract boolean fire(CAEvent caEvent);
}
