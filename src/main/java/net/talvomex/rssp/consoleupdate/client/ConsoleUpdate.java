/*
 * Checks with the update server for console updates and applies one after the user agrees. update
 * clears the temporary update directory, fetches the reply and saves a copy in the console
 * directory, parses it with BootstrapPreParser, downloads the bootstrap jar into the system temp
 * directory, and loads its update class through JarClassLoaderAndVerifier against a keystore. The
 * loaded UpdateInterface then runs either a full console update or the XPU path, which downloads
 * and applies XPU packages through XPUDownloader. Failures are logged and end the call with false;
 * the progress bar, which may be null, is updated between steps.
 */
package net.talvomex.rssp.consoleupdate.client;

import info.clearthought.layout.TableLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.consoleupdate.BootstrapPreParser;
import net.talvomex.rssp.consoleupdate.UpdateCommunicationLayer;
import net.talvomex.rssp.consoleupdate.UpdateIO;
import net.talvomex.rssp.consoleupdate.UpdateInterface;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.FileUtil;
import net.talvomex.util.JarClassLoaderAndVerifier;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ConsoleUpdate {

    private final String BOOTSTRAP_JAR_FILENAME = "bootstrap.jar";
    /**
     * Keystore name passed to the verifier that checks the bootstrap jar's signatures.
     */
    private final String KEYSTORE = "keystore";

    /**
     * File name, inside the console directory, where the raw server reply is written on each
     * check.
     */
    public static final String UPDATE_RESPONSE = "updateResponse.xml";

    protected TabContext      context;
    protected JProgressBar    progressMonitor;

    private Logger trace = Logger.getLogger(ConsoleUpdate.class);

    public ConsoleUpdate(TabContext context, JProgressBar progressMonitor) {
        this.context         = context;
        this.progressMonitor = progressMonitor;
    }

    /**
     * Deletes the java.io.tmpdir subdirectory named by UPDATE_TEMP_DIR; it runs at the start of
     * every update call, before the version is even checked.
     */
    private void cleanup() {
        File tempDir = new File(System.getProperty("java.io.tmpdir") + UpdateInterface.UPDATE_TEMP_DIR);

        trace.debug("Trying to cleanup previous console XPU update " + tempDir.getAbsolutePath());
        FileUtil.deleteDir(tempDir);
    }

    /**
     * Asks the update server for applicable updates to this console and applies them.
     * @param port
     * @param serverName
     * @param consoleVersion
     * @return <code>true</code> if an update was performed
     */
    public boolean update(Integer port, String serverName, String consoleVersion) {

        cleanup();

        // Without a version there is nothing to ask for, so no network call is made.
        if (consoleVersion == null || consoleVersion.equals("")) {
            trace.debug("console version was null or empty, no updated will be performed");
            return false;
        }

        UpdateCommunicationLayer communicationLayer = new UpdateCommunicationLayer();
        UpdateInterface          updateInterface    = null;

        String   serverUpdateMessage = "";

        setProgress(0);

        try {

            // port must be non-null: it is unboxed here, and a resulting NullPointerException
            // would not be caught by the IOException handler below.
            serverUpdateMessage = communicationLayer.getUpdateMessage(port.intValue(), serverName, consoleVersion);
            traceUnparsedUpdateMessage(serverUpdateMessage);
            // A failure to save the reply is an IOException too, so it aborts the update the same
            // way as a failed request.
            saveUpdateMessage(serverUpdateMessage);

        } catch (java.io.IOException ioe) {
            String errorMessage = "Console was unsucessful in negotiating a connection w/ the update server ";
            errorMessage += serverName + ":" + port + " version=" + consoleVersion;
            trace.error(errorMessage, ioe);
            return false;
        }

        trace.debug("About to set progress to 50%");
        // The bar goes to 0 before the request, 50 once the reply arrives and 100 after parsing;
        // the bootstrap download then reports its own percentages.
        setProgress(50);
        trace.debug("After setting progress to 50%");

        BootstrapPreParser preParser = null;

        try {
            // check to see if update exists
            preParser = new BootstrapPreParser(serverUpdateMessage);
            trace.debug("After creating an instance of BootstrapPreParser");

            // Continues only if the reply flags a console update or lists at least one XPU; the
            // same bootstrap jar serves both paths.
            if (!preParser.isUpdateAvailable() &&
                !preParser.isXPUAvailable()) {
                trace.debug("Pre-parser determined no update is console updates and no available console XPU's.");
                setProgress(100);
                return false;
            }

        } catch(java.io.IOException ioe) {
            trace.error("An read/write error occurred while reading in the server response message", ioe);
            return false;
        } catch(org.jdom.JDOMException je) {
            trace.error("An XML parse error occurred while parsing the server response message", je);
            return false;
        }

        setProgress(100);
        trace.debug("After setting progress to 100%");

        File bootstrapFile = new File(saveToDirectory(), BOOTSTRAP_JAR_FILENAME);
        trace.debug("After creating the bootstrapFile");

        // A jar left from an earlier run is removed before the download.
        if (bootstrapFile.exists()) {
            bootstrapFile.delete();
            trace.debug("After deleting the bootstrapFile");
        }

        try {
            communicationLayer.httpsDownload(new URL(preParser.getBootstrapLocation()), bootstrapFile, progressMonitor);
        } catch(java.net.MalformedURLException mue) {
            trace.error("Unable to create the URL for " + preParser.getBootstrapLocation(), mue);
            return false;
        } catch(java.io.IOException ioe) {
            trace.error("Error downloading bootstrap file: " + preParser.getBootstrapLocation(), ioe);
            return false;
        }

        // verify the bootstrap jar signatures and instantiate its update class

        try {
            setProgressString("Verifying loader signatures");
            // The jar is loaded with this class's loader as parent and its signatures are checked
            // against KEYSTORE; errors surface as the exceptions caught below.
            JarClassLoaderAndVerifier classLoaderAndVerifier = new JarClassLoaderAndVerifier(bootstrapFile.toURL(), this.getClass().getClassLoader(), KEYSTORE);
            Class bootstrapClass = classLoaderAndVerifier.loadClass(preParser.getBootstrapClass());
            // The named class needs an accessible no-argument constructor and must implement
            // UpdateInterface for this cast.
            updateInterface = (UpdateInterface) bootstrapClass.newInstance();

        } catch(java.security.GeneralSecurityException gse) {
            trace.error("Security exception while attempting to read the bootstrap jar file", gse);
            return false;
        } catch(java.net.MalformedURLException mue) {
            trace.error("Unable to create a URL from the downloaded bootstrap file", mue);
            return false;
        } catch(java.io.IOException ioe) {
            trace.error("IO exception while reading/writting to disk", ioe);
            return false;
        } catch(java.lang.ClassNotFoundException cnfe) {
            trace.error("Class loader failed to locate " + preParser.getBootstrapClass(), cnfe);
            return false;
        } catch(java.lang.IllegalAccessException iae) {
            trace.error("Creation of bootstrap classed failed, it may be abstract or an interface", iae);
            return false;
        } catch(java.lang.InstantiationException ie) {
            trace.error("Creation of bootstrap classed failed, the currently executing method does not have access to the definition of the specified class, field, method or constructor", ie);
            return false;
        }

        // When both are flagged, the full console update wins and XPUs are not applied in this
        // call.
        if (preParser.isUpdateAvailable()) {
            return performConsoleUpdate(updateInterface, serverUpdateMessage);

        } else if (preParser.isXPUAvailable()) {
            // The XPU path also gets the server GUID and the key library credentials read from the
            // reply; the credentials may be null.
            return performConsoleXPUUpdate(preParser.getXPUElements(),
                                            updateInterface,
                                            serverName,
                                            port,
                                            consoleVersion,
                                            preParser.getServerGuid(),
                                            preParser.getKeyLibCredentials());
        }

        return false;
    }

    /**
     * Downloads the listed XPUs, asks the user, then applies them. When key library credentials
     * were given, a download that returns null is retried once with a downloader built without
     * them. Any exception ends with false, and the progress text is cleared in every case.
     */
    private boolean performConsoleXPUUpdate(List xpuElements,
                                            UpdateInterface updateInterface,
                                            String serverName,
                                            Integer port,
                                            String consoleVersion,
                                            String serverGuid,
                                            String keyLib) {
        setProgress(0);
        setProgressString("Checking with UpdateServer for console XPU's");

        final boolean useKeyLib = !StringUtil.isNullOrEmpty(keyLib);

        XPUDownloader xpuDownloader = new XPUDownloader(serverName,
                                                        port.intValue(),
                                                        context.getConsoleDirectory(),
                                                        consoleVersion,
                                                        serverGuid,
                                                        keyLib);

        try {
            File xpuDir = xpuDownloader.download(xpuElements);
            if (xpuDir == null && useKeyLib) {
                xpuDownloader = new XPUDownloader(serverName,
                                                  port.intValue(),
                                                  context.getConsoleDirectory(),
                                                  consoleVersion,
                                                  serverGuid);
                xpuDir = xpuDownloader.download(xpuElements);
            }
            // The confirmation dialog only appears when a download produced a directory; declining
            // returns false without applying anything.
            if ( xpuDir != null &&
                 userConfirmStartUpdate(getConsoleXPUVersionString(xpuElements))   ) {
                return xpuDownloader.applyXPU(xpuDir);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setProgressString("");
        }

        return false;
    }

    /**
     * Shows the server version from the reply for confirmation, then hands the whole reply, the
     * tab context and the progress bar to the bootstrap class. Returns true once performUpdate
     * returns normally; a decline or any exception gives false.
     */
    private boolean performConsoleUpdate(UpdateInterface updateInterface, String serverUpdateMessage) {
        try {
            setProgress(0);
            setProgressString("Downloading the update package");

            if (userConfirmStartUpdate(getConsoleUpdateVersionString(serverUpdateMessage)) ) {
                updateInterface.performUpdate(serverUpdateMessage, context, progressMonitor);
                return true;
            }

        } catch(Exception jde) {
            trace.error("Bootstrap failed to process the update message", jde);
        }
        return false;
    }

    /**
     * Parses the reply again to read the server attribute; the result is a single entry, the
     * localized prefix followed by that value.
     */
    private String[] getConsoleUpdateVersionString(String serverUpdateMessage) throws java.io.IOException, org.jdom.JDOMException {
        UpdateIO io = new UpdateIO();
        Element rootUpdateElement = io.createUpdateXMLFromString(serverUpdateMessage);
        return new String[]{ I18n.getInstance().getI18n("ConsoleUpdate.consoleUpdate.prefix") + " " + XmlUtil.getAttribute("/iss/console-update/@server", rootUpdateElement)};
    }

    /**
     * One line per XPU, taken from its description attribute; JDOM gives null where the attribute
     * is missing.
     */
    private String[] getConsoleXPUVersionString(List<Element> xpus) {

        String[] xpuString = new String[xpus.size()];

        for(int i=0; i < xpus.size(); i++) {
            Element element = xpus.get(i);
            xpuString[i] = element.getAttributeValue("description");
        }

        return xpuString;
    }

    /**
     * Lists each entry as a tab-indented label between localized messages in an OK/Cancel dialog
     * over the main window; only OK returns true.
     */
    private boolean userConfirmStartUpdate(String[] availableUpdate) {

        double[][] sizes =
            {
                { 10, 50, TableLayout.FILL, 10}, // Columns
                { 10, TableLayout.PREFERRED, 25, TableLayout.PREFERRED }
            }; // Rows

       Box box = Box.createVerticalBox();
       box.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

       box.add(new JLabel(I18n.getInstance().getI18n("ConsoleUpdate.confirmUpdate.message")));
       box.add(Box.createVerticalStrut(15));

       for(String update : availableUpdate) {
           box.add(new JLabel("\t" + update));
       }

       box.add(Box.createVerticalStrut(15));
       box.add(new JLabel(I18n.getInstance().getI18n("ConsoleUpdate.confirmUpdate.message.proceed")));
       box.add(new JLabel(I18n.getInstance().getI18n("ConsoleUpdate.confirmUpdate.message.proceed.nextTime")));

       StandardDialog dialog =
            StandardDialog.createOkCancel(context.getMainWindow(), box, null);
       dialog.setTitle(I18n.getInstance().getI18n("ConsoleUpdate.confirmUpdate.title"));

       // 1 is the OK button
       return (dialog.showDialog() == StandardDialog.OK_OPTION);
    }

    /**
     * Clamps into the bar's range before setting it. Example: range 0 to 100, value 150 sets 100
     * and value -5 sets 0; a null bar is ignored.
     */
    private void setProgress(int value) {
        if (progressMonitor != null) {
            if (value >= progressMonitor.getMaximum()) {
                progressMonitor.setValue(progressMonitor.getMaximum());
            } else if (value < progressMonitor.getMinimum()) {
                progressMonitor.setValue(progressMonitor.getMinimum());
            } else {
                progressMonitor.setValue(value);
            }
        }
    }

    private void setProgressString(String text) {
        if (progressMonitor != null) {
            progressMonitor.setString(text);
        }
    }

    /**
     * The bootstrap jar goes straight into java.io.tmpdir, not into the UPDATE_TEMP_DIR
     * subdirectory that cleanup removes.
     */
    private File saveToDirectory() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    private void traceUnparsedUpdateMessage(String updateMessage) {
        trace.debug("Update message received by server.");
        trace.debug(updateMessage);
    }

    /**
     * Overwrites any earlier copy; the text is encoded with the platform's default charset.
     */
    private void saveUpdateMessage(String updateMessage) throws IOException {
        File file = new File(context.getConsoleDirectory(), UPDATE_RESPONSE);
        BufferedOutputStream bfos = new BufferedOutputStream(new FileOutputStream(file));
        bfos.write(updateMessage.getBytes());
        bfos.close();
    }
}
