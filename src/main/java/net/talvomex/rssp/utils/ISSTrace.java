package net.talvomex.rssp.utils;

import java.io.PrintStream;
import java.util.Date;

/**
 * This class provides a general-purpose tracing capability.
 * Each instance needs to be configured with a trace property name.
 * If this system property exists (probably set either from the command line
 * or within some startup script), it is parsed as a numeric trace level.
 * Levels 1 to 3 enable tracing, so calls to isTrace return true and show
 * prints its messages; any other value disables tracing.
 * <p>
 * Level 2 additionally enables method call tracing of the runtime, and
 * level 3 enables both instruction and method call tracing.
 * <p>
 * If no constructor is used with the trace variable specified, then in order to
 * set the trace variable for the calling class, one should use the following
 * sort of code:
 * <p>
 * private ISSTrace      out = new ISSTrace();
 * ...
 * ...
 *          out.setTraceVariable("myTraceFlag");
 *          if(out.isTrace())  ...
 * <p>
 */
public class ISSTrace
{
    private String  variableName = null;
    private String  variableValue = null;
    private int     variableLevel = 0;
    private boolean isVariableSet = false;
    private boolean isVariableLevel = false;
    private boolean isShowTimestamp = false;
    private boolean isShowThreadName = false;
    private String  className = "";
    private PrintStream out = System.out;



    /**
     * Tracing stays off until setTraceVariable names a property.
     */
    public ISSTrace() {
    }

    public ISSTrace(String strVariable, PrintStream whereTo) {
        this(strVariable);
        out = whereTo;
    }

    public ISSTrace(String strVariable) {
        load(strVariable);
    }



    public ISSTrace(String strVariable, String strClassName) {
        this(strVariable);
        className = strClassName;
    }

    public ISSTrace(String strVariable, String strClassName, boolean boolShowTimestamp) {
        this(strVariable, strClassName);
        isShowTimestamp = boolShowTimestamp;
    }

    public ISSTrace(String strVariable, String strClassName, boolean boolShowTimestamp, boolean boolShowThreadName) {
        this(strVariable, strClassName, boolShowTimestamp);
        isShowThreadName = boolShowThreadName;
    }    

    public ISSTrace(String strVariable, String strClassName, PrintStream whereTo) {
        this(strVariable, strClassName);
        out = whereTo;
    }

    public ISSTrace(String strVariable, String strClassName, boolean boolShowTimestamp, PrintStream whereTo) {
        this(strVariable, strClassName, boolShowTimestamp);
        out = whereTo;
    }

    public ISSTrace(String strVariable, String strClassName, boolean boolShowTimestamp, boolean boolShowThreadName, PrintStream whereTo) {
        this(strVariable, strClassName, boolShowTimestamp, boolShowThreadName);
        out = whereTo;
    }    
    
    
    
    public void setTraceVariable(String strVariable) {
        load(strVariable);
    }

    public String getTraceVariable() {
        return variableName;
    }

    public boolean isLevelTrace() {
        return isVariableLevel;
    }

    public boolean isTrace() {
        return isLevelTrace(1);
    }

    /**
     * True only when the property held an accepted number of at least traceLevel.
     */
    public boolean isLevelTrace(int traceLevel) {
        if (isVariableLevel) {
            return (variableLevel >= traceLevel);
        } else {
            return false;
        }
    }

    public String getTraceValue() {
        return variableValue;
    }

    public int getTraceLevel() {
        return variableLevel;
    }

    /**
     * Prefix order is timestamp, thread name, class name, each followed by a space, then ": "
     * always. For example: "[main] MyClass : msg".
     */
    public void show(String strMsg) {
        String strPrefixMessage = "";
        if (isTrace()) {
            if (isShowTimestamp)
                strPrefixMessage += new Date().toString() + " ";

            if (isShowThreadName) 
                strPrefixMessage += "[" + Thread.currentThread().getName() + "] ";

            if (className.compareTo("") != 0)
                strPrefixMessage += className + " ";

            out.println(strPrefixMessage + ": " + strMsg);
        }
    }

    public void show(String[] strMsgArray) {
        if (isTrace()) {
            int arrayLen = strMsgArray.length;
            for (int i=0; i<arrayLen; i++)
                show(strMsgArray[i]);
        }
    }

    /**
     * A null object throws NullPointerException, but only while tracing is on.
     */
    public void show(Object object) {
        if (isTrace())
            show(object.toString());
    }

    /**
     * Both checks must pass, so a level below 1 prints only if tracing is on at all.
     */
    public void showOnLevel(int level, String str) {
        if (isTrace() && isLevelTrace(level))
            show(str);
    }

    /**
     * A null name makes System.getProperty throw NullPointerException. A non-numeric value turns
     * tracing off.
     */
    private void load(String strVariable) {
        variableName = strVariable;

        try {
            variableValue = System.getProperty(variableName);
            isVariableSet = (variableValue != null);
            if (variableValue != null) {
                variableLevel = Integer.valueOf(variableValue).intValue();
                isVariableLevel = true;
            }
        } catch (NumberFormatException e) {
            isVariableLevel = false;
        }
        // isTrace already requires a level of at least 1, so only levels above 3 reach the default
        // branch.
        if (isTrace()) {

            // Runtime.traceInstructions/traceMethodCalls did nothing on HotSpot and left the JDK
            // in version 14, so levels 2 and 3 set no JVM tracing.
            switch (getTraceLevel()) {

                case 1 : // no instruction or method call tracing
                case 2 : // method call tracing
                case 3 : // instruction and method call tracing
                    break;
                default : // unsupported level: tracing disabled
                    isVariableLevel = false;
                    return;
            } // endswitch
            isVariableLevel = true;
        }
    }
}
