/*
 * Holds a customer's profile as received from SiteProtector communication, with a last-update
 * time, Event Collector statistics and a device list that can be grown, shrunk and compared.
 * Equality combines the inherited comparison with an order-independent check of device GUIDs and
 * statuses, so callers can tell whether a fresh result changed anything. Profiles round-trip
 * through XML with XStream: every conversion configures a new XStream through the same alias
 * method, and loadFromFile and saveToFile wrap this for disk storage, logging failures instead of
 * throwing.
 */
package net.talvomex.rssp.ods;

import com.ibm.iss.webserviceclients.siteprotector.CustomerProfileResult;
import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorAgent;
import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorResult;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

public class CustomerProfile extends CustomerProfileResult {
	private static Logger log	 = Logger.getLogger(OnDemandServicesConfigManager.class);
	/**
	 * Milliseconds since the epoch of the last refresh; zero after the default constructor, the
	 * current time after copying from a result.
	 */
	private long lLastUpdatedAt = 0;
	/**
	 * Static, so saves from every instance in the JVM are serialized, not only repeated saves of
	 * one profile.
	 */
	private static final Object saveProfileLock = new Object();
	private ECStatistics theECStatistics = null;
	
	// Tag name to be made public
	public static final String CUSTOMER_PROFILE = "ODS-customer-profile";
	public static final String CUSTOMER_NAME = "customerName";
	public static final String PARTNER_NAME = "partnerName";
	public static final String CUSTOMER_ID = "customerId";
	public static final String CUSTOMER_TOKEN_VALUE = "customerTokenValue";
	public static final String PARTNER_ID = "partnerId";
	public static final String CURRENT_TOTAL_USED_DEVICE = "currentTotalUsedDevice";
	public static final String CURRENT_TOTAL_UNUSED_DEVICE = "currentTotalUnUsedDevice";
	public static final String TOTAL_ON_DEMAND_DEVICE = "totalOnDemandDevice";
	public static final String LMS_HOST = "lmsHost";
	public static final String LMS_PORT = "lmsPort";
	public static final String DEVICES = "devices";
	public static final String LMS_VIRTUAL_PATH = "lmsVirtualPath";
	public static final String LAST_UPDATE_AT = "last-update";

	/**
	 * @return the theECStatistics
	 */
	public ECStatistics getECStatistics() {
		return theECStatistics;
	}

	/**
	 * @param ecStatistics the theECStatistics to set
	 */
	public void setECStatistics(ECStatistics ecStatistics) {
		theECStatistics = ecStatistics;
	}

	/**
	 * Default constructor
	 */
	public CustomerProfile() {
		lLastUpdatedAt = 0;
	}
	
	/**
	 * Copy constructor to easily copy what we get from SP communication
	 */
	CustomerProfile(CustomerProfileResult custProfileResult) {
		// Stamping the copy time here makes the last-update value reflect when the data arrived
		// from the result.
		lLastUpdatedAt = System.currentTimeMillis();
		this.setCurrentTotalUnUsedDevice(custProfileResult.getCurrentTotalUnUsedDevice());
		this.setCurrentTotalUsedDevice(custProfileResult.getCurrentTotalUsedDevice());
		this.setCustomerTokenValue(custProfileResult.getCustomerTokenValue());
		this.setLmsHost(custProfileResult.getLmsHost());
		this.setLmsPort(custProfileResult.getLmsPort());
		this.setLmsVirtualPath(custProfileResult.getLmsVirtualPath());
		this.setSiteProtectorResult(custProfileResult.getSiteProtectorResult());
		this.setTotalOnDemandDevice(custProfileResult.getTotalOnDemandDevice());
		this.setDevices(custProfileResult.getDevices());
	}
	
	@Override
	public boolean equals(Object object){
		if(object != null && object instanceof CustomerProfile){
			CustomerProfile p = (CustomerProfile)object;
			// Both conditions must hold: the inherited equality and no device difference found by
			// devicesDifferent.
			if(super.equals(object)
					&& !devicesDifferent(p.getDevices()))
				return true;
				
		}
		return false;
	}

	/**
	 * Returns true when the two device lists differ in nullness, length, membership by GUID
	 * (compared ignoring case) or the status of a matching device. Order does not matter: own [A
	 * up, B down] against [B down, A up] finds each GUID with equal status, so the result is
	 * false.
	 */
	private boolean devicesDifferent(SiteProtectorAgent[] devices) {
		if(this.getDevices() == null && devices == null)
			return false;
		else if (this.getDevices() == null && devices != null)
			return true;
		else if (this.getDevices() != null && devices == null)
			return true;
		else if (this.getDevices().length != devices.length)
			return true;
		else {
			// Lengths are equal by this point, so devices.length bounds both arrays; each own
			// device is searched for across the whole other list.
			for(int i=0; i<devices.length; i++) {
				boolean found = false;
				for(int j=0; j<devices.length; j++) {
					SiteProtectorAgent device = this.getDevices()[i];
					SiteProtectorAgent tmp = devices[j];
					if(device.getDeviceGuidId().equalsIgnoreCase(tmp.getDeviceGuidId())){
						// device found
						found = true;
						// check for update
						if(!device.getStatus().equalsIgnoreCase(tmp.getStatus()))
							return true;
					}
				}
				// device missing from the other list
				if(!found)
					return true;
			}
		}

		// no new devices, no updates
		return false;
	}

	/**
	 * Arrays are fixed size, so each add allocates an array one longer and replaces the stored
	 * one; with two devices the new array has length three and the added device sits at index 2.
	 */
	public void addDevice(SiteProtectorAgent device) {
		if(this.getDevices() == null){
			SiteProtectorAgent[] newDevices = new SiteProtectorAgent[1];
			newDevices[0] = device;
			this.setDevices(newDevices);
		} else {
			int numDevices = this.getDevices().length;
			SiteProtectorAgent[] newDevices = new SiteProtectorAgent[numDevices + 1];
			System.arraycopy(this.getDevices(), 0, newDevices, 0, numDevices);
			newDevices[newDevices.length-1] = device;
			this.setDevices(newDevices);
		}
		
	}
	
	/**
	 * Removes only the first device whose GUID matches the given device's GUID ignoring case; own
	 * entries with a null GUID never match. If nothing matches, the device list is left as it is.
	 */
	public void removeDevice(SiteProtectorAgent device) {
		int indexOfDeviceToRemove = -1;

		SiteProtectorAgent[] devices = this.getDevices();
		if(devices != null) {
			for(int i = 0 ; i < this.getDevices().length; i++){
				String guid =  this.getDevices()[i].getDeviceGuidId();
				if (guid != null && guid.equalsIgnoreCase(device.getDeviceGuidId())){
					indexOfDeviceToRemove = i;
					break;
				}
			}
			if (indexOfDeviceToRemove >= 0){
				int j = 0;
				// With four devices and a match at index 1, the new array has length three and
				// holds old entries 0, 2 and 3 in order.
				SiteProtectorAgent[] newDevices = new SiteProtectorAgent[this.getDevices().length - 1];
				for(int i = 0 ; i < this.getDevices().length; i++){
					if(i != indexOfDeviceToRemove)
						newDevices[j++] = this.getDevices()[i];
				}
				this.setDevices(newDevices);
			}
		}
	}

	
	/**
	 * Set the last update time
	 * @param lastUpdate 
	 */
	public void setLastUpdatedAt(long lastUpdate) {
		lLastUpdatedAt = lastUpdate;
	}
	
	/**
	 * Get the last update time
	 * @return the last update time in milliseconds
	 */
	public long getLastUpdatedAt() {
		return lLastUpdatedAt;
	}
	
	/**
	 * To Xml String
	 * @return Xml String
	 */
	public String toXml() {
		String xml = null;
		// A new XStream configured by setXstreamAlias on each call keeps the element names written
		// here the same as those createCustomerProfile reads.
		XStream xstream = new XStream();
		setXstreamAlias(xstream);
		xml = xstream.toXML(this);
		return xml;
	}
	
	/**
	 * Create CustomerProfile from Xml String
	 * @param customerProfileXml
	 * @return CustomerProfile
	 */
	public CustomerProfile createCustomerProfile(String customerProfileXml) {
		// Builds a new profile from the XML instead of filling in this one; the cast throws
		// ClassCastException if the XML decodes to another type.
		CustomerProfile customerProfile = null;
		XStream xstream = new XStream();
		setXstreamAlias(xstream);
		customerProfile =  (CustomerProfile)xstream.fromXML(customerProfileXml);
		return customerProfile;
	}
	
	/**
	 * Create CustomerProfile from an InputStream
	 * @param customerProfileStream
	 * @return CustomerProfile object
	 */
	public CustomerProfile createCustomerProfile(InputStream customerProfileStream){
		CustomerProfile customerProfile = null;
		XStream xstream = new XStream();
		setXstreamAlias(xstream);
		customerProfile =  (CustomerProfile)xstream.fromXML(customerProfileStream);
		return customerProfile;
	}
	
	/**
	 * Load the CustomerProfile from file
	 * @param fullname
	 * @return the loaded profile, or null if the file is missing or unreadable
	 */
	public CustomerProfile loadFromFile(String fullname) {
		// Returns null both when the file does not exist and when opening or parsing throws;
		// try-with-resources closes the stream before the outer catch logs.
		CustomerProfile profile = null;
		try {
			File xmlFile = new File(fullname);
			if(xmlFile.exists()){
				try (FileInputStream fis =  new FileInputStream(xmlFile)) {
					profile = createCustomerProfile(fis);
				}
			}
		} catch (Exception e) {
			if (log != null)
        		log.error("Exception loading config from file :" + fullname, e);
		}
		return profile;
	}
	
	/**
	 * Saves CustomerProfile to specified file
	 * @param fullname
	 */
	public void saveToFile(String fullname) {
		try {
			// FileWriter replaces any existing content of the file, and I/O failures are logged,
			// not passed to the caller.
			synchronized(saveProfileLock){
				if(log.isDebugEnabled())
					log.debug("Saving config to file :" + fullname);
				try (FileWriter writer = new FileWriter(fullname)) {
					writer.write(toXml());
				}
			}
		} catch (IOException e) {
			log.error("Exception saving config file :" + fullname, e);
		}
	}
	
	
	/**
	 * Set all XStream aliases
	 * @param xstream
	 */
	private void 	setXstreamAlias(XStream xstream) {
		// The aliases fix the XML element names for the two classes, and allowTypes lists the
		// classes XStream may create when reading XML back.
		xstream.alias("SiteProtectorAgent", SiteProtectorAgent.class);
		xstream.alias("CustomerProfile", CustomerProfile.class);
		// since XStream 1.4.18 only the types allowed here are read back
		xstream.allowTypes(new Class[] {CustomerProfile.class, SiteProtectorAgent.class,
			SiteProtectorResult.class, ECStatistics.class});
		
		// Leaves the field named object-stream declared on ObjectOutputStream out of the XML.
		xstream.omitField(ObjectOutputStream.class,"object-stream");
	}

}
