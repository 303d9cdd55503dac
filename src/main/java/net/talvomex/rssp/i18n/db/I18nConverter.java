package net.talvomex.rssp.i18n.db;

import net.talvomex.rssp.console.I18n;

//This class looks for data values that need to be converted to localized equivalents
public abstract class I18nConverter {
    
    //Test the condition and determine whether conversion is eligible
    public abstract boolean shouldConvert(Object condition);

    //Return the prefix for the localization string
    public abstract String getI18nKeyPrefix();
    
    /**
     * Returns the value unchanged unless the condition passes and the bundle holds the key prefix
     * plus the value. A null value with a passing condition throws a NullPointerException.
     */
    public String convert(Object condition, String value) {
        String i18nString = value;
        
        if (shouldConvert(condition)) {
            //Use the localized string only if the bundle has the key
            String key = getI18nKeyPrefix() + value.toString();
            I18n i18nBundle = I18n.getInstance();
            if (i18nBundle.containsKey(key)) {
                i18nString = I18n.getInstance().getI18n(key);
            }
        } 
        return i18nString; 
    }
}
