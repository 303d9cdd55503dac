package net.talvomex.rssp.cas.server;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 
 * Class used to parse the description for SNMP response.
 */
public class SnmpResponseFactory extends ResponseFactory {

	public static final String RESPONSE_ID = "responseId";
	
	public static final String SNMP_NAME = "name";
	
	public static final String MANAGER = "manager";
	
	public static final String COMMUNITY = "community";
	
	public static final String VERSION = "version";
	
	/**
	 * This constructor is protected so other classes cannot invoke it
	 * directly.
	 * @param description	The description
	 */
	protected SnmpResponseFactory(Element description) {
		super(description);
	}

	/**
	 * The Response returned from this method depends upon properties defined in the XML
	 * description. <br>
	 * The {@link net.talvomex.rssp.cas.server.SnmpResponse} returned from this method has the following properties: <br>
	 * <table border ="1" width = 300>
	 * <tr><td>ResponseId<td>  required  <td>  ResponseId of the Response.</tr>
	 * <tr><td>Manager:<td>  required  <td>  Network Address of the target
	 * system to receive SNMP traps</tr>
	 * <tr><td>Community<td> required <td>  Name of the community used to
	 * register and/or obtain a trap from a SNMP agent.</tr>
	 * </table>
	 * @return	The response
	 */
	public Response createResponse() throws JDOMException {
		SnmpResponse response = new SnmpResponse(element.getAttributeValue(RESPONSE_ID));
		response.setName(element.getAttributeValue(SNMP_NAME));
		response.setManager(element.getAttributeValue(MANAGER));
		response.setCommunity(element.getAttributeValue(COMMUNITY));
		// An absent version attribute defaults to "V1"; any present value other than "V1" later
		// yields an SNMPv2c trap.
		response.setVersion(element.getAttribute(VERSION)!=null?element.getAttributeValue(VERSION):"V1");
		return response;
	}
}
