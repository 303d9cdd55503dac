package net.talvomex.rssp.issdk;

/**
 * Holds the command line details of a check: name, GUID, executable, arguments, extra info and a
 * timeout. No unit for the timeout is given here.
 */
public class FlexCheck {
    String m_strName;
    String m_strGUID;
    String m_strExecutable;
    String m_strArguments;
    String m_strExtraInfo;
    long m_ulTimeout;


    /**
     * Get en empty FlexCheck instance.
     */
    public FlexCheck() {

    }

    /**
     * Get a FlexCheck instance with detail information specified.
     * @param name the name of the FlexCheck
     * @param GUID the GUID of the FlexCheck
     * @param executable the executable file name of the FlexCheck
     * @param arguments the runtime arguments of the command to execute.
     * @param extraInfo the extra info of the command to execute
     * @param timeout the time out interval time of the command to execute
     */
    public FlexCheck(String name, String GUID, String executable, String arguments,
                     String extraInfo, long timeout) {
        m_strName = name;
        m_strGUID = GUID;
        m_strExecutable = executable;
        m_strArguments = arguments;
        m_strExtraInfo = extraInfo;
        m_ulTimeout = timeout;
    }

    /**
     * Get the name of the command to be executed.
     * @return the name of the command to be executed.
     */
    public String getName() {
        return m_strName;
    }

    public String getGUID() {
        return m_strGUID;
    }

    public String getExecutable() {
        return m_strExecutable;
    }

    public String getArguments() {
        return m_strArguments;
    }

    public String getExtraInfo() {
        return m_strExtraInfo;
    }

    public long getTimeout() {
        return m_ulTimeout;
    }

    public void setName(String name) {
        m_strName = name;
    }

    public void setGUID(String GUID) {
        m_strGUID = GUID;
    }

    public void setExecutable(String executable) {
        m_strExecutable = executable;
    }

    public void setArguments(String arguments) {
        m_strArguments = arguments;
    }

    public void setExtraInfo(String extraInfo) {
        m_strExtraInfo = extraInfo;
    }

    /**
     * The value is stored as given; neither negative values nor zero are rejected.
     */
    public void setTimeout(long timeout) {
        m_ulTimeout = timeout;
    }


    /**
     * The output starts with a leading comma, and the Executable label has no comma before it, so
     * fields do not split cleanly on commas.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(",Name:" + getName());
        buffer.append(",GUID:" + getGUID());
        buffer.append("Executab:" + getExecutable());
        buffer.append(",Arguments:" + getArguments());
        buffer.append(",ExtraInfo:" + getExtraInfo());
        buffer.append(",Timeout:" + getTimeout());
        return buffer.toString();
    }
}
