/*
 * Runs a license-acceptance step for appliance installs before the start page is shown. doGet
 * reads the appliance init parameter and looks for a marker file in WEB-INF; without the marker it
 * returns the license page, otherwise the start page assembled from WEB-INF fragments. doPost acts
 * on whichever submit-button name arrives: accept creates the marker and shows the start page,
 * decline and the non_ibm key each build a page from the license library's text, and back rebuilds
 * the license page. Each generated page is written under a fixed name in WEB-INF and then read
 * back to the client, so all requests share those files.
 */
package net.talvomex.rssp.web.servlet;

import com.ibm.lex.lapapp.IBM_ISS_JLAP;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JFrame;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;

public class EulaServlet extends HttpServlet {

	/**
	 * Marker file in WEB-INF. Only its existence matters, and doPost creates it empty when the
	 * accept button is submitted.
	 */
	public final static String ACCEPTED_FILE_NAME = "accept-license.txt";
	public final static String APPLIANCE_FILE_NAME = "appliance.txt";

	/**
	 * These four values are the submit-button names that constructButtonToStringBuffer emits and
	 * doPost tests as parameter keys, so the names passed to that method must match them.
	 */
	public final static String ACCPET_EULA = "accept";
	public final static String DECLINE_EULA = "decline";
	public final static String NON_IBM_EULA = "non_ibm";
	public final static String GO_BACK = "back";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		// Set before getWriter so that the writer encodes its output as UTF-8.
		response.setCharacterEncoding("UTF-8");

		PrintWriter out = response.getWriter();
		try {
			// The license page is shown only when the appliance init parameter is true and no
			// marker file exists; every other case gets the start page.
			if (this.isAppliance()) {
				if (!this.isAccepted()) {
					this.sendEulaToClient(request, out);
				} else {
					this.sendStartPage(out);
				}
			} else {
				this.sendStartPage(out);
			}

		} finally {
			// Closing the writer here ends the response even when building a page throws.
			out.flush();
			out.close();
		}

	}

	/**
	 * Builds the page in this order: pre-header fragment, heading text, post-header fragment,
	 * license HTML, pre-buttons fragment, up to three buttons, post-buttons fragment. A null
	 * heading or license text is left out, and a null label drops its button.
	 */
	private void sendEulaToClient(HttpServletRequest request, PrintWriter out) throws IOException {

		IBM_ISS_JLAP jLap = this.getJLAP(request);

		StringBuffer eulaString = new StringBuffer();
		this.sendFileToStringBuffer("eula_preHeader.html", eulaString);

		String heading = jLap.getLAP().getLicenseAcceptanceProcess().getLAPResources().getText("heading");
		if (heading != null) {
			eulaString.append(heading);
		}

		this.sendFileToStringBuffer("eula_postHeader.html", eulaString);

		String content = jLap.getHtmlLicenseAgreement();
		if (content != null) {
			eulaString.append(content);
		}

		this.sendFileToStringBuffer("eula_preButtons.html", eulaString);

		String nonIBMButtonLabel = jLap.getLAP().getLicenseAcceptanceProcess().getLAPResources().getText("non_ibm_key");
		if (nonIBMButtonLabel != null) {
			this.constructButtonToStringBuffer(nonIBMButtonLabel, "non_ibm", eulaString);
		}

		String acceptLabel = jLap.getLAP().getLicenseAcceptanceProcess().getLAPResources().getText("accept");
		if (acceptLabel != null) {
			this.constructButtonToStringBuffer(acceptLabel, "accept", eulaString);
		}

		String declineLabel = jLap.getLAP().getLicenseAcceptanceProcess().getLAPResources().getText("decline");
		if (declineLabel != null) {
			this.constructButtonToStringBuffer(declineLabel, "decline", eulaString);
		}

		this.sendFileToStringBuffer("eula_postButtons.html", eulaString);

		// The page is stored in WEB-INF in the Java "Unicode" charset, which sendUTF8FileToClient
		// reads back with that same charset; changing one side alone would garble the output.
		File newEula = this.getWebInfFile("new_eula.html");
		Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newEula), "Unicode"));
		writer.write(eulaString.toString(), 0, eulaString.length());
		writer.flush();
		writer.close();

		String forwardFile = "new_eula.html";

		this.sendUTF8FileToClient(forwardFile, out);

	}

	/**
	 * Creates a new license library object on each call and points it at the EULA folder under the
	 * install base from the configuration properties. A configuration failure surfaces as
	 * IOException.
	 */
	private IBM_ISS_JLAP getJLAP(HttpServletRequest request) throws IOException {

		Locale locale = request.getLocale();
		String baseDir = "C:\\Program Files\\ISS\\SiteProtector\\Application Server";

		try {
			baseDir = ConfigFinderFactory.getConfigFinder()
					.find(PropertyBundleConstants.getConfigPropertiesFileName()).getConfigProperty(
							"iss.install.base");
		} catch (ConfigBundleException e) {
			throw new IOException(e);
		}
		String eulaDir = baseDir + File.separator + "EULA";
		String statusParentDir = "..";

		String[] args = { "-l", eulaDir, "-s", statusParentDir, "-win_style", "0" };
		// The request locale reaches the library through this frame, and the frame's locale is
		// then applied to the library's resources.
		JFrame frame = new JFrame();
		frame.setLocale(locale);
		IBM_ISS_JLAP jLap = new IBM_ISS_JLAP(args, frame, false);
		jLap.getLAP().getLicenseAcceptanceProcess().getLAPResources().setLocale(frame.getLocale());

		return jLap;
	}

	/**
	 * Uses the same fragments as the license page, but the body is the lines from getNonIBMText,
	 * each wrapped in its own paragraph, followed by one Back button whose name makes doPost
	 * reopen the license page.
	 */
	private void sendNonIBMToClient(HttpServletRequest request, PrintWriter out) throws IOException {

		IBM_ISS_JLAP jLap = this.getJLAP(request);

		String[] nonIBMTextLines = jLap.getLAP().getLicenseAcceptanceProcess().getNonIBMText();

		StringBuffer nonIBMString = new StringBuffer("");
		this.sendFileToStringBuffer("eula_preHeader.html", nonIBMString);
		this.sendFileToStringBuffer("eula_postHeader.html", nonIBMString);

		for (int i = 0; i < nonIBMTextLines.length; i++) {
			nonIBMString.append("<p>");
			nonIBMString.append(nonIBMTextLines[i]);
			nonIBMString.append("</p>");

		}
		this.sendFileToStringBuffer("eula_preButtons.html", nonIBMString);
		this.constructButtonToStringBuffer("Back", "back", nonIBMString);
		this.sendFileToStringBuffer("eula_postButtons.html", nonIBMString);

		// Same store-then-stream step as the license page, under its own file name.
		File newEula = this.getWebInfFile("non_IBM_eula.html");
		Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newEula), "Unicode"));
		writer.write(nonIBMString.toString(), 0, nonIBMString.length());
		writer.flush();
		writer.close();

		String forwardFile = "non_IBM_eula.html";

		this.sendUTF8FileToClient(forwardFile, out);

	}

	/**
	 * Shows the declinedMessage lines as paragraphs, with a button labelled with the "no" text
	 * that posts back and reopens the license page. Nothing is recorded for a decline.
	 */
	private void sendDeclineConfirmToClient(HttpServletRequest request, PrintWriter out) throws IOException {

		IBM_ISS_JLAP jLap = this.getJLAP(request);

		String[] declineConfirmLines = jLap.getLAP().getLicenseAcceptanceProcess().getLAPResources()
				.getMessage("declinedMessage");

		StringBuffer confirmString = new StringBuffer("");
		this.sendFileToStringBuffer("eula_preHeader.html", confirmString);
		this.sendFileToStringBuffer("eula_postHeader.html", confirmString);

		for (int i = 0; i < declineConfirmLines.length; i++) {
			confirmString.append("<p>");
			confirmString.append(declineConfirmLines[i]);
			confirmString.append("</p>");

		}
		this.sendFileToStringBuffer("eula_preButtons.html", confirmString);

		String backButtonLabel = jLap.getLAP().getLicenseAcceptanceProcess().getLAPResources().getText("no");
		if (backButtonLabel != null) {
			this.constructButtonToStringBuffer(backButtonLabel, "back", confirmString);
		}
		this.sendFileToStringBuffer("eula_postButtons.html", confirmString);

		File newEula = this.getWebInfFile("confirm.html");
		Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newEula), "Unicode"));
		writer.write(confirmString.toString(), 0, confirmString.length());
		writer.flush();
		writer.close();

		String forwardFile = "confirm.html";

		this.sendUTF8FileToClient(forwardFile, out);

	}

	/**
	 * The submit name becomes the request parameter key that doPost acts on, while the label is
	 * only what the user sees. The trailing space separates consecutive buttons.
	 */
	private void constructButtonToStringBuffer(String laxKeyName, String submitName, StringBuffer buffer) {

		// <input name="accept" type="submit" value="Accept"/>
		buffer.append("<input name=\"");
		buffer.append(submitName);
		buffer.append("\" type=\"");
		buffer.append("submit");
		buffer.append("\" value=\"");
		buffer.append(laxKeyName);
		buffer.append("\"/> ");

	}

	/**
	 * Appends a WEB-INF file read in the platform default charset. readLine strips line breaks, so
	 * the fragment's lines are joined with no separator.
	 */
	private void sendFileToStringBuffer(String filename, StringBuffer buffer) throws IOException {

		File file = this.getWebInfFile(filename);
		BufferedReader reader = new BufferedReader(new FileReader(file));

		try {
			String input = null;

			while ((input = reader.readLine()) != null) {

				buffer.append(input);

			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Streams a generated page line by line, again dropping line breaks, so the page reaches the
	 * client as one long line.
	 */
	private void sendUTF8FileToClient(String filename, PrintWriter out) throws IOException {

		File file = this.getWebInfFile(filename);

		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Unicode"));

		try {
			String input = null;

			while ((input = reader.readLine()) != null) {

				out.write(input);

			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Copies start-page.html line by line, keeping line breaks, and replaces the first insertion
	 * token on a line with optional panels. DeploymentManager.html and WebConsole.html are added
	 * when their init parameters are true, and Appliance.html is added for appliances. Text around
	 * the token stays in place: "<ul><!-- %%Insert%% --></ul>" becomes "<ul>", then the panels,
	 * then "</ul>".
	 */
	private void sendStartPage(PrintWriter out) throws IOException {

		String token = "<!-- %%Insert%% -->";

		File startPage = this.getWebInfFile("start-page.html");
		LineNumberReader reader = new LineNumberReader(new FileReader(startPage));

		try {
		String line = null;
		while ((line = reader.readLine()) != null) {

			int index = line.indexOf(token);
			if (index < 0) {
				// Didn't find the token then we can just send out the line.
				out.println(line);
			} else {

				// Found the token line then we need to send an update
				out.print(line.subSequence(0, index));

				if (this.isEnabled("deploymentManager")) {
					this.sendFileToClient("DeploymentManager.html", out);
				}
				if (this.isEnabled("webConsole")) {
					this.sendFileToClient("WebConsole.html", out);
				}

				if (this.isAppliance()) {
					this.sendFileToClient("Appliance.html", out);
				}

				out.println(line.subSequence(index + token.length(), line.length()));

			}
		}
		} finally {
			reader.close();
		}
	}

	/**
	 * Reads a servlet init parameter as a flag. Only a case-insensitive "true" gives true, and a
	 * missing parameter gives false.
	 */
	private boolean isEnabled(String param) {
		return Boolean.parseBoolean(this.getInitParameter(param));
	}

	/**
	 * Method getWebInfFile.
	 * 
	 * @param filename
	 * @return File
	 */
	private File getWebInfFile(String filename) {

		ServletContext context = this.getServletContext();

		// Every name is resolved under WEB-INF of the deployed web application's directory on
		// disk.
		String rootPath = context.getRealPath("/") + "/WEB-INF";

		File webInf = new File(rootPath, filename);

		return webInf;

	}

	/**
	 * Method isAccepted.
	 * 
	 * @return boolean
	 */
	private boolean isAccepted() {

		// Acceptance is only the marker file's existence; its content is never read.
		File acceptedLicense = this.getWebInfFile(ACCEPTED_FILE_NAME);

		if (acceptedLicense != null && acceptedLicense.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Method isAppliance.
	 * 
	 * @return boolean
	 */
	private boolean isAppliance() {
		return this.isEnabled("appliance");
	}

	/**
	 * Method sendFileToClient.
	 * 
	 * @param filename
	 * @param out
	 * @throws IOException
	 */
	private void sendFileToClient(String filename, PrintWriter out) throws IOException {

		// Copies a WEB-INF file character by character in the platform default charset, keeping
		// its line breaks.
		File file = this.getWebInfFile(filename);
		Reader reader = new BufferedReader(new FileReader(file));

		try {
			int input = -1;
			while ((input = reader.read()) >= 0) {

				out.write(input);

			}
		} finally {
			reader.close();
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		Map parameters = request.getParameterMap();

		response.setCharacterEncoding("UTF-8");

		// Get the output stream
		PrintWriter out = response.getWriter();

		// Checks run in this order, so a request carrying several button names is handled by the
		// first match, and a request carrying none gets an empty response.
		if (parameters.containsKey(ACCPET_EULA)) {

			// Accept-License.txt is just mark.
			File acceptedFile = this.getWebInfFile(ACCEPTED_FILE_NAME);
			// createNewFile leaves an existing marker as it is, so accepting again has no further
			// effect.
			acceptedFile.createNewFile();

			this.sendStartPage(out);

		} else if (parameters.containsKey(DECLINE_EULA)) {

			this.sendDeclineConfirmToClient(request, out);

		} else if (parameters.containsKey(NON_IBM_EULA)) {

			this.sendNonIBMToClient(request, out);

		} else if (parameters.containsKey(GO_BACK)) {

			this.sendEulaToClient(request, out);

		}
	}

}
