package net.talvomex.rssp.console.help;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.rssp.console.WindowContext;

import org.apache.log4j.Logger;

/**
 * Specific action for requesting Help through the Help menu in context of the
 * editing of a document in the console
 * 
 */
public class CpeContainerHelpAction extends HelpMenuActionMainHelp {
	private static final Logger trace = Logger.getLogger(CpeContainerHelpAction.class);

	CpeContainer cpeContainer;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            Action name
	 * @param newContext
	 *            Window context
	 * @param newCpeContainer
	 *            Object for which to query for the help to be displayed
	 * @param newHelpTopic
	 *            Default help topic
	 * 
	 * @see HelpMenuActionMainHelp
	 */
	public CpeContainerHelpAction(String name, WindowContext newContext,
			CpeContainer newCpeContainer, String newHelpTopic) {
		super (name, newContext, newHelpTopic);

		this.cpeContainer = newCpeContainer;
	}
	
	/**
	 * Overridden to give preference to the help displayed for the <CPE /> object helpURL attribute
	 * 
	 * @see net.talvomex.rssp.console.help.HelpMenuActionMainHelp#computeLocation()
	 */
	@Override
	protected String computeLocation() {
		// Order of preference: the focused element's help URL, then the "cml" topic file in the
		// repository, then the inherited location.
		URL currentDocHelpURL;
		try {
			currentDocHelpURL = getCurrentDocumentHelp();
			if (currentDocHelpURL != null) {
				return getHelpPath(currentDocHelpURL);
			}
		} catch (MalformedURLException e) {
			// The panel is fetched again here for the log text, on the assumption that it was not
			// null when the malformed URL was raised.
			CpePanel cpe = cpeContainer.getCpePanel();
			PolicyDescriptor policyDescriptor = cpe.getPolicyDescriptor();
			trace.warn(
					"Unable to locate valid help for focused region of '" + policyDescriptor.getNamespace()
							+ " " + policyDescriptor.getSchemaVersion() + "'", e);
		}
		try {
			// Only topics starting with "cml" are looked up in the CML repository; any other topic
			// goes straight to the inherited lookup.
			if (helpTopic.startsWith("cml")) {
				currentDocHelpURL = getCurrentActionHelp();
				if (currentDocHelpURL != null) {
					return getHelpPath(currentDocHelpURL);
				}
			}
		} catch (MalformedURLException e) {
			trace.warn("Unable to locate valid help for '" + helpTopic + "'", e);
		}
		return super.computeLocation();
	}

	/**
	 * Get the URL specified in the CPE document for the help of the currently focused element in the document
	 * 
	 * @return URL corresponding to the currently focused element / attribute, or <code>null</code>
	 *         if there is no CPE panel or no help URL for it.  
	 * 
	 * @throws MalformedURLException
	 */
	private URL getCurrentDocumentHelp() throws MalformedURLException {
		// A container with no panel yet gives null, which lets computeLocation fall through.
		CpePanel cpePanel = cpeContainer.getCpePanel();
		if (cpePanel != null) {
			return cpePanel.getCurrentHelpURL();
		}
	
		return null;
	}
	
	/**
	 * Construct the help URL for displaying the help specified in <code>helpTopic</code> of a document editor 
	 * 
	 * @return URL corresponding to the <code>helpTopic</code> file within the CML repository, or
	 * <code>null</code> if the CML repository directory does not exist.  
	 * 
	 * @throws MalformedURLException
	 */
	private URL getCurrentActionHelp() throws MalformedURLException {
		URL url = null;
		String repository = context.getActiveTabContext().getSiteProtectorRepository().getCmlRepositoryDir();
		File repositoryRoot = new File(repository);
		if (repositoryRoot.exists()) {
			// The topic is resolved relative to the repository root, so it may hold
			// subdirectories.
			url = new File(repositoryRoot, helpTopic).toURL();
		}
		return url;
	}
	
	/**
	 * Strips the leading slash that is present in a URL path. For example,
	 * <code>URL.getPath()</code> on the file <b>C:/foo/bar.html</b> returns
	 * <b>/C:/foo/bar.html</b>.
	 */
	private String getHelpPath(URL currentDocumentHelpUrl) {
		String helpPath = currentDocumentHelpUrl.getPath();

		// Strip leading slash from helpPath
		if (helpPath.startsWith("/")) { //$NON-NLS-1$
			// The path stays URL-encoded, so escapes such as %20 are not decoded.
			helpPath = helpPath.substring(1, helpPath.length());
		}
		return helpPath;
	}

}
