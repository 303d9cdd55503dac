/*
 * Sends an email about a finished report to its configured recipients, with an optional copy of
 * the report output attached. Both public methods take the same path. They read the mail server
 * and system sender from the ticketing broker and join the recipients into one comma-separated
 * string. If that string is empty they return a not-configured message key and send nothing.
 * Otherwise they build a subject and a localized body, copy the output to a temporary PDF when
 * attachments are requested, send through EmailUtil, and condense the per-key results into a
 * string. The report variant can send from the creator's address and includes the creation time;
 * the policy variant always uses the system sender and omits the time.
 */
package net.talvomex.rssp.reporting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportSettingsEmailUser;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.utils.EmailUtil;
import net.talvomex.util.FileUtil;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * Generate email for list of users with generated report attached
 */
public class ReportEmailUtil {
	public static Logger logger = Logger.getLogger(ReportEmailUtil.class.getName());
	private static ReportEmailUtil reportEmailUtil;
	private static final String SUBJECT_PREFIX = "SiteProtector Reporting";
	public static final String ERROR_MSG_I18n = "net.talvomex.rssp.reporting.ReportEmailUtil.email.error.message";
	
	private ReportEmailUtil() {
	}
	
	/**
	 * Lazily creates the one shared instance on the first call and hands back that same object
	 * afterwards.
	 */
	public static ReportEmailUtil getInstance() {
		if (null == reportEmailUtil)
			reportEmailUtil = new ReportEmailUtil();
		return reportEmailUtil;
	}
	
	
	/**
	 * generate email
	 * 
	 * @param report
	 * @param reportOutput
	 * @return
	 * @throws Exception
	 */
	public String generateReportMail(Report report, ReportOutput reportOutput) throws Exception{

		String resultLog = null;
		File tmpFile = null;
		String attachmentFileName = null;

		TicketingBroker broker = LocalServiceFacade.getServiceFacade().getTicketingBroker();
		String emailServerIp = broker.getEmailServerAddress();
		String defaultSenderAddress = broker.getSystemEmail();
		// The creator's email is the sender whenever it is non-null; otherwise the broker's system
		// address is used.
		String senderEmail = report.getCreatedBy().getEmail() == null ? defaultSenderAddress : report.getCreatedBy().getEmail();
		String account = getEmailDistributionList(report.getReportSettings());
		// A null or empty recipient list ends the call before any mail is sent; the return value
		// is the message key itself, not rendered text.
		if (StringUtil.isNullOrEmpty(account)) {
			String message = "kynet.iss.rssp.reporting.ReportEmailUtil.email.notConfigured.message";
			logger.info(message);
			return message;
		}
		ReportSettings reportSettings = report.getReportSettings();
		String subject = createSubject(reportSettings.getReportName(), report.getCreatedOn());
		if (reportSettings.isEmailAsAttachment()) {
			tmpFile = createTempFile(reportOutput, reportSettings.getReportName());
			// createTempFile returns null when copying fails, so the mail is still sent, just
			// without an attachment.
			attachmentFileName = tmpFile != null ? tmpFile.getAbsolutePath() : null;
		}

		HashMap sendResults = EmailUtil.getInstance().sendMail(emailServerIp, senderEmail, account, subject, SUBJECT_PREFIX, createBody(reportSettings.getReportName(), report.getCreatedOn()), attachmentFileName);
		resultLog = createResultLog(sendResults, attachmentFileName);
		logger.info(resultLog);
		return resultLog;
	}
	
	/**
	 * 
	 * generate email for policy report
	 * 
	 * @param settings
	 * @param reportOutput
	 * @return
	 * @throws Exception
	 */
	public String generatePolicyReportMail(ReportSettings settings, ReportOutput reportOutput) throws Exception{

		String resultLog = null;
		File tmpFile = null;
		String attachmentFileName = null;

		TicketingBroker broker = LocalServiceFacade.getServiceFacade().getTicketingBroker();
		String emailServerIp = broker.getEmailServerAddress();
		String defaultSenderAddress = broker.getSystemEmail();
		// With no creation date the subject is the report name followed by a single trailing
		// space.
		String subject = createSubject(settings.getReportName(), null);
		String account = getEmailDistributionList(settings);
		if (StringUtil.isNullOrEmpty(account)) {
			String message = "kynet.iss.rssp.reporting.ReportEmailUtil.email.notConfigured.message";
			logger.info(message);
			return message;
		}
		if (settings.isEmailAsAttachment()) {
			tmpFile = createTempFile(reportOutput, settings.getReportName());
			attachmentFileName = tmpFile != null ? tmpFile.getAbsolutePath() : null;
		}

		HashMap sendResults = EmailUtil.getInstance().sendMail(emailServerIp, defaultSenderAddress, account, subject, SUBJECT_PREFIX, createBody(settings.getReportName(), null), attachmentFileName);
		resultLog = createResultLog(sendResults, attachmentFileName);
		return resultLog;
	}
	

	private File createTempFile(ReportOutput reportOutput, String name) {
		try {
			if (name == null) {
				name = "report";
			}
			// File.createTempFile rejects prefixes shorter than three characters, so short names
			// are padded with "report_". For example, "Q1" becomes "report_Q1", and a three-letter
			// name is padded too.
			if (name.length() <= 3) {
				StringBuffer nameBuffer = new StringBuffer();
				nameBuffer.append("report_").append(name);
				name = nameBuffer.toString();
			}
			File tempFile = File.createTempFile(name, ".pdf");
			// copy generated report to the temp file, since DB connection will be closed before
			// further action applied.
			FileUtil.copyFile(reportOutput.getFile(), tempFile, true, true);
			return tempFile;
		} catch (IOException e) {
			logger.error(e);
			return null;
		}
	}


	private String getEmailDistributionList(ReportSettings reportSettings) throws EntityNotFoundException, DataAccessException {
 
	    StringBuffer accounts = new StringBuffer();
		// Linked users come first, then the free-text addresses. For example, users a@x and b@x
		// plus "c@x,d@x" give "a@x,b@x,c@x,d@x". With no users and no free-text addresses the
		// method returns null.
		Set<ReportSettingsEmailUser> userList = reportSettings.getEmailUsers();
		List<User> users = new ArrayList<User>();
		for(ReportSettingsEmailUser user : userList)
			users.add(user.getUser());
		String otherEmailAddresses = reportSettings.getEmailAddresses();
		if (null != users && users.size() != 0 || !StringUtil.isNullOrEmpty(otherEmailAddresses)) {
			for (User user : users) {
				// A comma is added only when something is already in the buffer, so the list never
				// starts with a separator.
				if(!StringUtil.isNullOrEmpty(accounts.toString())) {
					accounts.append(",").append(user.getEmail());
				}else {
					accounts.append(user.getEmail());
				}
			}
			if (!StringUtil.isNullOrEmpty(otherEmailAddresses)) {
				if(!StringUtil.isNullOrEmpty(accounts.toString())) {
					accounts.append(",").append(otherEmailAddresses);
				}else {
					accounts.append(otherEmailAddresses);
				}
			}
		} else {
			return null;
		}
		return accounts.toString();
		
	}

	private String createBody(String reportName, Date createdTime) {
		// A null time selects the body template that takes only the name; otherwise the template
		// gets both the name and the time.
		if (createdTime == null) {
			return new LocalizedMessage(
					"net.talvomex.rssp.reporting.ReportEmailUtil.email.body.message2",
					new Object[]{reportName}).safeRenderMessage();
		}
		return new LocalizedMessage(
				"net.talvomex.rssp.reporting.ReportEmailUtil.email.body.message1",
				new Object[]{reportName, createdTime}).safeRenderMessage();
	}


	/**
	 * create subject for email
	 * 
	 * @param reportName
	 * @param createdOn
	 * @return
	 */
	private String createSubject(String reportName, Date createdOn) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(reportName == null ? "" : reportName);
		buffer.append(" ");
		// A non-null date is appended with its default toString form, and a null date adds
		// nothing.
		buffer.append(createdOn == null ? "" : (Object) createdOn);
		return buffer.toString();
	}

	/**
	 * Splits the send results by whether each value equals EmailUtil.SUCCESS_MESSAGE. For example,
	 * {a: success, b: "timeout"} builds the failure text " timeout(b)", logs it as an error, and
	 * returns the error key. If every entry succeeded, or the map is empty, the result is an empty
	 * string.
	 */
	private String createResultLog(HashMap sendResults, String attachmentFileName) {
		StringBuffer result = new StringBuffer();
		Set keySet = sendResults.keySet();
		StringBuffer successLog = new StringBuffer();
		StringBuffer failureLog = new StringBuffer();
		for (Object key : keySet) {
			if (EmailUtil.SUCCESS_MESSAGE.equals((String) sendResults.get(key))) {
				if (!StringUtil.isNullOrEmpty(successLog.toString())) {
					successLog.append(", ");
				}
				successLog.append((String) key);
			} else {
				failureLog.append(" ").append((String) sendResults.get(key));
				failureLog.append("(").append((String) key).append(")");
			}
		}
		boolean hasError = false;
		if (!StringUtil.isNullOrEmpty(failureLog.toString())) {
			result.append("kynet.iss.rssp.reporting.ReportEmailUtil.email.error.message");
			hasError = true;
			logger.error(failureLog.toString());
		}
		// A fully successful send logs the successful keys and returns an empty string.
		if (!hasError && !StringUtil.isNullOrEmpty(successLog.toString())) {
			logger.info(successLog.toString());
			result = new StringBuffer();
		}
		return result.toString();
	}
}
