/*
 * Builds an EmailResponse from one XML element. It copies the element's responseId, name, account,
 * gateway and from attributes, then splits the single subjectBody attribute into a subject and a
 * body through ResponseUtil.
 */
package net.talvomex.rssp.cas.server;

import org.jdom.Element;
import org.jdom.JDOMException;

public class EmailResponseFactory extends ResponseFactory {

    public static final String EMAIL = "email";
    public static final String RESPONSE_ID = "responseId";
    public static final String EMAIL_NAME = "name";
    public static final String SENDER = "from";
    public static final String GATEWAY = "gateway";
    public static final String ACCOUNT = "account";
    public static final String SUBJECT_BODY = "subjectBody";

    protected EmailResponseFactory(Element element) {
        super(element);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.talvomex.rssp.cas.server.ResponseFactory#createResponse()
     */
    @Override
    public Response createResponse() throws JDOMException {        
        EmailResponse response = new EmailResponse(element.getAttributeValue(RESPONSE_ID));
        response.setName(element.getAttributeValue(EMAIL_NAME));
        response.setAccount(element.getAttributeValue(ACCOUNT));
        response.setGateway(element.getAttributeValue(GATEWAY));
        response.setSender(element.getAttributeValue(SENDER));
        
        // One attribute holds both subject and body, and getSubjectContent and getBodyContent each
        // take their part from the same string. When the attribute is absent, JDOM returns null
        // here, and that null is what ResponseUtil receives.
        String subjectBody = element.getAttributeValue(SUBJECT_BODY);
        String subjectContent = ResponseUtil.getInstance().getSubjectContent(subjectBody);
        String bodyContent = ResponseUtil.getInstance().getBodyContent(subjectBody);
        
        response.setSubject(subjectContent);
        response.setBody(bodyContent);
        return response;
    }


}
