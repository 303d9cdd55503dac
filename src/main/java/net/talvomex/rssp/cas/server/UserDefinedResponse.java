package net.talvomex.rssp.cas.server;

import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * The per-alert User-defined Response fires the response by executing
 * the specified command with the specified arguments
 */
public class UserDefinedResponse extends Response {

    public static final String RESPONSE_TYPE = "UserDefined";
    
    private String name;
    private String command;
    private String arguments;
    
    private static final String START_TAG = "<";
    private static final String END_TAG = ">";
    
	private transient Logger logger = Logger.getLogger("net.talvomex.rssp.cas");
    
    /**
     * User defined constructor
     * @param id	Response ID
     */
    public UserDefinedResponse(String id) {
        super(id, RESPONSE_TYPE);
    }

    /**
     * Returns the user defined response name
     * @return	The user defined response name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the user defined response  name
     * @param name	The user defined response name
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Returns the user defined response command
     * @return	The user defined response command
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the user defined response command
     * @param command	The user defined response command
     */
    public void setCommand(String command) {
        this.command = command;
    }
    
    /**
     * Returns the user defined response arguments
     * @return	The user defined response arguments
     */
    public String getArguments() {
        return arguments;
    }

    /**
     * Sets the user defined response arguments
     * @param arguments	The user defined response arguments
     */
    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    /**
     * Fires the per-alert user-defined response
     * @param caevent	The event which caused the response to fire
     */
    public boolean fire(CAEvent caevent) {
        // Each parameter found in the arguments becomes one '!'-separated value; the original
        // argument text is then replaced.
        List<String> paramList = ResponseUtil.getInstance().getParamMatches(arguments == null ? "" : arguments);
        String args = populateParams(arguments, paramList, caevent);
        UserDefinedResponseUtil.getInstance().processUserDefinedCommand(command,args);
        return true;
    }
    
    /**
     * Populates parameters
     * @param content	The content
     * @param paramList	The parameter list
     * @param caevent	The event
     * @return	The populated parameters string
     */
    public String populateParams(String content, List<String> paramList, CAEvent caevent){
        Iterator iter = paramList.iterator();
        StringBuffer result = new StringBuffer();
        if (content != null && !iter.hasNext())
            content = content.replace("\\", "\\\\");
        while (iter.hasNext()) {
            String param = (String) iter.next();
            String attributeValue = caevent.getAttribute(param);
            // A missing or empty attribute is passed as "<name>" so the command still receives a
            // placeholder in that position.
            if (StringUtil.isNullOrEmpty(attributeValue)){
                String errorMessage = START_TAG+param+END_TAG;
                attributeValue = errorMessage;
            }
            attributeValue = ResponseUtil.getInstance().format(param, attributeValue);
            // Escaping keeps a '!' or backslash inside a value from being read as a separator by
            // splitArguments.
            result.append(escapeArgument(attributeValue));
            result.append("!");
            content = result.toString();
        }
        // Drops the separator added after the last value; a null content with no parameters becomes
        // an empty string.
        if (content == null)
            content = "";
        else if (content.endsWith("!"))
            content = content.substring(0, content.length()-1);
        return content;
    }

    /**
     * Escapes the argument separator and the escape character in a value
     * @param value	The value
     * @return	The escaped value
     */
    private static String escapeArgument(String value) {
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("!", "\\!");
    }

}
