/*
 * Holds a contact's name, title, company, postal address and email as strings, and can be
 * serialized. The full constructor passes every argument through sanitizeInput, so missing input
 * is stored as "" rather than null. The no-argument constructor leaves every field at "". toString
 * labels each value through one resource bundle shared by all instances; setResourceBundle must be
 * called first to get translated labels, and without it the raw keys are printed. Equality depends
 * only on the ID.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ResourceBundle;

import net.talvomex.util.StringUtil;

/**
 * Simple data structure to hold info about a RSID license contact.
 */
public class ContactInfo implements Serializable {
	
	
	/**
	 * Every field starts as "", so an instance from the no-argument constructor returns empty
	 * strings, not null, from each getter.
	 */
	String licContactInfoGUID = "";
	String subjectName = "";
	String title = "";
	String companyName = "";
	String address1 = "";
	String address2 = "";
	String city = "";
	String state = "";
	String postCode = "";
	String country = "";
	String email = "";
	String additionalInfo = "";  // not used at this time

	/**
	 * Static, so one call to setResourceBundle changes the labels in every instance's toString;
	 * null means the key names are printed as labels.
	 */
	private static ResourceBundle bundle = null;

	public ContactInfo() {}
	
	public static void setResourceBundle(ResourceBundle bundlein){
		bundle = bundlein;
	}
	
public ContactInfo(String id, String name, String titleIn, String company,	String add1, String add2,
		String cityIn, String stateIn, String code, String countryIn, String emailIn
		) {

		// The first argument alone decides equality between contacts, since equals compares only
		// IDs.
		licContactInfoGUID = sanitizeInput(id);
		subjectName = sanitizeInput(name);
		title = sanitizeInput(titleIn);
		companyName = sanitizeInput(company);
		address1 = sanitizeInput(add1);
		address2 = sanitizeInput(add2);
		city = sanitizeInput(cityIn);
		state = sanitizeInput(stateIn);
		postCode = sanitizeInput(code);
		country = sanitizeInput(countryIn);
		email = sanitizeInput(emailIn);		
	}

	/**
	 * Clean up the input - remove nulls.
	 */
	private String sanitizeInput(String aStr) {
		// Returns the input unchanged unless StringUtil.isNullOrEmpty reports it, in which case ""
		// is returned, so fields set through the constructor are never null.
		if (!StringUtil.isNullOrEmpty(aStr)) {
			return (aStr);
		} else {
			return "";
		}
	}

	public String getId() {
		return (this.licContactInfoGUID);
	}
	
	public String getName() {
		return (this.subjectName);
	}	
	
	public String getContactName() {
		return (getName());
	}	
	
	public String getTitle() {
		return(this.title);
	}
	
	public String getCompanyName(){
		return (this.companyName);
	}
	
	/**
	 * Joins the two address lines with ", " only when both are non-empty. For "1 Main St" and ""
	 * the result is "1 Main St", for both filled it is "1 Main St, Suite 2", and for both empty it
	 * is "".
	 */
	public String getAddress() {
		
		if (StringUtil.isNullOrEmpty(getAddress_1())) {
			return getAddress_2();
		}
		
		if (StringUtil.isNullOrEmpty(getAddress_2())) {
			return getAddress_1();
		}
		
		return (getAddress_1() + ", " + getAddress_2());
	}
	
	public String getAddress_1(){
		return (this.address1);
	}
	
	public String getAddress_2(){
		return (this.address2);
	}
	
	public String getCity(){
		return (this.city);
	}
	
	public String getState(){
		return (this.state);
	}

	public String getPostalCode(){
		return (getPostCode());
	}
	
	public String getPostCode(){
		return (this.postCode);
	}
	
	public String getCountry(){
		return (this.country);
	}
	
	public String getEmail(){
		return (this.email);
	}
	
	
	protected String getExternalizedString(String key) {
		
		if (bundle != null) {
			// ResourceBundle.getString throws MissingResourceException when the key is absent, so
			// every label key used in toString must exist in any bundle that is set.
			return bundle.getString(key); 
		}else {
			return key;
		} 
	}
	
	
	
	/**
	 * Builds one "label: value" line per stored field, each ending in a newline.
	 */
	public String toString() {
		
		StringBuffer buf = new StringBuffer();
		
		buf.append(getExternalizedString("ContactName") + ": " + this.subjectName);
		buf.append("\n");
		
		buf.append(getExternalizedString("ContactTitle") + ": " + this.title);
		buf.append("\n");
		
		buf.append(getExternalizedString("CompanyName") + ": " + this.companyName);
		buf.append("\n");
		
		// Unlike getAddress, the street line always gets ", " and the second address, so an empty
		// second line leaves a trailing ", ".
		buf.append(getExternalizedString("StreetAddress") + ": " + this.address1);
		buf.append(", " + this.address2);
		buf.append("\n");
		
		buf.append(getExternalizedString("City") + ": " + this.city);
		buf.append("\n");
		
		buf.append(getExternalizedString("State") + ": " + this.state);
		buf.append("\n");
		
		buf.append(getExternalizedString("PostalCode") + ": " + this.postCode);
		buf.append("\n");
		
		buf.append(getExternalizedString("Country") + ": " + this.country);
		buf.append("\n");
		
		buf.append(getExternalizedString("Email") + ": " + this.email);
		buf.append("\n");		
		
		return buf.toString();
	}
	
	/** 
	 * Determine if two ContactInfo objects are equal.
	 * We test for equality by checking the IDs.
	 * */
	public boolean equals(Object object){
		// Any object that is not a ContactInfo, including null, is unequal.
		if(object == null || !(object instanceof ContactInfo))
			return false;
		else {
			ContactInfo ci = (ContactInfo) object;
			// Other fields are ignored, so two contacts with the same ID but different names
			// compare equal. Two instances from the no-argument constructor both have "" as ID and
			// are equal.
			return ci.getId().equals(getId());
		}
	}
	
	
	/** Return a debug string containing the database values for the object. */
	public String DbgStr() {
		// Writes the eleven stored values in declaration order, comma-separated and ending in a
		// newline.
		String sRet = "";
		sRet += licContactInfoGUID + ",";
		sRet += subjectName + ",";
		sRet += title + ",";
		sRet += companyName + ",";
		sRet += address1 + ",";
		sRet += address2 + ",";
		sRet += city + ",";
		sRet += state + ",";
		sRet += postCode + ",";
		sRet += country + ",";
		sRet += email + "\n";
		return(sRet);
	}
	
	/** Return a debug string containing the database field names for the object. */
	public String DbgFldNames() {		
		// Lists the field names comma-separated in the order DbgStr writes their values, then
		// additionalInfo.
		String sRet = "";
		sRet += "licContactInfoGUID" + ",";
		sRet += "subjectName" + ",";
		sRet += "title" + ",";
		sRet += "companyName" + ",";
		sRet += "address1" + ",";
		sRet += "address2" + ",";
			sRet += "city" + ",";
			sRet += "state" + ",";
			sRet += "postCode" + ",";
			sRet += "country" + ",";
			sRet += "email" + ",";
			sRet += "additionalInfo" + "\n";
			return(sRet);
		}
}
