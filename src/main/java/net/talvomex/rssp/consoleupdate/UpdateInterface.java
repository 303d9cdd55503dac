package net.talvomex.rssp.consoleupdate;

import javax.swing.JProgressBar;

/**
 * Implemented by the class named in the bootstrap jar, which ConsoleUpdate creates with a
 * no-argument constructor. UPDATE_TEMP_DIR is appended directly to java.io.tmpdir, so "/tmp" gives
 * "/tmp/spConsoleUpdate/". That directory is deleted at the start of every update check.
 */
public interface UpdateInterface {
    /**
     * UPDATE_TEMP_FILENAME indicates the temporary file name used for an update.
     */
    public static final String UPDATE_TEMP_FILENAME = "spConsoleUpdate.jar";

    /**
     * UPDATE_TEMP_DIR indicates the temporary directory used for an update.
     */
    public static final String UPDATE_TEMP_DIR = "/spConsoleUpdate/";


    public boolean isUpdateAvailable();

    /**
     * Perform the update described by the server update message.
     * @param serverUpdateMessage XML update message received from the update server.
     * @param o context object passed to the update.
     * @param progressMonitor progress bar to report to, may be null.
     */
    public void performUpdate(String serverUpdateMessage, Object o, JProgressBar progressMonitor) throws Exception;

    /**
     * toString() representation of the update process.
     * @return String
     */
    public String toString();
}
