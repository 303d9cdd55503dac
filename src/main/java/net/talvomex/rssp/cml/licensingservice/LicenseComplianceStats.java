/*
 * Parses an out-of-compliance XML response into licenses, allocations, contacts and an export-info
 * flag, then turns them into a LicenseComplianceMessages through process(). The constructor does
 * all the parsing. License-info entries are read first, so expired licenses already have buckets
 * when each allocation is sorted into the incomplete (no serial), expired-license or
 * deleted-license group by a serial-plus-identity key. process() then builds messages in a fixed
 * order, and its later steps read the contact map filled during parsing. The allocation
 * collections are set to null as process() runs, so each instance supports a single process()
 * call.
 */
package net.talvomex.rssp.cml.licensingservice;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.talvomex.rssp.cml.BasicResponse;
import net.talvomex.rssp.cml.CmlConstants;
import net.talvomex.rssp.cml.LicenseAllocation;
import net.talvomex.rssp.cml.LicenseBase;
import net.talvomex.rssp.cml.LicenseInfo;
import net.talvomex.rssp.cml.LicenseServiceContactInfoImpl;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.LicenseDAO;
import net.talvomex.rssp.entity.LicenseMessage;

import org.apache.log4j.Logger;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Represents the result of a /licensingservice/out-of-compliance request.
 */
public class LicenseComplianceStats extends BasicResponse {
	/**
	 * Allocations with a null or empty serial; each one gets a message built from its own error
	 * code.
	 */
	private List incompleteAllocations = new ArrayList(9);
	/**
	 * Keyed by serial followed by identity of each expired license; each value lists the
	 * allocations for that license and stays empty if none reference it.
	 */
	private Map expiredLicenseAllocations = new HashMap(9);
	/**
	 * Allocations whose key has no expired-license entry, grouped by that key; a list is created
	 * only when its first allocation arrives, so every list holds at least one allocation.
	 */
	private Map deletedLicenseAllocations = new HashMap(9);
	private List licenseInfoList = new ArrayList(9);
	/**
	 * Maps a serial to a one-element contact list; a repeated serial keeps the last contact
	 * parsed.
	 */
	private HashMap contactMap = new HashMap(12);
	/**
	 * Stays false when the exportInfo element is missing or its present attribute does not
	 * convert, which makes process() add a no-export-info message.
	 */
	private boolean haveExportInfo;
	
	private final Logger logCategory;

	public LicenseComplianceStats(InputStream is) throws IOException {
		super(is);
		// Logs under the package name rather than the class name.
		logCategory = Logger.getLogger(LicenseComplianceStats.class.getPackage().getName());
		init();
	}

	/**
	 * Parsing happens only when the root element is out-of-compliance, ignoring case; any other
	 * root leaves every collection empty. License info must be read before allocations, because
	 * initAllocationList looks up the expired-license buckets that initLicenseInfoList creates.
	 */
	private void init() throws IOException {
		Document doc = asDocument();
		if (doc.getRootElement().getName().equalsIgnoreCase("out-of-compliance")) {
			initLicenseInfoList(doc);
			initAllocationList(doc);
			initContactInfo(doc);
			initExportInfo(doc);
		}
	}

	private void initLicenseInfoList(Document doc) throws IOException {
		List children = doc.getRootElement().getChildren("license-info");
		Iterator i = children.iterator();
		while (i.hasNext()) {
			LicenseInfo licenseInfo = new LicenseInfo((Element) i.next());
			licenseInfoList.add(licenseInfo);

			// Only expired licenses get a bucket, so allocations of any other license fall through
			// to the deleted group.
			if (licenseInfo.isExpired()) {
				expiredLicenseAllocations.put(getLicenseMapKey(licenseInfo), new LinkedList());
			}
		}
	}

	private void initAllocationList(Document doc) throws IOException {
		List allocations = doc.getRootElement().getChildren("allocation");
		Iterator i = allocations.iterator();
		while (i.hasNext()) {
			LicenseAllocation allocation = new LicenseAllocation(	(Element) i.next());

			String serial = allocation.getSerial();
			// An allocation without a serial cannot be keyed to a license, so it is kept apart for
			// processOverridenErrorAllocations.
			if (serial == null || serial.length() == 0) {
				incompleteAllocations.add(allocation);
			} else {
				String key = getLicenseMapKey(allocation);
				// Example: serial S1 and identity web give key S1web; if an expired license
				// produced that key, its list receives the allocation, otherwise the allocation
				// joins or starts the S1web deleted group.
				List allocationsForLicense = (List)expiredLicenseAllocations.get(key);
				if (allocationsForLicense != null) {
					allocationsForLicense.add(allocation);
				} else {
					allocationsForLicense = (List) deletedLicenseAllocations.get(key);
					if (allocationsForLicense == null) {
						allocationsForLicense = new LinkedList();
						deletedLicenseAllocations.put(key, allocationsForLicense);
					}
					allocationsForLicense.add(allocation);
				}
			}
		}
	}

	/**
	 * Must build the same string as the LicenseInfo overload, or allocations would never match
	 * their expired license.
	 */
	private String getLicenseMapKey(LicenseAllocation allocation) {
		return allocation.getSerial() + allocation.getIdentity();
	}
	
	private String getLicenseMapKey(LicenseInfo licenseInfo) {
		return licenseInfo.getSerial() + licenseInfo.getIdentity();
	}

	private void initContactInfo(Document doc) {
		List contacts = doc.getRootElement().getChildren("contact");
		Iterator i = contacts.iterator();
		while (i.hasNext()) {
			LicenseServiceContactInfoImpl contact = new LicenseServiceContactInfoImpl(
					(Element) i.next());
			contactMap.put(contact.getSerial(), Collections.singletonList(contact));
		}
	}

	private void initExportInfo(Document doc) {
		Element exportElement = doc.getRootElement().getChild("exportInfo");
		if (exportElement != null) {
			try {
				// If the present attribute does not convert, its value is printed, the trace goes
				// to stderr, and the flag keeps its false default.
				haveExportInfo = exportElement.getAttribute("present").getBooleanValue();
			} catch (DataConversionException shouldNeverHappen) {
				System.out.println(exportElement.getAttribute("present"));
				shouldNeverHappen.printStackTrace();
			}
		} else
			haveExportInfo = false;
	}
	
	/**
	 * Messages are appended in this order: deleted-license allocations, allocations without a
	 * serial, expiry and maintenance nags, restricted licenses from the database, then the export
	 * notice.
	 */
	public LicenseComplianceMessages process() {
		LicenseComplianceMessages complianceMessages = new LicenseComplianceMessages();
		processDeletedLicenses(complianceMessages);
		processOverridenErrorAllocations(complianceMessages);
		processLicenses(complianceMessages);
		processRestrictedLicenses(complianceMessages);
		processExportInfo(complianceMessages);
		return complianceMessages;
	}
	
	private void processRestrictedLicenses(LicenseComplianceMessages complianceMessages) {
		try {
			// Loads every license from the database; a DBSException is logged and only this step's
			// messages are lost.
			Vector vecLicenses = LicenseDAO.getAllLicenseDAO();
			for (int i = 0; i <  vecLicenses.size(); i++) {
				LicenseDAO dao = (LicenseDAO)vecLicenses.get(i);
				// Only licenses whose state equals 10 get a message, filled with the display name
				// and the license GUID.
				if (dao.getState() == (short)10) {
					Object[] params = { LicenseBase.getLMDisplayName(dao.getFeatureDescription()), dao.getLicenseGUID() };
		            LicenseMessage aMsg = new LicenseMessage(null, 0, MessageFormat.format(I18n.getInstance().getI18n("LicensingCompliance.IpRestricedLicense"), params), 0, true);
		            complianceMessages.addAdditionalMessage(aMsg);
				}
			}
		} catch (DBSException e) {
			logCategory.error("Exception loading license information", e);
		}
	}

	private void processDeletedLicenses(LicenseComplianceMessages complianceMessages) {
		Iterator iter = deletedLicenseAllocations.values().iterator();
		while(iter.hasNext()) {
			List allocList = (List)iter.next();
			// Every deleted-group list has at least one allocation, so the first one supplies the
			// display name, content date and serial, while the summary gives the amount and host
			// names for the whole group.
			LicenseAllocation allocation = (LicenseAllocation)allocList.get(0);
			String message = I18n.getInstance().getI18n("LicensingCompliance.AllocationForDeletedLicense");
			SummaryInfo info = createSummary();
			info.init(allocList);
			message = formatMessage(message, allocation, info.getTotalAllocation(), info.getHostNames());
			// Links every allocation of the group to one shared message, keyed by agent id.
			complianceMessages.linkComponentsToMessages(allocList, message);
		}
		deletedLicenseAllocations=null;
	}
	
	/*
	 * Processes the allocations that have no serial, building a message
	 * from each allocation's error code.
	 */
	private void processOverridenErrorAllocations(LicenseComplianceMessages complianceMessages) {
		Iterator allocIt = incompleteAllocations.iterator();
		while (allocIt.hasNext()) {
			LicenseAllocation allocation = (LicenseAllocation) allocIt.next();
			String errorCode = allocation.getErrorCode();
			if (errorCode != null && errorCode.length() != 0) {
				// Example: error code E12 looks up LicensingCompliance.Warnings.E12; a missing or
				// empty text is logged and that allocation gets no message.
				String key = "LicensingCompliance.Warnings." + errorCode;
				String message = I18n.getInstance().getI18n(key);
				if (message != null && message.length() != 0) {
					SummaryInfo info = createSummary();
					info.init(Collections.singletonList(allocation));
					// The amount here is the allocation's own value, since the summary covers only
					// this one allocation.
					message = formatMessage(message, allocation,
							allocation.getAllocation(), info.getHostNames());
					complianceMessages.linkComponentsToMessages(Collections.singletonList(allocation), message);	
				} else {
					logCategory.error("Couldn't get property for '" + key
							+ "'. Can't generate license error message.");
				}
			} else {
				logCategory.error("An allocation in the overridenError collection has no error code. Can't generate license error message.");
			}
		}

		incompleteAllocations=null;
	}

	
	private void processLicenses(LicenseComplianceMessages complianceMessages) {
		Iterator licIt = licenseInfoList.iterator();
		while (licIt.hasNext()) {
			try {
				LicenseInfo licenseInfo = (LicenseInfo) licIt.next();
				// Non-expired licenses have no bucket, so allocations is null here and any nag
				// message is added without links to components.
				List allocations = (List) expiredLicenseAllocations.get(getLicenseMapKey(licenseInfo));

				SummaryInfo info = createSummary();
				info.init(allocations);
				String hostnames = info.getHostNames();
				
				// A null result means neither the expiration nor the maintenance date is due, so
				// nothing is added for this license.
				LicenseMessage msg = createNagMessages(licenseInfo, hostnames);
				if ( msg != null) 
					complianceMessages.linkComponentsToMessages(allocations, msg);

			} catch (ParseException e) {
				// A date that does not parse skips only this license; the loop continues with the
				// next one.
				e.printStackTrace();
			}
		}
		deletedLicenseAllocations=null;
		expiredLicenseAllocations=null;
	}

	private void processExportInfo(LicenseComplianceMessages complianceMessages) {
		// Adds a message only when the response had no usable export info.
		if ( !haveExportInfo) {

			String message = I18n.getInstance().getI18n("LicensingCompliance.NoExportInfo");
			LicenseMessage msg = new LicenseMessage(null, 0, message, 0, false);
			complianceMessages.addAdditionalMessage(msg);			
		}
				 
	}

	/**
	 * Placeholder {0} gets null, {1} the display name, {2} the content date, {3} the amount, {4}
	 * the serial and {5} the host names.
	 */
	private String formatMessage(String message, LicenseAllocation allocation, int amount, String hostNames) {
		Object [] args = { 
				null, 
				allocation.getLMDisplayName(), 
				allocation.getContentDate(), 
				new Integer(amount), 
				allocation.getSerial(),
				hostNames };
		message = MessageFormat.format(message, args);
		return message;
	}

	/**
	 * Allows overriding allocation summary generation strategy.
	 */
	protected SummaryInfo createSummary() {
		return new SummaryInfo();
	}

	/**
	 * Expiration is checked first, and the maintenance date only when expiration yields no
	 * message, so one license gives at most one nag.
	 */
	private LicenseMessage createNagMessages(LicenseInfo licenseInfo, String hostnames) throws ParseException {
		LicenseMessage msg = createLicenseNagMessage(licenseInfo
				.getExpirationDate(), licenseInfo,
				"LicensingCompliance.license", hostnames);
		if (msg == null) {
			msg = createLicenseNagMessage(licenseInfo.getMaintenanceDate(),
					licenseInfo, "LicensingCompliance.maintenance", hostnames);
		}
		return msg;
	}

	private LicenseMessage createLicenseNagMessage(String checkDate,
			LicenseInfo licenseInfo, String agreementKeyType, String hostnames) throws ParseException {

		// Licenses in use are the limit minus the free count: limit 10 and free 4 give 6.
		Integer inUse = new Integer(licenseInfo.getLimit() - licenseInfo.getFree());
		String bundleKey = getNagKey(checkDate, inUse.intValue());
		if (bundleKey != null) {
			String msg = I18n.getInstance().getI18n(bundleKey);

			// Placeholders: {0} serial, {1} the checked date, {2} display name, {3} the localized
			// license or maintenance word, {4} in-use count, {5} host names.
			Object[] args = { licenseInfo.getSerial(), checkDate,
					licenseInfo.getLMDisplayName(),
					I18n.getInstance().getI18n(agreementKeyType), inUse, hostnames 
			};

			// The contact list is looked up by serial and is null when the response had no contact
			// for it; the last flag is true only while the license is not expired.
			return createMessage(MessageFormat.format(msg, args), (List) contactMap
					.get(licenseInfo.getSerial()), !licenseInfo.isExpired());
		}
		return null;
	}

	/**
	 * A date strictly within the next 90 days gives ExpiresOn, a past date gives ExpiredInUse when
	 * used is above 0 or Expired when it is 0, and anything else gives null. Example: 30 days
	 * ahead gives ExpiresOn even with nothing in use, while 120 days ahead gives null.
	 */
	private String getNagKey(String dateToCheck, int used) throws ParseException {
		String result = null;

		Date expireDate = CmlConstants.asDate(dateToCheck);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, 90);
		Date today = new Date();
		Date nintyDays = cal.getTime();

		if (expireDate.after(today) && expireDate.before(nintyDays)) {
			result = "LicensingCompliance.ExpiresOn";
		} else if (expireDate.before(today) && used > 0) {
			result = "LicensingCompliance.ExpiredInUse";
		} else if (expireDate.before(today) && used == 0) {
			result = "LicensingCompliance.Expired";
		}

		return result;

	}

	private LicenseMessage createMessage(String msg, List contact, boolean inCompliance) {
		return new LicenseMessage(contact, 0, msg, 0, inCompliance);
	}
}
