/*
 * Pairs an analysis dimension value with a filter operator, either by wrapping an existing
 * AnalysisDimensionInfo or by building one from an id and a value. toString renders the value for
 * display and marks the LIKE and NOT LIKE operators with a localized wildcard label and single
 * quotes.
 */
package net.talvomex.rssp.console.analysis.cpe;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;

public class TagNameDimensionInfo {

    private String operator;
    private AnalysisDimensionInfo dimensionInfo;

    public TagNameDimensionInfo(int id, Object value, String operator) {

        dimensionInfo = new AnalysisDimensionInfo(id, value);
        this.operator = operator;
    }

    public TagNameDimensionInfo(AnalysisDimensionInfo dimensionInfo, String operator) {

        this.dimensionInfo = dimensionInfo;
        this.operator = operator;
    }

    public String getOperator() {

        return operator;
    }

    public AnalysisDimensionInfo getDimensionInfo() {

        return dimensionInfo;
    }

    public String toString() {

        StringBuffer returnVal = new StringBuffer();
        // Example: with operator "NOT LIKE" and value "web%", the output is the wildcard label, a
        // space, then 'web%'; with "IN", it is just web%.
        if (operator.equals("LIKE") || operator.equals("NOT LIKE"))
            returnVal.append(I18n.getInstance().getI18n("Cpe.Filter.TagName.Wildcard")).append(" '");

        returnVal.append(dimensionInfo.getValue());

        if (operator.equals("LIKE") || operator.equals("NOT LIKE"))
            returnVal.append("'");

        return returnVal.toString();
    }
}
