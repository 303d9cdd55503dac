package net.talvomex.rssp.cas.server;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Per-alert user-defined response. Fires the response by executing
 * the specified command with the specified arguments.
 */
public class UserDefinedResponseFactory extends ResponseFactory {

    public static final String RESPONSE_ID = "responseId";
    
    public static final String NAME = "name";
    
    public static final String COMMAND = "command";
    
    public static final String ARGUMENTS = "arguments";
        
    /**
     * This constructor is protected so other classes cannot invoke it
     * directly.
     * @param description	The description
     */
    protected UserDefinedResponseFactory(Element description) {
        super(description);
    }
    
    /**
     * The Response returned from this method depends upon properties 
     * defined in the XML description. 
     * @return The response
     */
    public Response createResponse() throws JDOMException {
        	UserDefinedResponse response = new UserDefinedResponse(element.getAttributeValue(RESPONSE_ID));
            response.setName(element.getAttributeValue(NAME));
            response.setCommand(element.getAttributeValue(COMMAND));
            // The arguments attribute may hold parameter references that UserDefinedResponse fills
            // from the event at fire time.
            response.setArguments(element.getAttributeValue(ARGUMENTS));

            return response;
    }
}
