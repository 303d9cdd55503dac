/*
 * Runs a Swing wizard that gathers the source and destination site database credentials, the
 * mapped drive paths and the options for a site migration, then moves on to a progress page. run
 * sets the look and feel, loads startup prerequisites behind a splash screen and then builds and
 * shows the dialog. The start, source credentials, destination credentials, progress and options
 * pages are built up front. Every other page is built inside the previous page's onNext, because
 * it needs the fromSite or toSite loaded by an earlier step. A page moves on by calling
 * setNextPage and returning true, or shows an error and returns false so the user stays put, while
 * fromSite and toSite hold the shared state that later pages read and annotate with mapped paths.
 */
package net.talvomex.rssp.migration;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SplashScreen;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.utils.JarFileUtil;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

public class MigrationWizardController {

    private static Logger log = Logger.getLogger(MigrationWizardController.class.getName());
    /**
     * Headroom in MB that checkDiskSpace wants left on the destination beyond the source size;
     * when only this margin is missing the user is asked, rather than refused.
     */
    public static final int MINIMUM_RECOMMENDED_FREE_SPACE = 5000; // in MB
    /**
     * Database server address found by initialize, or empty if the lookup threw; prefilled into
     * the source credentials panel only when non-empty.
     */
    private String currentSiteDbIp;

    /**
     * Loaded when the source credentials page is passed; its database file list is later rebuilt
     * with mapped source paths and destination paths by the two map pages.
     */
    private Site fromSite;
    /**
     * Loaded from the destination credentials; the wizard goes on only if it equals fromSite by
     * Site.equals.
     */
    private Site toSite;

    /**
     * Assigned in initializeGUI after the startup pages exist, so getDialog returns null before
     * that point.
     */
    private WizardDialog mainDialog;

    // --- Panel components ---
    private DBAuthenticationPanel fromSiteDbAuthenticationPanel;
    private DefaultWizardPage fromSiteDbAuthenticationPage;
    protected DBAuthenticationPanel toSiteDbAuthenticationPanel;
    protected DefaultWizardPage toSiteDbAuthenticationPage;
    /**
     * Built once at startup and reached only after the app server page finds a keys directory.
     */
    private WizardPage optionsPage;

    /**
     * Rebuilt each time the options page is passed, so its FinishPanel is made from the fromSite
     * and toSite held at that moment.
     */
    private WizardPage finishPage;
    private WizardPage startPage;

    /**
     * Built once at startup and reached only from the finish page's onNext.
     */
    private WizardPage progressPage;
    
    /**
     * Rebuilt after the destination map page passes, labelled with toSite's app server address.
     */
    private MapToSiteAppServerPanel mapToSiteAppServerPanel;
    private DefaultWizardPage mapToSiteAppServerPage;

    /**
     * Rebuilt after each successful source login, so earlier mappings are dropped when the user
     * logs in again.
     */
    private DefaultWizardPage fromDbMapDrivePage;
    private FromDbMapDrivePanel fromDbMapDrivePanel;

    /**
     * Rebuilt each time the destination credentials, disk space and site comparison checks all
     * pass.
     */
    private DefaultWizardPage toDbMapDrivePage;
    private ToDbMapDrivePanel toDbMapDrivePanel;

    private FinishPanel finishPanel;
    private OptionsPanel optionsPanel;

    /**
     * Calls System.exit(0) once run returns, which ends the process along with any remaining
     * windows or threads.
     */
    public static void main(String[] args) throws Exception {
        MigrationWizardController controller = new MigrationWizardController();
        controller.run();
        System.exit(0);
    }

    /**
     * Order matters: the look and feel is set before any component is made, and initialize must
     * finish first because the source credentials page reads currentSiteDbIp while it is being
     * built.
     */
    public void run() throws Exception {
        setLookAndFeel();
        currentSiteDbIp = initialize();
        initializeGUI();
    }

    /**
     * Only pages that need no loaded site are built here; the dialog starts at startPage, and
     * later pages are created on demand.
     */
    private void initializeGUI() {
        // Pages of the wizard
        createStartPage();
        createFromSiteDbAuthenticationPage();
        createToSiteDbAuthenticationPage();
        createProgressPage();
        createOptionsPage();

        // Create the dialog for the layout of panel
        mainDialog = new WizardDialog(null, startPage, new AbstractAction("Help") {
            // The dialog's Help action forwards each click to helpButtonActionPerformed.
            public void actionPerformed(ActionEvent ae) {
                helpButtonActionPerformed(ae);
            }
        });
        // One fixed size serves as the preferred size and as the input to the centering below;
        // resizing is turned off so the two stay in step.
        int width = 510;
        int heighth = 430;
        mainDialog.setTitle(I18n.getInstance().getI18n("migration.title"));
        mainDialog.setPreferredSize(new Dimension(width, heighth));
        mainDialog.setResizable(false);
        mainDialog.pack();

        // Show the dialog
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the dialog on the screen: on a 1920x1080 screen the top-left corner is
        // ((1920-510)/2, (1080-430)/2) = (705, 325).
        mainDialog.setLocation((int) (dimension.getWidth() - width) / 2, (int) (dimension.getHeight() - heighth) / 2);
        mainDialog.setVisible(true);
    }

    /** Set up db from drive mapping panel and add to wizard */
    public void createFromDbMapDrivePage() {
        fromDbMapDrivePanel = new FromDbMapDrivePanel(this);
        // Anonymous page whose onNext checks the user's source mappings before it sends the user
        // to the destination credentials page.
        fromDbMapDrivePage = new DefaultWizardPage("MapFromDbDrives", I18n.getInstance().getI18n(
                "migration.fromDbMapPage.headerTitle"), I18n.getInstance().getI18n("migration.fromDbMapPage.description"),
                fromDbMapDrivePanel) {
            // A local source database skips mapping entirely; for a remote one, each file whose
            // server-side path has an entry in the map gets that mapped path and must be readable
            // there, and files with no entry keep their path and stay in the list.
            public boolean onNext() {
                if (fromDbMapDrivePanel.isReady()) {
                    if (!fromSite.isDbLocal()) {
                        Vector<DBFile> vecFiles = fromSite.getDatabaseFiles();
                        // Raw map keyed by a file's server-side path (aFile.getPath()) with String
                        // values, as the cast below relies on.
                        HashMap mapDrives = fromDbMapDrivePanel.getMappedDrives();
                        File t;
                        Vector<DBFile> updatedFiles = new Vector<DBFile>();
                        for (DBFile aFile : vecFiles) {
                            if (mapDrives.containsKey(aFile.getPath())) {
                                String strNew = (String) mapDrives.get(aFile.getPath());
                                aFile.setMappedPath(strNew);
                                t = new File(strNew);
                                // For example, a path that points at an unconnected drive fails
                                // exists(), so the mapmissing dialog names that path and the user
                                // stays on this page.
                                if (!t.exists() || !t.canRead()) {

                                    String desc = "<HTML>" + I18n.getInstance().getI18n("migration.error.mapmissing.desc1")
                                            + "<BR><BR><B>" + strNew + "</B><BR><BR>"
                                            + I18n.getInstance().getI18n("migration.error.mapmissing.desc2") + "<HTML>";

                                    JOptionPaneMultiLine.showMessageDialog(getDialog(), desc, I18n.getInstance()
                                            .getI18n("migration.error.mapmissing.title"), JOptionPane.ERROR_MESSAGE);
                                    return false;
                                }
                            }

                            updatedFiles.add(aFile);
                        }
                        // Puts the rebuilt list on the site: it holds the same files in the same
                        // order, now carrying their mapped paths.
                        fromSite.setDatabaseFiles(updatedFiles);
                    }

                    setNextPage(toSiteDbAuthenticationPage);
                } else {
                    // A panel that is not ready gets a fixed, non-localized message and blocks
                    // navigation.
                    JOptionPaneMultiLine.showMessageDialog(getDialog(), "Invalid map drive", "Invalid input",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                return true;
            }

            public boolean hasNext() {
                return true;
            }

            // Next and Cancel stay enabled and Finish disabled while this page is shown.
            public void onShow() {
                setEnabledNext(true);
                setEnabledFinish(false);
                setEnabledCancel(true);
            }

        };
    }

    /**
     * Returns the current site's database address, or an empty string if the lookup threw before
     * returning; the jar's implementation version is published as a system property only when
     * non-empty.
     */
    private String initialize() throws MigrationException {
        String versionInJar = "";
        try {
            versionInJar = JarFileUtil.getImplementationVersion(getClass());
            // Any exception from reading the version is swallowed so startup carries on without
            // the property.
            if (!StringUtil.isNullOrEmpty(versionInJar)) {
                System.setProperty("SP-Console-Version", versionInJar);
            }
        } catch (Exception e) {
        }

        SplashScreen splash = showSplashScreen();

        String currentDbIp = "";
        try {
            // These steps run in order; a Throwable from any of them skips the rest and returns
            // whatever currentDbIp held, and the splash is disposed on both the failure and the
            // normal path.
            Main.checkTempDirectory();
            Main.loadIssdk();
            currentDbIp = Utils.loadCurrentSiteDbIp();
            Main.loadDatabaseDriver();
            try {
                // Holds the splash on screen for one second after loading finishes.
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
            } catch (Throwable t) {
                t.printStackTrace();
                System.exit(1);
            }
        } catch (Throwable e) {
            splash.dispose();
            return currentDbIp;
        }

        splash.dispose();
        return currentDbIp;
    }

    /**
     * If the system look and feel can't be set, the stack trace is printed and the default one
     * stays in use.
     */
    private void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a splash with the wait cursor and returns it still open; the caller is responsible for
     * disposing it.
     */
    private SplashScreen showSplashScreen() {
        SplashScreen splash = new SplashScreen(null, 0, 0);
        Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        splash.setCursor(waitCursor);
        splash.setVisible(true);

        return splash;
    }

    private void helpButtonActionPerformed(ActionEvent ae) {
        JOptionPaneMultiLine.showMessageDialog(mainDialog, "Help information will be implemented later.",
                "Not implmeneted", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Prefills the server field only when initialize found an address, so an empty lookup leaves
     * the panel's own default.
     */
    private void createFromSiteDbAuthenticationPage() {
        fromSiteDbAuthenticationPanel = new DBAuthenticationPanel();
        if (!StringUtil.isNullOrEmpty(currentSiteDbIp)) {
            fromSiteDbAuthenticationPanel.setDatabaseServer(currentSiteDbIp);
        }
        fromSiteDbAuthenticationPage = new DefaultWizardPage("FromSiteDB", I18n.getInstance().getI18n(
                "migration.fromDb.headerTitle"), I18n.getInstance().getI18n("migration.fromDb.description"),
                fromSiteDbAuthenticationPanel) {
            public void onShow() {
                setEnabledNext(true);
                setEnabledPrevious(true);
                setEnabledFinish(false);
            }

            public void onFinish() {
            }

            // Verifies the credentials, then loads the source site, its install date and its
            // licenses with the same DBInfo, and only then builds the source map page that reads
            // fromSite.
            public boolean onNext() {
                try {
                    if (!fromSiteDbAuthenticationPanel.verifyCredentials()) {
                        return false;
                    }
                    DBInfo dbinfo = fromSiteDbAuthenticationPanel.getDBInfo();
                    fromSite = Main.loadSiteInfo(dbinfo);
                    log.debug("Retrieve DB install date");
                    fromSite.setInstallDate(Utils.retrieveSourceDbInstallDate(dbinfo));
                    log.debug("Retrieve license");
                    fromSite.setLicenses(Utils.retrieveLicenses(dbinfo));

                    createFromDbMapDrivePage();
                    setNextPage(fromDbMapDrivePage);
                    return true;
                } catch (MigrationException me) {
                    Main.showError(getDialog(), me);
                    return false;
                } catch (SQLException e) {
                    // SQLState picks the message: 08001 or 08003 show the invalid-server text,
                    // 28000 shows login failed with the login name, 08S01 is swapped for a
                    // localized I/O error, and any other state is shown as is; all of these fall
                    // through to return false.
                    SQLException sqle = e;
                    String sqlState = sqle.getSQLState();
                    log.error("SQLState:" + sqlState);
                    log.error(sqle);
                    if (sqlState.equals("08001") || sqlState.equals("08003")) {
                        JOptionPaneMultiLine.showMessageDialog(mainDialog, I18n.getInstance().getI18n(
                                "migration.error.invalidDatabaseServerOrNameInstance"), I18nCommon.ERROR.getString(),
                                JOptionPane.ERROR_MESSAGE);
                    } else if (sqle.getSQLState().equals("28000")) {
                        JOptionPaneMultiLine.showMessageDialog(mainDialog, I18n.getInstance().getI18n(
                                "migration.error.loginfailed")
                                + " '" + fromSiteDbAuthenticationPanel.getLogin() + "'.", I18nCommon.ERROR.getString(),
                                JOptionPane.ERROR_MESSAGE);
                    } else if (sqle.getSQLState().equals("08S01")) {
                        sqle = new SQLException(I18n.getInstance().getI18n("migration.error.ioerror"));
                        Main.showError(getDialog(), sqle);
                    } else {
                        Main.showError(getDialog(), sqle);
                    }
                }

                return false;
            }

            public boolean hasNext() {
                return true;
            }
        };

        // Gives the panel a reference to the page it sits on.
        fromSiteDbAuthenticationPanel.setPage(fromSiteDbAuthenticationPage);
    }

    private void createToSiteDbAuthenticationPage() {
        toSiteDbAuthenticationPanel = new DBAuthenticationPanel(true);
        toSiteDbAuthenticationPage = new DefaultWizardPage("ToSiteDB", I18n.getInstance().getI18n(
                "migration.toDb.headerTitle"), I18n.getInstance().getI18n("migration.toDb.description"),
                toSiteDbAuthenticationPanel) {
            public void onShow() {
                setEnabledNext(true);
                setEnabledPrevious(true);
                setEnabledFinish(false);
            }

            // Order matters: toSite must be loaded before checkDiskSpace reads both sites, and the
            // disk check runs before the site comparison.
            public boolean onNext() {
                try {
                    if (!toSiteDbAuthenticationPanel.verifyCredentials()) {
                        return false;
                    }

                    toSite = Main.loadSiteInfo(toSiteDbAuthenticationPanel.getDBInfo());
                    // Check the disk size after toSite info is loaded
                    if (!checkDiskSpace()) {
                        // A refusal or a declined prompt calls postCancelEvent, which does nothing
                        // here unless a subclass overrides it, and the page stays put.
                        postCancelEvent();
                        return false;
                    }

                    // A mismatch is thrown as MigrationException so that it shares the catch and
                    // dialog below with the load errors.
                    if (!toSite.equals(fromSite)) {
                        throw new MigrationException(I18n.getInstance().getI18n("migration.error.versionmismatch"));
                    }

                    createToDbMapDrivePage();
                    setNextPage(toDbMapDrivePage);

                    return true;
                } catch (MigrationException me) {
                    // Unlike the source page, MigrationException here shows only its message in a
                    // plain error dialog.
                    JOptionPaneMultiLine.showMessageDialog(mainDialog, me.getMessage(), I18nCommon.ERROR.getString(),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                } catch (SQLException e) {
                    // Same SQLState handling as the source credentials page, but with this panel's
                    // login name.
                    SQLException sqle = e;
                    String sqlState = sqle.getSQLState();
                    log.error("SQLState:" + sqlState);
                    log.error(sqle);
                    if (sqlState.equals("08001") || sqlState.equals("08003")) {
                        JOptionPaneMultiLine.showMessageDialog(mainDialog, I18n.getInstance().getI18n(
                                "migration.error.invalidDatabaseServerOrNameInstance"), I18nCommon.ERROR.getString(),
                                JOptionPane.ERROR_MESSAGE);
                    } else if (sqlState.equals("28000")) {
                        JOptionPaneMultiLine.showMessageDialog(mainDialog, I18n.getInstance().getI18n(
                                "migration.error.loginfailed")
                                + " '" + toSiteDbAuthenticationPanel.getLogin() + "'.", I18nCommon.ERROR.getString(),
                                JOptionPane.ERROR_MESSAGE);
                    } else if (sqlState.equals("08S01")) {
                        sqle = new SQLException(I18n.getInstance().getI18n("migration.error.ioerror"));
                        Main.showError(getDialog(), sqle);
                    } else {
                        Main.showError(getDialog(), sqle);
                    }
                }

                return false;
            }

            public boolean hasNext() {
                return true;
            }
        };

        toSiteDbAuthenticationPanel.setPage(toSiteDbAuthenticationPage);
    }

    /**
     * Returns true when the space is enough, or when the user agrees to continue with less than
     * the recommended margin; otherwise false.
     */
    private boolean checkDiskSpace() {
        int iSourceTotalMB = 0, iDestTotalMB = 0, iDestFreeMB = 0;

        // check the source volume: total size of the db files.
        Vector<DBFile> vecFromFiles = getFromSite().getDatabaseFiles();
        for (int i = 0; i < vecFromFiles.size(); i++) {
            // The source list is read without a null check, and its sizes are summed as whole MB.
            iSourceTotalMB += vecFromFiles.get(i).getSize();
        }

        // check the destination volume.
        Vector<DBFile> vecDbFiles = getToSite().getDatabaseFiles();
        // A null or empty destination list leaves both totals at 0, so any source with a size
        // above 0 gets the cannot-continue dialog.
        if (vecDbFiles != null && !vecDbFiles.isEmpty()) {
            for (int i = 0; i < vecDbFiles.size(); i++) {
                iDestTotalMB += vecDbFiles.get(i).getSize();
                // This is an assignment, not a sum, so after the loop the free value is the one
                // from the last file in the list.
                iDestFreeMB = vecDbFiles.get(i).getFree();
            }
        }

        // For a Piedmont destination the space of its existing db files counts as available. This is an estimate.
        if (toSite.getDBInfo().isPiedmont()) {
            // For example, destination files that total 3000 MB with 4000 MB free count as 7000 MB
            // available.
            iDestFreeMB += iDestTotalMB;
        }

        // not enough space
        if (iSourceTotalMB > iDestFreeMB) {
            // With 7000 MB available, an 8000 MB source is refused outright; a 3000 MB source
            // needs 3000+5000 = 8000 > 7000, so the user is asked; a 1500 MB source needs 6500 and
            // passes silently; equality passes both tests.
            return displayDialogForUnenoughtToCopySource(false, iSourceTotalMB, iDestFreeMB);
        } else if ((iSourceTotalMB + MINIMUM_RECOMMENDED_FREE_SPACE) > iDestFreeMB) {
            // Enough space to copy, but less than the recommended working space left; let the user decide.
            return displayDialogForUnenoughtToCopySource(true, iSourceTotalMB, iDestFreeMB);
        }

        // Not error condition. Enough space
        return true;
    }

    /**
     * Hook run when the disk space check stops the wizard; it is empty here and protected so that
     * subclasses can react.
     */
    protected void postCancelEvent() {
        // Subclasses may override.
    }

    /**
     * Returns true only when showYesNo is set and the user picks Yes; the info-only variant
     * returns false whatever the user clicks.
     */
    protected boolean displayDialogForUnenoughtToCopySource(boolean showYesNo, int iSourceTotalMB, int iDestFreeMB) {
        // With showYesNo the user may choose to continue; otherwise the dialog only informs.
        int optionType = (showYesNo) ? JOptionPane.YES_NO_OPTION : JOptionPane.DEFAULT_OPTION;
        String title = I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.title");
        String message = null;

        // enough space to copy, but below the recommended free space
        if (showYesNo) {
            message = "<HTML>";
            message += I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.continueWithoutBackup");
            message += "<BR><BR>";
            message += I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.action1") + "<BR>";
            message += I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.action2") + "<BR>";
            message += I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.action3");
            message += "<BR><BR>";
            message += I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.continueQuestion");
            message += "</HTML>";
        }
        // not enough space to copy the source
        else {
            message = "<HTML>";
            message += I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.cannotContinue");
            message += "<BR><BR><B>";
            message += I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.spaceRequired");
            // The source total and the free space are shown as plain MB numbers, followed by the
            // localized unit.
            message += "     " + iSourceTotalMB + " " + I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.mb");
            message += "<BR>" + I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.spaceAvailable");
            message += "     " + iDestFreeMB + " " + I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.mb");
            message += "</B><BR><BR>";
            message += I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.takeActions");
            message += "<BR><BR>";
            message += I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.action1") + "<BR>";
            message += I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.action2") + "<BR>";
            message += I18n.getInstance().getI18n("migration.diskSize.unenoughDiskSpace.action3") + "</HTML>";
        }

        // The return value matters only in the yes/no case; otherwise the dialog just informs.
        int result = JOptionPaneMultiLine.showConfirmDialog(getDialog(), message, title, optionType);
        if (showYesNo && result == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;

    }

    private void createToDbMapDrivePage() {
        toDbMapDrivePanel = new ToDbMapDrivePanel(this);
        toDbMapDrivePage = new DefaultWizardPage("MapToDbDrives", I18n.getInstance().getI18n(
                "migration.toDbMapPage.headerTitle"), I18n.getInstance().getI18n("migration.toDbMapPage.description"),
                toDbMapDrivePanel) {
            // Records the destination map path on toSite, then gives every source file that mapped
            // path and the panel's local path, requiring the mapped path to exist and be writable.
            public boolean onNext() {
                if (toDbMapDrivePanel.isReady()) {
                    // toSite gets the new path before the check, so it keeps that path even when
                    // the page then refuses to continue.
                    toSite.setDbMapDrive(toDbMapDrivePanel.getPath());
                    Vector<DBFile> vecFiles = fromSite.getDatabaseFiles();
                    Vector<DBFile> updatedFiles = new Vector<DBFile>();
                    File t;
                    // Every file gets the same path, so each pass checks the same location, and an
                    // empty file list skips the check and still moves on.
                    for (DBFile aFile : vecFiles) {
                        aFile.setDestinationMappedPath(toDbMapDrivePanel.getPath());
                        t = new File(toDbMapDrivePanel.getPath());
                        if (!t.exists() || !t.canWrite()) {
                            String desc = "<HTML>" + I18n.getInstance().getI18n("migration.error.mapmissing.desc1")
                                    + "<BR><BR><B>" + toDbMapDrivePanel.getPath() + "</B><BR><BR>"
                                    + I18n.getInstance().getI18n("migration.error.mapmissing.desc2") + "<HTML>";

                            JOptionPaneMultiLine.showMessageDialog(getDialog(), desc, I18n.getInstance().getI18n(
                                    "migration.error.mapmissing.title"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        // Two distinct panel values: getPath is stored as the mapped path,
                        // getLocalPath as the destination path.
                        aFile.setDestinationPath(toDbMapDrivePanel.getLocalPath());
                        updatedFiles.add(aFile);
                    }

                    fromSite.setDatabaseFiles(updatedFiles);
                } else {
                    JOptionPaneMultiLine.showMessageDialog(getDialog(), "Invalid map drive", "Invalid input",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // Built only after the mappings pass, because the app server page reads toSite's
                // app server address when it is created.
                createMapToSiteAppServerPage();

                setNextPage(mapToSiteAppServerPage);
                return true;
            }

            public boolean hasNext() {
                return true;
            }

            public void onShow() {
                setEnabledNext(true);
                setEnabledFinish(false);
                setEnabledCancel(true);
            }
        };
    }

    /**
     * Previous is disabled on this first page, and Next always leads to the source credentials
     * page.
     */
    private void createStartPage() {
        StartPanel startPanel = new StartPanel(this);
        startPage = new DefaultWizardPage("StartPage", I18n.getInstance().getI18n("migration.startPage.headerTitle"),
                I18n.getInstance().getI18n("migration.startPage.description"), startPanel) {
            public void onShow() {
                setEnabledPrevious(false);
                setEnabledNext(true);
                setEnabledFinish(false);
            }

            public boolean onNext() {
                setNextPage(fromSiteDbAuthenticationPage);
                return true;
            }

            public boolean hasNext() {
                return true;
            }
        };
    }

    /**
     * Next rebuilds the finish page each time, so it reflects the sites and options as they are
     * when the user leaves this page.
     */
    private void createOptionsPage() {
        optionsPanel = new OptionsPanel(this);
        optionsPage = new DefaultWizardPage("OptionsPage", I18n.getInstance().getI18n(
                "migration.optionPage.headerTitle"), I18n.getInstance()
                .getI18n("migration.optionPage.description"), optionsPanel) {
            public void onShow() {
                setEnabledPrevious(true);
                setEnabledNext(true);
            }

            public boolean onNext() {
                createFinishPage();
                setNextPage(finishPage);
                return true;
            }
        };
    }

    /**
     * FinishPanel receives fromSite and toSite as they are when the options page is passed.
     */
    private void createFinishPage() {
        finishPanel = new FinishPanel(fromSite, toSite);
        finishPage = new DefaultWizardPage("FinishPage", I18n.getInstance().getI18n("migration.finishPage.headerTitle"),
                I18n.getInstance().getI18n("migration.finishPage.description"), finishPanel) {
            // Relabels the dialog's Finish button with the finish text and the start mnemonic;
            // charAt(0) needs a non-empty mnemonic string.
            public void onShow() {
                setEnabledPrevious(true);
                setEnabledNext(true);
                ((WizardDialog) getDialog()).setTextCancelButton(I18nCommon.CANCEL.getString());
                ((WizardDialog) getDialog()).setTextFinishButton(I18n.getInstance().getI18n("wizard.finish"));
                ((WizardDialog) getDialog()).setMnemonicFinishButton(I18n.getInstance().getI18n(
                        "migration.wizard.start.mnemonic").charAt(0));
            }

            // Restores the next label and mnemonic after the superclass runs, even if it returns
            // false, and passes its result on.
            public boolean onPrevious() {
                boolean returnFromSuper = super.onPrevious();
                ((WizardDialog) getDialog()).setTextFinishButton(I18n.getInstance().getI18n("wizard.next"));
                ((WizardDialog) getDialog())
                        .setMnemonicFinishButton(I18n.getInstance().getI18n("migration.wizard.next.mnemonic").charAt(0));
                return (returnFromSuper);
            }

            // Leads only to the progress page, turning off Previous and Finish as it goes.
            public boolean onNext() {
                setNextPage(progressPage);
                setEnabledPrevious(false);
                setEnabledFinish(false);
                return true;
            }
        };
    }

    private void createMapToSiteAppServerPage() {
        mapToSiteAppServerPanel = new MapToSiteAppServerPanel(this);
        // Labels come from toSite, so this must run after the destination site is loaded.
        mapToSiteAppServerPanel.setLabels(toSite.getAppServerIpAddress());

        mapToSiteAppServerPage = new DefaultWizardPage("MapToSiteAppServer", I18n.getInstance().getI18n(
                "migration.toAppServer.headerTitle"), I18n.getInstance().getI18n("migration.toAppServer.description"),
                mapToSiteAppServerPanel) {
            // Requires the mapped path to exist and be writable, then looks for either of two Keys
            // subdirectories under it; only a match moves on to the options page.
            public boolean onNext() {
                if (mapToSiteAppServerPanel.isReady()) {
                    String path = mapToSiteAppServerPanel.getPath();
                    // The path is stored on toSite before it is validated.
                    toSite.setAppServerIssMapDrive(path);
                    File t = new File(path);
                    if (!t.exists() || !t.canWrite()) {
                        String desc = "<HTML>" + I18n.getInstance().getI18n("migration.error.mapmissing.desc1")
                                + "<BR><BR><B>" + mapToSiteAppServerPanel.getPath() + "</B><BR><BR>"
                                + I18n.getInstance().getI18n("migration.error.mapmissing.desc2") + "<HTML>";

                        JOptionPaneMultiLine.showMessageDialog(getDialog(), desc, I18n.getInstance().getI18n(
                                "migration.error.mapmissing.title"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }

                    // check if the keys directory exists
                    if (new File(path + File.separator + "RealSecure SiteProtector\\Application Server\\Keys").exists()
                            || new File(path + File.separator + "SiteProtector\\Application Server\\Keys").exists()) {
                        // The subpaths are joined with File.separator but contain backslashes
                        // themselves, so they resolve as nested directories only where backslash
                        // is the separator.
                        setNextPage(optionsPage);
                        return true;
                    }
                } else {
                    JOptionPaneMultiLine.showMessageDialog(getDialog(), "Invalid map drive", "Invalid input",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // The keys directory was not found on the mapped drive
                JOptionPaneMultiLine.showMessageDialog(getDialog(), I18n.getInstance().getI18n(
                        "migration.error.keysDirectoryNotFound"), I18nCommon.ERROR.getString(),
                        JOptionPane.ERROR_MESSAGE);
                // Reached when the path is valid but neither Keys directory exists.
                return false;
            }

            public void onShow() {
                setEnabledFinish(false);
                setEnabledNext(true);
            }

            public boolean hasNext() {
                return true;
            }
        };

        mapToSiteAppServerPanel.setPage(mapToSiteAppServerPage);
    }

    /**
     * Built once with a reference to this controller, and of type ProgressPage rather than an
     * anonymous DefaultWizardPage.
     */
    private void createProgressPage() {
        ProgressPanel progressPanel = new ProgressPanel();
        progressPage = new ProgressPage("MigraitonProgress", I18n.getInstance().getI18n(
                "migration.progressPage.headerTitle"), I18n.getInstance().getI18n(
                "migration.progressPage.description"), progressPanel, this);
    }

    /**
     * Null until the source credentials page has been passed.
     */
    protected Site getFromSite() {
        return fromSite;
    }

    /**
     * Null until the destination credentials page has loaded a site.
     */
    protected Site getToSite() {
        return toSite;
    }

    public WizardDialog getDialog() {
        return mainDialog;
    }

    /**
     * Reads the options panel made by createOptionsPage at startup; calling it before run has
     * built the GUI throws NullPointerException.
     */
    public boolean skipDatabaseCopy() {
        return this.optionsPanel.skipDatabaseCopy();
    }

    /**
     * Like skipDatabaseCopy, this needs the options panel that createOptionsPage builds.
     */
    public boolean skipKeyDistribution() {
        return this.optionsPanel.skipKeyDistribution();
    }
}
