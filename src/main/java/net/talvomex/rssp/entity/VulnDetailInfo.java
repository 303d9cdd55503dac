/*
 * Holds the details of one security check and gathers, across repeated calls, the products,
 * platforms and external references it applies to. Product and platform are comma-separated texts.
 * Each is begun by setProductName or setPlatform and grown by the matching append method, which
 * skips a value already present. The append methods need the set method to have run first, or the
 * buffer is null. setExternalReference restarts the reference list with a single entry, and
 * appendExternalReference extends it.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VulnDetailInfo implements Serializable{
	int secChkId=0;
	String tagName=null;
	StringBuffer prodName = null;
	String checkName=null;
	String riskLevel=null;
	String platformName=null;
	String platformVersion =null;
	String remedyDesc=null;
	String chkBriefDesc= null;
	String chkDetailsDesc=null;
	StringBuffer platform =null;
	List externalRefList;
	
	public int getSecChkId() {
		return secChkId;
	}
	public String getTagName() {
		return tagName;
	}
	public String getProductName() {
		// Returns an empty string rather than null until setProductName has run.
		if ( prodName != null ) {
			return prodName.toString();
		} else {
			return "";
		}
	}
	public String getCheckName() {
		return checkName;
	}
	public String getRiskLevel() {
		return riskLevel;
	}
	public String getPlatformName() {
		return platformName;
	}
	public List getExternalReferenceAll() {
		return externalRefList;
	}
	public String getPlatformVersion() {
		return platformVersion;
	}
	public String getRemedyDesc() {
		return remedyDesc;
	}
	public String getChkBriefDesc() {
		return chkBriefDesc;
	}
	public String getChkDetailDesc() {
		return chkDetailsDesc;
	}
	
	public void setSecChkId(int secChkId) {
		this.secChkId=secChkId;
	}
	public void setTagName(String tagName) {
		this.tagName=tagName;
	}
	public void setProductName (String productName) {
		prodName = new StringBuffer();
		if (productName!=null) {
			prodName.append(productName);
		}
	}
	public void setCheckName(String checkName) {
		this.checkName=checkName;
	}
	public void setRiskLevel(String riskLevel) {
		this.riskLevel=riskLevel;
	}
	public void setPlatformName(String platformName) {
		this.platformName=platformName;
	}
	
	public void setPlatformVersion(String platformVersion) {
		this.platformVersion=platformVersion;
	}
	public void setRemedyDesc(String remedyDesc) {
		this.remedyDesc=remedyDesc;
	}
	public void setChkBriefDesc(String chkBriefDesc) {
		this.chkBriefDesc=chkBriefDesc;
	}
	public void setChkDetailDesc(String chkDetailsDesc) {
		this.chkDetailsDesc=chkDetailsDesc;
	}

	public void setPlatform(String platformName, String platformVersion) {
		platform = new StringBuffer();
		if (platformName!=null) {
			platform.append(platformName);
			platform.append(": ");
			platform.append(platformVersion);
		}
	}
	public void setPlatformAndVersion(String platformAndVersion) {
		platform = new StringBuffer(platformAndVersion);
	}
	public String getPlatform() {
		if ( platform != null ) {
			return platform.toString();
		} else {
			return "";
		}

	}

	public void appendProductName (String productName) {
		// The duplicate check is a substring search, so "Server" is skipped if "Web Server" is
		// already present. For example, "A" followed by appending "B" gives "A, B".
		if (productName != null && prodName.lastIndexOf(productName) == -1) {
			prodName.append(", ");
			prodName.append(productName);
		}
	}
	
	public void appendPlatform(String platformName, String platformVersion) {
		// For example, appending ("Linux", "5") to "Windows: 10" gives "Windows: 10, Linux: 5",
		// while a pair already in the text is skipped.
		if ( platform.lastIndexOf(platformName +": "+ platformVersion)==-1 ) {
			platform.append(", ");
			if (platformName!=null) {
				platform.append(platformName);
				platform.append(": ");
				platform.append(platformVersion);
			}
		}
	}
	
	public void setExternalReference (String externalRef, String title, String source) {
	
		ExternalReference ref = new ExternalReference(title, source, externalRef);
		// Any earlier references are dropped, and the list restarts with this one entry.
		externalRefList = new ArrayList();
		externalRefList.add(ref);		
	}
	
	public void appendExternalReference (String externalRef, String title, String source) {
	
		ExternalReference ref = new ExternalReference(title, source, externalRef);
		boolean found = false;
		for (int i=0; i< externalRefList.size(); i++) {
			// Matching uses ExternalReference.equals, so a reference equal to one already held is
			// not added again.
			if ( externalRefList.get(i).equals(ref) ) {
				found = true;
			}
		}
		if (! found ) { //add new reference
			externalRefList.add(ref);
		}	
	}
	public void setExternReferences(List allObjectAsArray) {
		this.externalRefList = allObjectAsArray;
	}
}
