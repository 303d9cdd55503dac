package net.talvomex.rssp.licensing;

import java.io.Serializable;
import java.util.Map;

import net.talvomex.rssp.console.I18n;

/** 
 *
 * An Entitlement object represents an Entitlement.
 */

public class Entitlement implements Serializable {
    
    private long m_errorCode;
    private String m_errorMsg;
    
    private String m_productType;
    private String m_productDisplay;
    private String m_modelType;
    private String m_modelDisplay;
    private String m_moduleType;
    private String m_moduleDisplay;
    private String m_usageExpires;
    private String m_subscriptionExpires;
    private boolean m_isPurchased;
    private boolean m_isLicensed;
    private long m_quantityBought;
    private String m_quantityUnitsDisplay;
    private String m_visibility;
    private int m_licensingModel;
    private String m_moduleGroup;
    
    private UnitCounter m_unitCounter;
    
    public Entitlement(
        long errorCode,
        String errorMsg,

        String productType,
        String productDisplay,
        String modelType, 
        String modelDisplay,
        String moduleType,
        String moduleDisplay,
        
        String usageExpires,
        String subscriptionExpires,
        int isPurchased,
        int isLicensed,
        long quantityBought,
        String quantityUnitsDisplay,
        String visibility,
        int licensingModel,
        String moduleGroup,
        
        UnitCounterPrototypeMgr prototypeMgr,
        GetUnitCounterKeyStrategy getUnitCounterKeyStrategy
    )
    throws CloneNotSupportedException {
       
        m_errorCode = errorCode;
        m_errorMsg = errorMsg;
        
        m_productType = productType;
        m_productDisplay = productDisplay;
        m_modelType = modelType;
        m_modelDisplay = modelDisplay;
        m_moduleType = moduleType;
        m_moduleDisplay = moduleDisplay;
        m_usageExpires = usageExpires;
        m_subscriptionExpires = subscriptionExpires;
        // Any positive value means true; zero and negatives mean false.
        m_isPurchased = (isPurchased > 0);
        m_isLicensed = (isLicensed > 0);
        m_quantityBought = quantityBought;
        m_quantityUnitsDisplay = quantityUnitsDisplay;
        m_visibility = visibility;
        m_licensingModel = licensingModel;
        m_moduleGroup = moduleGroup;
        
        // The licensing model is passed as its decimal text, e.g. 2 becomes "2", to build the unit
        // counter lookup key.
        String key =
            getUnitCounterKeyStrategy.getUnitCounterKey(
            m_productType, m_modelType, m_moduleType,
            m_moduleGroup, 
            (Integer.valueOf(licensingModel)).toString());   
        m_unitCounter = prototypeMgr.getUnitCounter(key);
    }

    public long getErrorCode() {
        return m_errorCode;
    }

    public String getErrorMsg() {
        return m_errorMsg;
    }

    public String getProductType() {
        return m_productType;
    }

    public String getProductDisplay() {
        return m_productDisplay;
    }

    public String getModelType() {
        return m_modelType;
    }

    public String getModelDisplay() {
        return m_modelDisplay;
    }

    public String getModuleType() {
        return m_moduleType;
    }

    public String getModuleDisplay() {
        return m_moduleDisplay;
    }

    public boolean getIsPurchased() {
        return m_isPurchased;
    }

    public boolean getIsLicensed() {
        return m_isLicensed;
    }

    public String getQuantityUnitsDisplay() {
        return m_quantityUnitsDisplay;
    }
    
    public String getVisibility() {
        return m_visibility;
    }

    public int getLicensingModel() {
        return m_licensingModel;
    }
    
    public String getModuleGroup() {
        return m_moduleGroup;
    }

    public String getUsageExpires() {
        return getExpiryString(m_usageExpires);
    }

    public String getSubscriptionExpires() {
        return getExpiryString(m_subscriptionExpires);
    }

    public String getQuantityInUse(){
        return m_unitCounter.getCount();
    }

    /**
     * Formatting of the bought quantity is left to the unit counter, so its text depends on the
     * counter type.
     */
    public String getQuantityBought(){       
        return m_unitCounter.convertValue(m_quantityBought);
    }

    /**
     * Reports an error if there is a nonzero code, a non-empty message, or an error from the unit
     * counter.
     */
    public boolean isErrorPresent() {
        if ((getErrorCode() == 0) &&
            ((getErrorMsg() == null) || (getErrorMsg().equals(""))) &&
            (m_unitCounter.isErrorPresent() == false)) {
                return false;
        }
        else {
            return true;
        }
    }
    
    /** Indicates whether the number of units "in use" exceeds the
     * quantity licensed, as decided by the UnitCounter. <br/><br/>
     * 
     * @see UnitCounter
     * @see OnOffUnitCounter
     * 
     * @return true if the quantity in use exceeds the quantity
     * licensed.
     */
    public boolean isQuantityLicensedExceeded() {        
        return m_unitCounter.isQuantityLicensedExceeded(m_quantityBought);       
    }
    
    /** Indicates whether a list of ComplianceCount objects is available
     * from the UnitCounter object.
     * @see UnitCounter
     */
    public boolean isComplianceCountListAvailable() {
        return m_unitCounter.isComplianceCountListAvailable();
    }
    
    public void countUsage(Map unitCounterCacheMap) {
        m_unitCounter.count(unitCounterCacheMap, this);     
    }
    
    /** Provides an Entitlement summary that can be written to the
     * log file.
     */
    public String getSummary() {
        return
        getProductType()            + ";" +
        getModelType()              + ";" +
        getModuleType()             + ";" +
        getQuantityUnitsDisplay()   + ";" +
        getLicensingModel();
    }
    
    /**
     * Indicates whether the productType, modelType, moduleType, and 
     * licensingModel match the Entitlement's productType, modelType, moduleType,
     * and licensingModel. Null type arguments are treated as empty strings. <br/><br/>
     * 
     * @param productType The ProductType to which this Entitlement is to be
     * matched.
     * @param modelType The ModelType to which this Entitlement is to be
     * matched.
     * @param moduleType The ModuleType to which this Entitlement is to be
     * matched.
     * @param licensingModel The LicensingModel to which this Entitlement
     * is to be matched.
     */
    public boolean isMatch(
        String productType, String modelType, String moduleType, int licensingModel) {
        // Only the arguments are null-normalised; a null stored field never equals "" and so never
        // matches.
        String productTypeToMatch = productType != null ? productType : "";
        String modelTypeToMatch = modelType != null ? modelType : "";
        String moduleTypeToMatch = moduleType != null ? moduleType : "";
        // The module group is not compared, unlike the key used for the unit counter.
        if (!productTypeToMatch.equals(m_productType)) {
            return false;
        }
        if (!modelTypeToMatch.equals(m_modelType)) {
            return false;
        }
        if (!moduleTypeToMatch.equals(m_moduleType)) {
            return false;
        }
        if (licensingModel != m_licensingModel) {
            return false;
        }
        return true;
    }
    
    
    /**
     * Returns the numeric form of the quantityBought. <p>
     * Does not do anything 'clever' to handle values that are not
     * really numeric.
     * 
     */
    long getQuantityBoughtValue() {
        return m_quantityBought;
    }

    /**
     * Falls back to the raw value when no "Entitlement.<value>" translation exists, detected by
     * the lookup returning its own key.
     */
    private String getExpiryString(String expiryDate) {
        String propertyName = "Entitlement." + expiryDate;
        String expiryString = I18n.getInstance().getI18n(propertyName, false); 
        if (expiryString.equals(propertyName)) {
            return expiryDate;
        }
        else {
            return expiryString;
        }
    }
}
