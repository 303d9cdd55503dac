/*
 * Localizes operating-system names in analysis dimension values for the Source OS, Target OS and
 * Sensor OS columns. filter copies each entry into a new list, passing string values through
 * convert, which looks up this prefix plus the raw value and keeps the raw value when the bundle
 * lacks that key.
 */
package net.talvomex.rssp.i18n.db;

import java.util.ArrayList;

import net.talvomex.rssp.entity.AnalysisDimensionInfo;

public class HostOSTypeI18nConverter extends I18nConverter {
    private static String I18N_KEY_PREFIX = "net.talvomex.rssp.i18n.db.HostOSTypeI18nConverter.";
    
    public boolean shouldConvert(Object columnName) {
        return (columnName.equals("Source OS") || columnName.equals("Target OS") || columnName.equals("Sensor OS"));
    }

    public String getI18nKeyPrefix() {
        return I18N_KEY_PREFIX;
    }
    
    /**
     * Returns null for null input; for other column names every value passes through unchanged.
     */
    public static ArrayList<AnalysisDimensionInfo> filter(ArrayList<AnalysisDimensionInfo> values, String columnName) {
        HostOSTypeI18nConverter converter = new HostOSTypeI18nConverter();
        if (null == values) {return null;}
        
        ArrayList<AnalysisDimensionInfo> newValues = new ArrayList<AnalysisDimensionInfo>(values.size());
        for (AnalysisDimensionInfo dimensionInfo : values) {
            Object dataValue = dimensionInfo.getValue();
            if (dataValue instanceof String) {
                //Convert the OS name
                dataValue = converter.convert(columnName, (String)dataValue);
            }
            // Builds a new entry with the same id, so the input list's entries are left as they
            // were.
            newValues.add(new AnalysisDimensionInfo(dimensionInfo.getId(), dataValue));
        }
        return newValues;
    }
    
}
