package net.talvomex.rssp.cas.server;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.EmailUtil;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * Response that sends an email whose subject and body carry parameter placeholders filled from the
 * firing event.
 */
public class EmailResponse extends Response { 
    public static final String RESPONSE_TYPE = "email";
    private String gateway;
    private String sender;
    private String account;
    private String subject;
    private String body;
    private String name;
    
    private static final String START_TAG = "<";
    private static final String END_TAG = ">";
    private transient Logger logger = Logger.getLogger("net.talvomex.rssp.cas");
    
    public EmailResponse(String id) {
        super(id, EmailResponse.RESPONSE_TYPE);
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }
    
    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * @param gateway The gateway to set.
     */
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * @param sender The sender to set.
     */
    public void setSender(String sender) {
        this.sender = sender;
    }
  
    /**
     * @param account The account to set.
     */
    public void setAccount(String account) {
        this.account = account;
    }
  
   /**
     * @param subject The subject to set.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

   /**
     * @param body The body to set.
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * @return Returns the gateway.
     */
    public String getGateway() {
        return gateway;
    }

    /**
     * @return Returns the sender.
     */
    public String getSender() {
        return sender;
    }

    /**
     * @return Returns the account.
     */
    public String getAccount() {
        return account;
    }

    /**
     * @return Returns the subject.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @return Returns the body.
     */
    public String getBody() {
        return body;
    }
    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.cas.server.Response#fire(net.talvomex.rssp.cas.server.CAEvent)
     */
    public boolean fire(CAEvent event) {
        // 1. Get params from subject
        // 2. For each param replace with values from event
        // 3. use EmailUtil to send message
        List<String> paramList = ResponseUtil.getInstance().getParamMatches(subject);
        String emailSubject = populateParams(subject, paramList, event);
        // Newlines are flattened to spaces because a mail subject must stay on one header line,
        // and an event value may contain line breaks.
        emailSubject = emailSubject.replace('\n', ' ');
        
        paramList = ResponseUtil.getInstance().getParamMatches(body);
        String emailBody = populateParams(body, paramList, event);
        
        // add prefix to subject if defined
        Map results = EmailUtil.getInstance().sendMail(gateway, sender, account, 
                emailSubject, 
                ResponseUtil.getInstance().getSubjectPrefix(event.getId()),
                emailBody, null);

        Iterator resultsIter = results.keySet().iterator();
        while (resultsIter.hasNext()) {
            String email = (String) resultsIter.next();
            logger.info("Result for (" + email + "):" + results.get(email));
        }

        // Returns true whatever the per-recipient results say; failures only appear in the log.
        return true;
    }
    
    /**
     * Replaces each listed placeholder in contents with the event attribute's formatted value. A
     * placeholder whose attribute is missing or empty is left as it was, with no spaces inside the
     * angle brackets.
     */
    public String populateParams(String contents,
            List<String> paramList, CAEvent event) {
        Iterator<String> iter = paramList.iterator();
        while (iter.hasNext()) {
            String param = iter.next();
            // name in contents is Source_Port but event attribute is SourcePort
            String attrName = param;
            if (param.equals("Source_Port")) {
                attrName = "SourcePort";
            }           
            String attributeValue = event.getAttribute(attrName);
            if (StringUtil.isNullOrEmpty(attributeValue)) {
                attributeValue = START_TAG + param + END_TAG;
            } else {
                attributeValue = ResponseUtil.getInstance().format(attrName, attributeValue);
            }
            
            // any number of spaces is allowed around the param name 
            // between "<" and ">" in contents
            String pattern = START_TAG + "\\x20*+"
                    + StringUtil.escapeRegex(param) + "\\x20*+"+ END_TAG;
            try {
                // Split on the pattern and rejoin with the value inserted literally.
                String[] results = contents.split(pattern, -1);
                StringBuffer result = new StringBuffer(results[0]);
                for (int i = 1; i < results.length; i++) {
                    result.append(attributeValue);
                    result.append(results[i]);
                }
                contents = result.toString();
                logger.debug("contents with populated params: " + contents);
            } catch (PatternSyntaxException pse) {
                logger.error(new LocalizedMessage("CAS.patternSyntaxException",
                        pattern), pse);
            }
        }
        return contents;
    }
}
