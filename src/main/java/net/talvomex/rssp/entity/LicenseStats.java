/*
 * Holds one license-statistics record for a product: provisioned and maintenance counts and
 * limits, 30/60/90-day expiry counts, compliance flags, start dates and state text, all kept as
 * strings. toString writes the record as one line of fields joined by the shared "|" separator,
 * and parseValueFromProperty reads that line back in the same fixed order, so the two must change
 * together. Compliance strings turn into booleans only when they read "true" in any case, and
 * start dates are parsed with a static pattern shared by every instance. A product name can be
 * mapped to a small numeric id that replaces the record's id.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import net.talvomex.util.StringUtil;

public class LicenseStats implements Serializable
{

    /**
     * Leaves every count, limit and name null; only the two timestamps (set to the construction
     * time) and the placeholder state text get values here, while field initialisers default the
     * update times, compliance flags, Mode and Phase to empty strings.
     */
    public LicenseStats()
    {
        countDate = new Date();
        limitDate = new Date();
        licStateDesc = "license state description";
    }

    /**
     * Copies each string argument as given, with no parsing or checking. maintLicStartDateStr and
     * the two update-time strings have no parameter, so callers such as parseValueFromProperty set
     * them afterwards. strStateDesc goes to StateDesc, while licStateDesc keeps its fixed
     * placeholder.
     */
    public LicenseStats(int id, String LMDisplayName, String counts, String limits, String maintCoutns, String 
        maintLimits, String expired30day, String expired30dayMaint, String expired60day, String expired60dayMaint, 
        String expired90day, String expired90dayMaint, String inLicCompliance, String inMaintCompliance, 
        String licStartDate, String strStateDesc, String strMode, String strPhase, String strLMName)
    {
        // countDate and limitDate record the construction time; toString falls back to them while
        // no update-time string has been set.
        countDate = new Date();
        limitDate = new Date();
        licStateDesc = "license state description";
        this.id = id;
        this.LMDisplayName = LMDisplayName;
        provisionedCounts = counts;
        provisionedLimits = limits;
        maintenanceCounts = maintCoutns;
        maintenaceLimits = maintLimits;
        _30dayExpired_P = expired30day;
        _30dayExpired_M = expired30dayMaint;
        _60dayExpired_P = expired60day;
        _60dayExpired_M = expired60dayMaint;
        _90dayExpired_P = expired90day;
        _90dayExpired_M = expired90dayMaint;
        inLicenseCompliance = inLicCompliance;
        inMaintLicenseCompliance = inMaintCompliance;
        licenseStartDateStr = licStartDate;
        StateDesc = strStateDesc;
        Mode = strMode;
        Phase = strPhase;
        LMName = strLMName;
    }

    public void setLMDisplayName(String name)
    {
        LMDisplayName = name;
    }

    public String getLMName()
    {
        return LMName;
    }

    public String getLicenseStartDateStr()
    {
		return licenseStartDateStr;
    }
    
    public void setLicenseStartDateStr(String licenseStartDateStr)
    {
		this.licenseStartDateStr = licenseStartDateStr;
    }
    
    public String getMaintLicStartDateStr()
    {
		return maintLicStartDateStr;
    }
    
    public void setMaintLicStartDateStr(String maintLicStartDateStr)
    {
		this.maintLicStartDateStr = maintLicStartDateStr;
    }
    
    public String getLimitUpdateTimeStr()
    {
		return limitUpdateTimeStr;
    }
    
    public void setLimitUpdateTimeStr(String limitUpdateTimeStr)
    {
		this.limitUpdateTimeStr = limitUpdateTimeStr;
    }
    
    public String getCountUpdateTimeStr()
    {
		return countUpdateTimeStr;
    }
    
    public void setCountUpdateTimeStr(String countUpdateTimeStr)
    {
		this.countUpdateTimeStr = countUpdateTimeStr;
    }

    public String getInLicenseCompliance() {
		return inLicenseCompliance;
	}

	public void setInLicenseCompliance(String inLicenseCompliance) {
		this.inLicenseCompliance = inLicenseCompliance;
	}

	public String getInMaintLicenseCompliance() {
		return inMaintLicenseCompliance;
	}

	public void setInMaintLicenseCompliance(String inMaintLicenseCompliance) {
		this.inMaintLicenseCompliance = inMaintLicenseCompliance;
	}

    public void setMode(String mode) {
        Mode = mode;
    }

    public String getPhase() {
        return Phase;
    }

    public void setPhase(String phase) {
        Phase = phase;
    }

    public String getStateDesc() {
        return StateDesc;
    }

    public void setStateDesc(String stateDesc) {
        StateDesc = stateDesc;
    }

    public String getMode()
    {
        return Mode;
    }

    /**
     * Parses licenseStartDateStr with the shared pattern and returns null when the text does not
     * match it.
     */
    public Date getLicenseStartDate() {
        return getGMTDate(licenseStartDateStr);
	}

	/**
	 * Although this is an instance method, it writes the static pattern, so it changes date
	 * parsing and getDateFormat's result for every LicenseStats in the JVM.
	 */
	public void setDateStrPattern(String pattern) {
        datePattern = pattern;
	}

	public String getDateStrPattern() {
        return datePattern;
	}
	
	/**
	 * Returns 0 instead of throwing when the text is not a valid integer; null also gives 0,
	 * because the Integer constructor reports null as a NumberFormatException. For example "42"
	 * gives 42 and "12a" gives 0.
	 */
	int getNumber(String strValue) {
		int value = 0;
		try{
			value = new Integer(strValue).intValue();
		}
		catch (NumberFormatException e) {}
		return value;
	}

	/**
	 * Builds a fresh SimpleDateFormat from the shared pattern (month/day/year by default) in the
	 * default locale and time zone, so the result is local midnight of that day. The formatter is
	 * lenient by default, so a month of 13 rolls into the next year instead of failing. On a
	 * ParseException it prints the message to standard output and returns null.
	 */
	Date getGMTDate(String strDate) {
		Date value = null;
		try {
	        String dataPattern = getDateFormat();
	        SimpleDateFormat formatter = 
                new SimpleDateFormat(dataPattern,Locale.getDefault());
	      	value = formatter.parse(strDate);		
		}
		catch (ParseException e) {
			System.out.println("LicenseStats::getGMTDate() exception - " + e.getMessage());
		}
		return value;
	}
    
    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return LMDisplayName;
    }

    public String getCounts()
    {
        return provisionedCounts;
    }

    public String getLimits()
    {
        return provisionedLimits;
    }

    public String getMaintCounts()
    {
        return maintenanceCounts;
    }

    public String getMaintLimits()
    {
        return maintenaceLimits;
    }

    public String get30dayExpiredCounts()
    {
        return _30dayExpired_P;
    }

    public String get30dayExpiredMaintCounts()
    {
        return _30dayExpired_M;
    }

    public String get60dayExpiredCounts()
    {
        return _60dayExpired_P;
    }

    public String get60dayExpiredMaintCounts()
    {
        return _60dayExpired_M;
    }

    public String get90dayExpiredCounts()
    {
        return _90dayExpired_P;
    }

    public String get90dayExpiredMaintCounts()
    {
        return _90dayExpired_M;
    }

    /**
     * True only when the stored flag equals "true" ignoring case; null, empty or any other text
     * such as "yes" gives false.
     */
    public boolean inLicCompliance()
    {
        if (StringUtil.isNullOrEmpty(inLicenseCompliance))
            return false;
        else
            return inLicenseCompliance.equalsIgnoreCase("TRUE");
    }

    /**
     * Same rule as inLicCompliance for the maintenance flag; toString writes this boolean result,
     * so after a round trip the flag always reads "true" or "false".
     */
    public boolean inMaintCompliance()
    {
        if (StringUtil.isNullOrEmpty(inMaintLicenseCompliance))
            return false;
        else
            return inMaintLicenseCompliance.equalsIgnoreCase("TRUE");
    }

    /**
     * Same effect as setLimitUpdateTimeStr; a non-empty value replaces limitDate in toString's
     * third field.
     */
    public void setUpdateLimitTime(String timeStr)
    {
        limitUpdateTimeStr = timeStr;
    }

    /**
     * Same effect as setCountUpdateTimeStr; a non-empty value replaces countDate in toString's
     * fourth field.
     */
    public void setUpdateCountTime(String timeStr)
    {
        countUpdateTimeStr = timeStr;
    }

    /**
     * Static, so it returns whatever pattern any instance last set through setDateStrPattern.
     */
    public static String getDateFormat()
    {
        return datePattern;
    }

    /**
     * Get a generic instance of this class represented by the string
     * produced from toString().  This is used to read the values from
     * properties.
     * 
     * @param strValue String value read from properties
     * @return LicenseStats generic instance 
     */
    public static LicenseStats parseValueFromProperty(String strValue)
    {
        // StringTokenizer drops empty tokens between adjacent separators, so an empty field shifts
        // every later value by one position; toString writes placeholders for empty update times,
        // Mode and Phase to keep those positions filled.
        StringTokenizer st = new StringTokenizer(strValue, getSeparator());
        // The line needs at least 22 tokens in exactly toString's order: a shorter one makes
        // nextToken throw NoSuchElementException, a non-numeric first token makes parseInt throw
        // NumberFormatException, and extra tokens are ignored. A value containing "|" splits into
        // two tokens.
        String strID = st.nextToken();
        int iID = Integer.parseInt(strID);
        String strName = st.nextToken();
        String limitDate = st.nextToken();
        String countDate = st.nextToken();
        String provisionedLimits = st.nextToken();
        String provisionedCounts = st.nextToken();
        String inLicenseCompliance = st.nextToken();
        String licenseStartDate = st.nextToken();
        String maintenaceLimits = st.nextToken();
        String maintenanceCounts = st.nextToken();
        String inMaintCompliance = st.nextToken();
        String maintLicStartDate = st.nextToken();
        String _30dayExpired_P = st.nextToken();
        String _30dayExpired_M = st.nextToken();
        String _60dayExpired_P = st.nextToken();
        String _60dayExpired_M = st.nextToken();
        String _90dayExpired_P = st.nextToken();
        String _90dayExpired_M = st.nextToken();
        // The written licStateDesc comes back as StateDesc through the constructor, while the new
        // object's own licStateDesc stays the placeholder.
        String licStateDesc = st.nextToken();
        // A Mode or Phase written as the "null" placeholder is read back as that literal text, not
        // as empty or null.
        String strMode = st.nextToken();
        String strPhase = st.nextToken();
        String strLMName = st.nextToken();
        LicenseStats ls = new LicenseStats(iID, strName, provisionedCounts, provisionedLimits,
                maintenanceCounts, maintenaceLimits, _30dayExpired_P, _30dayExpired_M, _60dayExpired_P,
                _60dayExpired_M, _90dayExpired_P, _90dayExpired_M, inLicenseCompliance,
                inMaintCompliance, licenseStartDate, licStateDesc, strMode, strPhase, strLMName);
        // These three have no constructor parameter, so they are set after construction; the times
        // read back are whatever toString wrote, possibly a Date.toString() rendering.
        ls.setMaintLicStartDateStr(maintLicStartDate);
        ls.setLimitUpdateTimeStr(limitDate);
        ls.setCountUpdateTimeStr(countDate);
        return ls;
    }
    
    /**
     * Two LicenseStats are equal when their ids match.
     */
    public boolean equals(Object object)
    {
        if (object != null && object instanceof LicenseStats)
        {
            LicenseStats ls = (LicenseStats)object;
            return ls.getId() == getId();
        }
        else
            return false;
    }

    /**
     * Exact, case-sensitive match: null or empty gives -1, an unknown name gives 0, and two
     * alternative names each lead to 6 and to 7. For example "RSGigabit" gives 5 while "rsgigabit"
     * gives 0.
     */
    public static int getStatNameIDByLMName(String strLMName) {
		if( StringUtil.isNullOrEmpty(strLMName) )
			return -1;

		if( strLMName.equals("Network Assessment") )
			return 1;
		else if( strLMName.equals("Network Discovery") )
			return 2;
		else if( strLMName.equals("RSServer") )
			return 3;
		else if( strLMName.equals("RealSecure") )
			return 4;
		else if( strLMName.equals("RSGigabit") )
			return 5;
		else if( strLMName.equals("FusionEngine") || strLMName.equals("SiteProtector Fusion") )
			return 6;
		else if( strLMName.equals("3DCollector") || strLMName.equals("SiteProtector ThirdParty") )
			return 7;
		else
			return 0;
	}
    
    /**
     * Overwrites id with the value derived from LMName and returns it; since equals compares ids
     * only, this can change which records compare equal. A record with no LMName gets -1.
     */
    public int setStatNameId(){
    	id = getStatNameIDByLMName(getLMName());
    	return id;
    }

    /**
     * Set at construction or derived by setStatNameId; the only field equals looks at.
     */
    int id;

    String LMDisplayName;

    String LMName;

    String provisionedCounts;

    String provisionedLimits;

    String maintenanceCounts;

    String maintenaceLimits;

    /**
     * Each _P field takes the constructor's expiredNday argument and each _M field its
     * expiredNdayMaint partner, kept as unparsed strings.
     */
    String _30dayExpired_P;

    String _30dayExpired_M;

    String _60dayExpired_P;

    String _60dayExpired_M;

    String _90dayExpired_P;

    String _90dayExpired_M;

    String licenseStartDateStr;

    String maintLicStartDateStr;

    /**
     * Empty by default; toString substitutes limitDate while it stays empty.
     */
    String limitUpdateTimeStr = "";

    String countUpdateTimeStr = "";

    /**
     * Empty counts as not compliant in inLicCompliance.
     */
    String inLicenseCompliance = "";

    String inMaintLicenseCompliance = "";

    /**
     * An empty Mode or Phase is written by toString as the literal "null".
     */
    String Mode = "";

    String Phase = "";

    String StateDesc;

    Date countDate;

    Date limitDate;

    String licStateDesc;

    /**
     * Static and shared; toString and parseValueFromProperty both read it, so a line written with
     * one separator cannot be parsed after it changes.
     */
    static String m_strSeparator = "|";

    /**
     * Default pattern for getGMTDate; static, so every instance parses with the same one.
     */
    static String datePattern = "MM/dd/yyyy";

    public static String getSeparator()
    {
        return m_strSeparator;
    }

    /**
     * Writes 22 fields in the order parseValueFromProperty expects. Update times fall back to the
     * construction-time Date's toString, and Mode and Phase to "null"; other null fields are
     * appended as the text "null" by StringBuffer, while empty ones leave adjacent separators.
     */
    public String toString()
    {
        String separater = getSeparator();
        StringBuffer value = new StringBuffer();
        value.append(id);
        value.append(separater);
        value.append(getName());
        value.append(separater);
        if (StringUtil.isNullOrEmpty(getLimitUpdateTimeStr()))
            value.append(limitDate.toString());
        else
            value.append(getLimitUpdateTimeStr());
        value.append(separater);
        if (StringUtil.isNullOrEmpty(getCountUpdateTimeStr()))
            value.append(countDate.toString());
        else
            value.append(getCountUpdateTimeStr());
        value.append(separater);
        value.append(provisionedLimits);
        value.append(separater);
        value.append(provisionedCounts);
        value.append(separater);
        value.append(inLicenseCompliance);
        value.append(separater);
        value.append(licenseStartDateStr);
        value.append(separater);
        value.append(maintenaceLimits);
        value.append(separater);
        value.append(maintenanceCounts);
        value.append(separater);
        // Writes the boolean result rather than the raw string.
        value.append(inMaintCompliance());
        value.append(separater);
        value.append(maintLicStartDateStr);
        value.append(separater);
        value.append(_30dayExpired_P);
        value.append(separater);
        value.append(_30dayExpired_M);
        value.append(separater);
        value.append(_60dayExpired_P);
        value.append(separater);
        value.append(_60dayExpired_M);
        value.append(separater);
        value.append(_90dayExpired_P);
        value.append(separater);
        value.append(_90dayExpired_M);
        value.append(separater);
        value.append(licStateDesc);
        value.append(separater);
        if(StringUtil.isNullOrEmpty(Mode))
            value.append("null");
        else
            value.append(Mode);
        value.append(separater);
        if(StringUtil.isNullOrEmpty(Phase))
            value.append("null");
        else
            value.append(Phase);
        value.append(separater);
        value.append(LMName);
        return value.toString();
    }
    
	//=================================================================================
	//Products Definition
	//
	//	id		product
	//  ==		=======
	//	1		Network Assessment
	//	2		Network Discovery
	//	3		RSServer
	//	4		RealSecure
	//	5		RSGigabit
	//	6		Fusion Engine
	//	7		Third Party
	//=================================================================================
	public static final int STAT_NAME_ID_NETWORK_ASSESSMENT = 1;
	public static final int STAT_NAME_ID_NETWORK_DISCOVERY = 2;
	public static final int STAT_NAME_ID_RSSERVER = 3;
	public static final int STAT_NAME_ID_REALSECURE = 4;
	public static final int STAT_NAME_ID_RSGIGABIT = 5;
	public static final int STAT_NAME_ID_FUSIONENGINE = 6;
	public static final int STAT_NAME_ID_3DCOLLECTOR = 7;
	
	/**
	 * Comma-separated debug row whose columns line up with DbgFldNames; unlike toString it writes
	 * the raw fields, so nulls show as "null", an empty Mode or Phase stays empty, and the row
	 * ends with a newline.
	 */
	public String DbgStr() {
		String sRet = "";
		sRet += id + ",";
		sRet += LMDisplayName + ",";
		sRet += LMName + ",";
		sRet += provisionedCounts + ",";
		sRet += provisionedLimits + ",";
		sRet += maintenanceCounts + ",";
		sRet += maintenaceLimits + ",";
		sRet += _30dayExpired_P + ",";
		sRet += _30dayExpired_M + ",";
		sRet += _60dayExpired_P + ",";
		sRet += _60dayExpired_M + ",";
		sRet += _90dayExpired_P + ",";
		sRet += _90dayExpired_M + ",";
		sRet += licenseStartDateStr + ",";
		sRet += maintLicStartDateStr + ",";
		sRet += limitUpdateTimeStr + ",";
		sRet += countUpdateTimeStr + ",";
		sRet += inLicenseCompliance + ",";
		sRet += inMaintLicenseCompliance + ",";
		sRet += Mode + ",";
		sRet += Phase + ",";
		sRet += StateDesc + "\n";
		return sRet;
	}
	
	/**
	 * Header row for DbgStr, giving the same 22 column names in the same order.
	 */
	public String DbgFldNames() {
		String sRet = "";
		sRet += "id ,";
		sRet += "LMDisplayName,";
		sRet += "LMName,";
		sRet += "provisionedCounts,";
		sRet += "provisionedLimits,";
		sRet += "maintenanceCounts,";
		sRet += "maintenaceLimits,";
		sRet += "_30dayExpired_P,";
		sRet += "_30dayExpired_M,";
		sRet += "_60dayExpired_P,";
		sRet += "_60dayExpired_M,";
		sRet += "_90dayExpired_P,";
		sRet += "_90dayExpired_M,";
		sRet += "licenseStartDateStr,";
		sRet += "maintLicStartDateStr,";
		sRet += "limitUpdateTimeStr,";
		sRet += "countUpdateTimeStr,";
		sRet += "inLicenseCompliance,";
		sRet += "inMaintLicenseCompliance,";
		sRet += "Mode,";
		sRet += "Phase,";
		sRet += "StateDesc\n";
		return sRet;
	}
	
}
