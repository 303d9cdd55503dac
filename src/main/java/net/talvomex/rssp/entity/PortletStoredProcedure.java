/*
 * Builds callable-statement descriptions for a named stored procedure. Fixed extra arguments come
 * from the param children of a JDOM element or from addAdditionalArg, and are parsed once into
 * typed values. A variable argument list can be swapped in between calls. The two
 * getCallableStatement methods prefix the procedure name for a group summary or a site-range
 * summary, and put their own leading arguments before the stored ones.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.db.CallableStatementArgument;
import net.talvomex.rssp.db.CallableStatementOption;
import net.talvomex.rssp.entity.dash.User;

import org.jdom.Element;

public class PortletStoredProcedure implements Serializable {

    /**
     * Procedure name without the prefix that each getCallableStatement call adds in front of it.
     */
    String storedProc;
    /**
     * Typed values from addAdditionalArg, kept in insertion order and appended after the leading
     * arguments of every statement.
     */
    List additionalArgs = new ArrayList();
    /**
     * Optional arguments that only the group variant appends; null until setVariableArgs is
     * called.
     */
    List variableArgs;

    private static final String INT_TYPE = "int";
    private static final String CHAR_TYPE = "char";
    private static final String STRING_TYPE = "string";
    private static final String FLOAT_TYPE = "float";
    private static final String DOUBLE_TYPE = "double";
    private static final String BOOLEAN_TYPE = "boolean";

    /** Creates a new instance of PortletStoredProcedure */
    public PortletStoredProcedure(Element dataAccessElement) {
        storedProc = dataAccessElement.getAttributeValue("proc");
        List params = dataAccessElement.getChildren("param");
        Iterator it = params.iterator();
        Element paramElement;
        while (it.hasNext()) {
            paramElement = (Element) it.next();
            String value = paramElement.getAttributeValue("value");
            // A param with no type attribute is treated as a string.
            String type = paramElement.getAttributeValue("type", STRING_TYPE);
            // When the element has a time attribute, every int param takes that value in place of
            // its own; for example, two int params both become the time value.
            if (type.equals(INT_TYPE) && dataAccessElement.getAttribute("time") != null) {
                value = dataAccessElement.getAttributeValue("time");
            }
            // Parsing happens here, so a non-numeric int value or an unknown type makes the whole
            // construction fail.
            addAdditionalArg(value, type);
        }
    }
    
    public PortletStoredProcedure(String name){
        storedProc = name;
    }

    public CallableStatementOption getCallableStatement(Group group, User user, Boolean showSubtree) {
        ArrayList theArgs = new ArrayList();
        // Argument order is fixed: the group id as INTEGER, the user's groups string as VARCHAR,
        // then Y or N for showSubtree, then the additional and variable arguments. showSubtree
        // must not be null because it is unboxed.
        theArgs.add(new CallableStatementArgument(Types.INTEGER, group.getId()));
        theArgs.add(new CallableStatementArgument(Types.VARCHAR, user.getGroupsString()));
        theArgs.add(new CallableStatementArgument(Types.CHAR, showSubtree.booleanValue() ? 'Y' : 'N'));

        // could throw a concurrent list modification exception, but I doubt
        // additionalArgs will be updated
        Iterator i = additionalArgs.iterator();
        while (i.hasNext()) {
            theArgs.add(new CallableStatementArgument(i.next()));
        }
        // A null variable list adds nothing.
        if (variableArgs != null) {
            Iterator it2 = variableArgs.iterator();
            while (it2.hasNext()) {
                theArgs.add(new CallableStatementArgument(it2.next()));
            }
        }
        // For example, a storedProc of Events gives the procedure name iss_GroupSummary_Events.
        CallableStatementOption cso = new CallableStatementOption("iss_GroupSummary_" + storedProc);
        cso.setArgs(theArgs);
        return cso;
    }
    
     public CallableStatementOption getCallableStatement(SiteRangeItem siteRange) {
        ArrayList theArgs = new ArrayList();
        // The site-range variant leads with the range id alone and never appends the variable
        // arguments.
        theArgs.add(new CallableStatementArgument(Types.INTEGER, siteRange.getId()));
        
        Iterator i = additionalArgs.iterator();
        while (i.hasNext()) {
            theArgs.add(new CallableStatementArgument(i.next()));
        }

        CallableStatementOption cso = new CallableStatementOption("iss_SiteRangeSummary_" + storedProc);
        cso.setArgs(theArgs);
        return cso;
    }

    public void addAdditionalArg(String arg, String type) {
        Object theRealArg = null;
        // Types are matched by exact, case-sensitive name. For example, type int with value 42
        // stores Integer 42, and char keeps only the first character. Boolean yields false for any
        // text other than true in any case.
        if (type.equals(INT_TYPE)) {
            theRealArg = Integer.parseInt(arg);
        } else if (type.equals(CHAR_TYPE)) {
            theRealArg = arg.charAt(0);
        } else if (type.equals(STRING_TYPE)) {
            theRealArg = arg;
        } else if (type.equals(FLOAT_TYPE)) {
            theRealArg = Float.parseFloat(arg);
        } else if (type.equals(DOUBLE_TYPE)) {
            theRealArg = Double.parseDouble(arg);
        } else if (type.equals(BOOLEAN_TYPE)) {
            theRealArg = Boolean.parseBoolean(arg);
        } else {
            throw new IllegalArgumentException(type + " is not a known type.");
        }
        // A string param with no value gives null and is skipped, so the arguments after it move
        // up one position.
        if (theRealArg != null) {
            additionalArgs.add(theRealArg);
        }
    }

    public void setVariableArgs(List varArgs) {
        variableArgs = varArgs;
    }
    
    public void clearVariableArgs(){
        // Requires setVariableArgs to have been called first. It empties the caller's own list
        // object, because setVariableArgs keeps that reference.
        variableArgs.clear();
    }
}
