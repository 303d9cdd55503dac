/*
 * Holds one license's key, status, dates, GUIDs and feature description in package-visible fields
 * with public getters and setters. toString and equals cover the same ten fields, while
 * ContactGUID, LicGUID, LicStatus, BinDatID, StatID and KeyLib5 are left out of both. DbgFldNames
 * and DbgStr emit a matching comma-separated header and row over fifteen fields (CustNumber
 * excluded), so the two must list fields in the same order.
 */
package net.talvomex.rssp.issdk;

public class License {
	long KeyID;
	long LicStatus;

	/**
	 * Starts at -1 and keeps that value until setBinaryDataID is called.
	 */
	long BinDatID = -1;

	public long getBinaryDataID() {
		return BinDatID;
	}

	public void setBinaryDataID(long id) {
		BinDatID = id;
	}

	long StatID = -1;

	public long getStatNameID() {
		return StatID;
	}

	/**
	 * Takes an int that is widened to the long field, so IDs above the int range cannot be set
	 * here.
	 */
	public void setStatNameID(int id) {
		StatID = id;
	}

	boolean KeyLib5;
	/**
	 * Empty-string defaults let equals call equals on these fields without a null check;
	 * CustNumber has no default and gets a null-aware comparison instead.
	 */
	String KeyName = "";
	/**
	 * Starts at -1, which also appears in toString and DbgStr until SetDeviceCount is called.
	 */
	long DeviceCount = -1;
	String MaintDate = "";
	String ExpDate = "";
	String CreationDate = "";
	String LicStatusString = "";
	String Status = "";

	public String getContactGUID() {
		return ContactGUID;
	}

	public void SetContactGUID( String contactGUID ) {
		ContactGUID = contactGUID;
	}
	
	String ContactGUID = "";
	String LicGUID = "";
	String FeaturesLongDesc = "";
	String CustNumber;

	public void SetLicGUID(String GUID) {
		LicGUID = GUID;
	}

	public String GetLicGUID() {
		return LicGUID;
	}
	
	public String GetKeyName() {
		return KeyName;
	}

	public long GetKeyID() {
		return KeyID;
	}

	public String GetFeaturesLongDesc() {
		return FeaturesLongDesc;
	}

	public long GetDeviceCount() {
		return DeviceCount;
	}

	public String GetMaintDate() {
		return MaintDate;
	}

	public String GetExpDate() {
		return ExpDate;
	}

	public String GetCreationDate() {
		return CreationDate;
	}

	public String GetLicenseStatusString() {
		return LicStatusString;
	}
 
	public long GetLicenseStatus() {
		return LicStatus;
	}
	/**
	 * Takes an int that is widened into the long LicStatus, which equals and toString both ignore.
	 */
	public void setLicenseStatus(int status){
		this.LicStatus = status;
	 
	}
	public String GetDetailedLicStatus() {
		return Status;
	}

	public String GetCustNumber() {
		return CustNumber;
	}

	public void SetKeyName(String sKeyName) {
		KeyName = sKeyName;
	}

	public void SetKeyID(long lKeyID) {
		KeyID = lKeyID;
	}

	public void SetFeaturesLongDesc(String sFeaturesLongDesc) {
		FeaturesLongDesc = sFeaturesLongDesc;
	}

	public void SetDeviceCount(long sDeviceCount) {
		DeviceCount = sDeviceCount;
	}

	public void SetMaintDate(String sMaintDate) {
		MaintDate = sMaintDate;
	}

	public void SetExpDate(String sExpDate) {
		ExpDate = sExpDate;
	}

	public void SetCreationDate(String sCreationDate) {
		CreationDate = sCreationDate;
	}

	public void SetLicenseStatusString(String sLicStatus) {
		LicStatusString = sLicStatus;
	}

	public void SetDetailedLicStatus(String sStatus) {
		Status = sStatus;
	}

	public void SetCustNumber(String sCustNumber) {
		CustNumber = sCustNumber;
	}

	@Override
	public String toString() {
		// Every field is preceded by a newline, so the result starts with a line break and has no
		// trailing one.
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nKey Name:" + GetKeyName());
		buffer.append("\nKey ID:" + GetKeyID());
		buffer.append("\nLong Product Desc:" + GetFeaturesLongDesc());
		buffer.append("\nDevice Count:" + GetDeviceCount());
		buffer.append("\nMaintenance Date:" + GetMaintDate());
		buffer.append("\nExpiration Date:" + GetExpDate());
		buffer.append("\nCreation Date:" + GetCreationDate());
		buffer.append("\nShort Status:" + GetLicenseStatusString());
		buffer.append("\nDetailed Status:" + GetDetailedLicStatus());
		buffer.append("\nCustomer Number:" + GetCustNumber());

		return buffer.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// Subclass instances also pass this check and are compared on the same ten fields.
		if (null != obj && obj instanceof License) {
			License source = (License) obj;

			// Compares in field order and stops at the first mismatch; LicStatus and the GUIDs are
			// not compared, so two licenses differing only there are equal.
			return GetKeyName().equals(source.GetKeyName())
					&& GetKeyID() == source.GetKeyID()
					&& GetFeaturesLongDesc().equals(source.GetFeaturesLongDesc())
					&& GetDeviceCount() == source.GetDeviceCount()
					&& GetMaintDate().equals(source.GetMaintDate())
					&& GetExpDate().equals(source.GetExpDate())
					&& GetCreationDate().equals(source.GetCreationDate())
					&& GetLicenseStatusString().equals(source.GetLicenseStatusString())
					&& GetDetailedLicStatus().equals(source.GetDetailedLicStatus())
					// CustNumber has no default value and may be null
					&& (GetCustNumber() == null ? source.GetCustNumber() == null
							: GetCustNumber().equals(source.GetCustNumber()));
		}

		return false;
	}

	public String DbgFldNames() {
		// Header order here must match the value order in DbgStr so columns line up.
		String sRet = "";
		sRet += "ContactGUID,";
		sRet += "LicGUID,";
		sRet += "FeaturesLongDesc,";
		sRet += "KeyID,";
		sRet += "LicStatus,";
		sRet += "BinDatID,";
		sRet += "StatID,";
		sRet += "KeyLib5,";
		sRet += "KeyName,";
		sRet += "DeviceCount,";
		sRet += "MaintDate,";
		sRet += "ExpDate,";
		sRet += "CreationDate,";
		sRet += "LicStatusString,";
		sRet += "Status\n";
		return sRet;
	}
	public String DbgStr() {
		String sRet = "";
		// Fields are joined by plain concatenation, so a null String prints as "null" and commas
		// inside values are not escaped; a fresh License gives 0 for KeyID and LicStatus and -1
		// for BinDatID, StatID and DeviceCount.
		sRet += ContactGUID + ",";
		sRet += LicGUID + ",";
		sRet += FeaturesLongDesc + ",";
		sRet += KeyID + ",";
		sRet += LicStatus + ",";
		sRet += BinDatID + ",";
		sRet += StatID + ",";
		sRet += KeyLib5 + ",";
		sRet += KeyName + ",";
		sRet += DeviceCount + ",";
		sRet += MaintDate + ",";
		sRet += ExpDate + ",";
		sRet += CreationDate + ",";
		sRet += LicStatusString + ",";
		sRet += Status + "\n";
		return sRet;
	}
}
