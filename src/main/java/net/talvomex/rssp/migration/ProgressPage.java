/*
 * Runs the last wizard step, which moves a site's database from a source site to a target site on
 * a background thread and shows progress on a ProgressPanel. onShow resets the cancel flags and
 * calls startMigration, which reads both sites from the controller and runs doMigration on a new
 * thread. doMigration runs a fixed order of steps and checks the canceled flag between them: stop
 * services, distribute keys, detach both databases, back up and replace target files, attach, fix
 * logins, install an IP-change procedure, copy schemas, then register and configure sensors.
 * postProcess always runs from a finally block; on failure it restores the target files,
 * reattaches both databases and restarts services. onCancel and the worker thread share the
 * canceled, canceling and readyToExit flags.
 */
package net.talvomex.rssp.migration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.ccengine.applicationdata.SynchronizedBoolean;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * Implements StatusCallback so the copy and key-distribution helpers can report per-item progress
 * back through statusChanged.
 */
public class ProgressPage extends DefaultWizardPage implements StatusCallback {
	private static Logger log = Logger.getLogger(ProgressPage.class.getName());
	
	/**
	 * Cast from the view given to the constructor, so that view has to be a ProgressPanel.
	 */
	ProgressPanel progressPanel;
	
	/**
	 * The setters can set these, but startMigration overwrites both with the controller's sites
	 * before each run.
	 */
	Site fromSite = null;
	Site toSite = null;
	private Thread processThread;
	private MigrationWizardController controller;
 
	public void setFromSite(Site site) {
 
		fromSite = site;
	}

	public void setToSite(Site site) {

		toSite = site;
	}

	public ProgressPage(String name, String headerTitle,
			String description, JPanel view, MigrationWizardController controller) {

		super(name, headerTitle, description, view);
		// Any other JPanel type passed as the view throws ClassCastException here.
		this.progressPanel = (ProgressPanel) view;
		this.controller = controller;
	}

	@Override
	public JPanel getWizardPanel() {

		return this.progressPanel;

	}

	/**
	 * Locks all navigation and clears all three flags before starting, so a page shown again after
	 * a failed or canceled run begins clean. startMigration returns at once because the work runs
	 * on its own thread.
	 */
	@Override
	public void onShow() {

		this.setEnabledFinish(false);
		this.setEnabledNext(false);
		this.setEnabledPrevious(false);
		this.readyToExit.setValue(false);
		this.canceled.setValue(false);
		this.canceling.setValue(false);
		this.startMigration();
	}

	@Override
	public void onFinish() {

	}

	@Override
	public boolean hasNext() {
		return false;
	}

	/**
	 * The sites are read from the controller when the run starts, so changes made on earlier pages
	 * are picked up each time the page is shown.
	 */
	public void startMigration() {
		this.fromSite = controller.getFromSite();
		this.toSite = controller.getToSite();
		this.processThread = new Thread() {
			@Override
			public void run() {
				doMigration(fromSite, toSite);
			}
		};
		this.processThread.start();
	}

	/**
	 * Runs on the worker thread. Every early return inside the try still reaches the finally
	 * block, so a cancel or a thrown error ends in postProcess with bSuccess false. That is what
	 * triggers the restore of both databases and the restart of the stopped services.
	 */
	private void doMigration(Site from, Site to) {

		this.setEnabledPrevious(false);
		log.debug("Migration process started.");
		
		boolean bSuccess = false;
		int currentStep = 0;
		Vector<DBFile> fromSiteFiles = from.getDatabaseFiles();
		// The fixed steps below advance currentStep sixteen times, plus once per source file. With
		// 3 source files, TOTAL_STEPS is 19 and the bar ends at 19/19.
		TOTAL_STEPS = PRESET_TOTAL_STEPS + fromSiteFiles.size();
		showOverallProgress(currentStep, TOTAL_STEPS);
		
		Vector<DBFile> toSiteFiles = to.getDatabaseFiles();
		DBInfo fromDbInfo = from.getDBInfo();
		DBInfo toDbInfo = to.getDBInfo();
		Vector<IssComponentDAO> components = null;
		try {
			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);
			Vector<DBFile> fromSiteDBFiles = from.getDatabaseFiles();

			// Fetched before anything is stopped. The same list is reused later for key
			// distribution and for configSensors.
			components = Utils.getAllComponentToPushKeys(fromDbInfo);
			
			// The agent service is stopped only when the source database and application server
			// share one IP address. A named instance uses the per-instance name SQLAgent$ plus the
			// instance name instead of the default service name. restoreLocalDb uses the same test
			// and names to restart it.
			if (fromSite.getDatabaseIpAddress().equals(fromSite.getAppServerIpAddress())) {
				String strSqlServerAgent = "SQLSERVERAGENT";
				if (!StringUtil.isNullOrEmpty(fromSite.getDBInfo().getNameInstance())) {
					strSqlServerAgent = "SQLAgent$" + fromSite.getDBInfo().getNameInstance();
				}
				setOveralStatus(I18n.getInstance().getI18n("migration.stoppingService") + " " + strSqlServerAgent + " ... ");
				startProgressIndeterminate(I18n.getInstance().getI18n("migration.stopping") + " " + strSqlServerAgent);
				Utils.stopService(strSqlServerAgent);

				if (isCanceled())
					return;
			}

			clearCurrentProgressBar(100);
			
			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);
			setOveralStatus(I18n.getInstance().getI18n("migration.stoppingService")
					+ " " + "issSPAppService" + " ... ");
			startProgressIndeterminate(I18n.getInstance().getI18n(
					"migration.stopping")
					+ " " + "issSPAppService");
			Utils.stopService("issSPAppService");
			
			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);
			if (isCanceled())
				return;
			setOveralStatus(I18n.getInstance().getI18n("migration.stoppingService")
					+ " " + "issSPSenCtlService" + " ... ");
			startProgressIndeterminate(I18n.getInstance().getI18n(
					"migration.stopping")
					+ " " + "issSPSenCtlService");
			Utils.stopService("issSPSenCtlService");

			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);
			clearCurrentProgressBar(0);

			if (isCanceled())
				return;
			log.debug("Distributing keys ...");
			setOveralStatus(I18n.getInstance().getI18n("migration.distributingKeys"));
			// Tries the longer folder name under the target's mapped drive first, then the shorter
			// one. If neither exists, the FileNotFoundException reaches the Throwable handler and
			// the run ends as failed.
			String strKeyDir = toSite.getAppServerIssMapDrive() + File.separator
					+ "RealSecure SiteProtector\\Application Server\\Keys";
			
			if (!(new File(strKeyDir).exists())) {
				strKeyDir = toSite.getAppServerIssMapDrive() + File.separator
						+ "SiteProtector\\Application Server\\Keys";
				if (!(new File(strKeyDir).exists())) {
					log.error("Failed to find the Keys directory");
					throw new FileNotFoundException("Failed to find the Keys directory");

				}
			}

			// The folder lookup above happens even when distribution is skipped, so a missing Keys
			// folder fails the run either way.
			if (!controller.skipKeyDistribution()) {				
				Utils.distributeKeys(components, strKeyDir, this);
			}
			else {
				log.debug("User disabled key distribution");
			}

			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);
			if (isCanceled())
				return;
			
			log.debug(I18n.getInstance().getI18n("migration.detachingDatabase")
					+ " " + fromDbInfo.getIPAddress() + " ... ");
			setOveralStatus(I18n.getInstance().getI18n(
					"migration.detachingDatabase")
					+ " " + fromDbInfo.getIPAddress() + " ... ");
			// Both databases are detached before any file step. On failure, restoreRemoteDb and
			// restoreLocalDb reattach a database only when its isDetached reports true.
			Utils.detachDatabase(fromDbInfo);

			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);
			if (isCanceled())
				return;
			
			log.debug(I18n.getInstance().getI18n("migration.detachingDatabase")
					+ " " + toDbInfo.getIPAddress() + " ... ");
			setOveralStatus(I18n.getInstance().getI18n(
					"migration.detachingDatabase")
					+ " " + toDbInfo.getIPAddress() + " ... ");
			Utils.detachDatabase(toDbInfo);

			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);
			if (isCanceled())
				return;
			
			// When isPiedmont is true no copies are made. Other targets get a copy of each file
			// with ".backup" appended, and the name Utils.backupFile returns is stored on the
			// DBFile so restoreRemoteDb can copy it back.
			if (toDbInfo.isPiedmont()) {
				log.debug("Since it is appliance DB, no backing up on secondary database files");
			}
			else {
				log.debug("Backing up secondary database files");
				// make backup of all files from site b so that we can rename
				for (int i = 0; i < toSiteFiles.size(); i++) {
					String filename = toSite.getDbMapDrive() + File.separator
							+ toSiteFiles.get(i).getFileName();
					String backupfilename = filename + ".backup";
					toSiteFiles.get(i).setBackupFilename(Utils.backupFile(filename, backupfilename));
				}
			}
			Vector<DBFile> vecNewToSiteFiles = new Vector<DBFile>();
			// Each copy goes to the destination mapped path, while the list given to
			// attachDatabase uses getDestiniationPath with the same file name. A source that is
			// not local is read through its mapped path instead of getFullName.
			for (Iterator fileIterator = fromSiteDBFiles.iterator(); fileIterator.hasNext();) {
				DBFile dbfile = (DBFile) fileIterator.next();
				// copy the database file
				String sourceFile = dbfile.getFullName();
				String filenameOnly = dbfile.getFileName(); 
				if(!fromSite.isDbLocal()) {
					sourceFile = dbfile.getMappedPath() + File.separator	+ filenameOnly;
				}
				
				setOveralStatus(I18n.getInstance().getI18n("migration.copyingFile") + " " + filenameOnly + " ...");
				if (!controller.skipDatabaseCopy()) {
					log.debug("Copying file " + sourceFile + " to " + dbfile.getDestinationMappedPath() + File.separator	+ filenameOnly);
					doTheCopy(sourceFile, dbfile.getDestinationMappedPath() + File.separator	+ filenameOnly, this);
				}
				// Added even when copying is skipped, so the attach step still expects these files
				// at the destination and the user must place them there by hand.
				vecNewToSiteFiles.add(new DBFile(dbfile.getDestiniationPath(), filenameOnly));
				currentStep++;
				showOverallProgress(currentStep, TOTAL_STEPS);
				if (isCanceled())
					return;
			}
			// The dialog is modal and shown on this worker thread, so the attach below waits until
			// the user closes the notice about copying by hand.
			if(controller.skipDatabaseCopy()) {
				log.debug("User will manually copy the database files");
				JOptionPaneMultiLine.showMessageDialog(getDialog(), I18n.getInstance().getI18n(
						"migration.progress.databaseFileCopyDisabledWarningMessage"),
						I18n.getInstance().getI18n("net.talvomex.rssp.i18n.I18nCommon.warning"), JOptionPane.INFORMATION_MESSAGE);
			}
			
			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);
			log.debug(I18n.getInstance().getI18n("migration.attachingDatabase") + " " + toDbInfo.getIPAddress() + " ... ");
			setOveralStatus(I18n.getInstance().getI18n("migration.attachingDatabase")
					+ " " + toDbInfo.getIPAddress() + " ... ");
			Utils.attachDatabase(toDbInfo, vecNewToSiteFiles);
			// There is no cancel check between attaching and runAfterAttach, so once attach
			// succeeds both always run together.
			Utils.runAfterAttach(toDbInfo);
					
			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);
			if (isCanceled())
				return;
			
			log.debug("Creating logins for database on "
					+ toDbInfo.getIPAddress() + " ... ");
			setOveralStatus(I18n.getInstance().getI18n("migration.creatingDbLogins")
					+ " " + toDbInfo.getIPAddress() + " ... ");
			// loginsToDelete compares the source's logins with the target's non-user logins, and
			// the result is dropped before the source's install date, licenses and logins are
			// written to the target. Logins are reassociated after that.
			Vector<DBLogin> vecFromDbLogins = from.getDbLogins();
			Vector<String> vecLoginsSiteB = Utils.getNonUserLogins(toDbInfo);
			Vector<String> vecToDelete = Utils.loginsToDelete(vecFromDbLogins,
					vecLoginsSiteB);
			Utils.dropLogins(toDbInfo, vecToDelete);
			Utils.setTargetInstallDate(toDbInfo, from.getInstallDate());
			Utils.addLicenseKeys(toDbInfo, from.getLicenses());
			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);

			Utils.addLogin2(toDbInfo, from.getDbLogins());
			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);

			Utils.reassociateLogins(to.getDBInfo());
			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);

			// Installs a stored procedure on the target. In one transaction it reuses or adds
			// network-interface rows for the site B database and application server addresses,
			// copies the group links of the matching site A addresses, repoints matching
			// components, and updates the site IP records. It rolls back and returns 1 on any
			// error.
			Utils.createProcedure(toDbInfo, "iss_Migration_IP_Change", "CREATE PROCEDURE dbo.iss_Migration_IP_Change\n\t@A_AS\tVARCHAR(15),  -- Site A Application Server IP\n\t@A_DB\tVARCHAR(15),  -- Site A Database Server IP\n\t@B_AS\tVARCHAR(15),  -- Site B Application Server IP\n\t@B_DB\tVARCHAR(15)   -- Site B Database Server IP\nAS\nDECLARE @SaveErrNbr int, @SaveRowCnt int, @FirstError int, @RetVal int, @procname sysname, @ErrMsg nvarchar(510)\nSELECT @procname = OBJECT_NAME(@@ProcID)\nSET NOCOUNT ON\n-- iss_error error-number, severity, proc-name, relates-to-errorid, raise-params, errorid (OUT)\n\nDECLARE @newID\t\tINT\n\nBEGIN TRANSACTION\n-- Get NetworkInterfaceID of Site B database (new hardware)\nSELECT TOP 1 @newID = NetworkInterfaceID FROM NetworkInterface WHERE IPV4Address = @B_DB\n-- SELECT error handling\nSELECT\t@SaveErrNbr = @@ERROR\nIF @SaveErrNbr <> 0\t\n\tBEGIN\n\tIF @@TRANCOUNT > 0 ROLLBACK TRAN\n\tEXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n\tEXEC iss_error 51000, 4, @procname, @FirstError, 'NetworkInterface-DB', null\n\tRETURN(1)\n\tEND\n\n-- Or, add it with iss_addhost if it isn't already in the database\nIF NOT EXISTS( SELECT 1 FROM NetworkInterface WHERE IPV4Address = @B_DB )\nBEGIN\n\tDECLARE @newnbr BIGINT\n\tSELECT @newnbr = dbo.iss_CalcIPNbrFNC(@B_DB)\n\t-- SELECT error handling\n\tSELECT\t@SaveErrNbr = @@ERROR\n\tIF @SaveErrNbr <> 0\t\n\t\tBEGIN\n\t\tIF @@TRANCOUNT > 0 ROLLBACK TRAN\n\t\tEXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n\t\tEXEC iss_error 51000, 4, @procname, @FirstError, 'iss_CalcIPNbrFNC', null\n\t\tRETURN(1)\n\t\tEND\n\n\t-- standard exec return handling\n\tEXEC @RetVal = iss_addhost @IPV4Address = @B_DB, @IPV4Nbr = @newnbr, \n\t\t@NetworkInterfaceID = @newID OUTPUT\n\tIF @RetVal <> 0\n\t\tBEGIN\n\t\tIF @@TRANCOUNT > 0 ROLLBACK TRAN\n\t\tEXEC iss_error 55001, 4, @ProcName, null, 'iss_addhost-DB', null\n\t\tRETURN(1)\n\t\tEND\n\tEND\n\n-- For every group that the old DB belonged to, add a new GroupHostLink for the new ID\nDECLARE @OldGroupID INT\nDECLARE c_GHL CURSOR FOR \nSELECT GroupID FROM GroupHostLinks ghl\nINNER JOIN NetworkInterface AS n ON n.NetworkInterfaceID = ghl.NetworkInterfaceID\nWHERE n.IPV4Address = @A_DB\n\nOPEN c_GHL\nFETCH NEXT FROM c_GHL\nINTO @OldGroupID\n\nWHILE @@FETCH_STATUS = 0\n\tBEGIN \n\t\tEXEC iss_AddGroupHostLinks @newID, @OldGroupID\n\t\tFETCH NEXT FROM c_GHL\n\t\tINTO @OldGroupID\n\tEND\nCLOSE c_GHL\nDEALLOCATE c_GHL\n\n-- Find any components tied to the Site A (old hardware) and set them to the new Site B ID\nUPDATE Component \nSET NetworkInterfaceID = @newID\nFROM Component, NetworkInterface\nWHERE NetworkInterface.IPV4Address = @A_DB\nAND Component.NetworkInterfaceID = NetworkInterface.NetworkInterfaceID\nAND RoleID = 9\nAND Deleted = 0\n-- UPDATE error handling\nSELECT\t@SaveErrNbr = @@ERROR\nIF @SaveErrNbr <> 0\t\n\tBEGIN\n\tIF @@TRANCOUNT > 0 ROLLBACK TRAN\n\tEXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n\tEXEC iss_error 53000, 4, @procname, @FirstError, 'Component-DB', null\n\tRETURN(1)\n\tEND\n\n-- Get NetworkInterfaceID of Site B database (new hardware)\nSELECT TOP 1 @newID = NetworkInterfaceID FROM NetworkInterface WHERE IPV4Address = @B_AS\n-- SELECT error handling\nSELECT\t@SaveErrNbr = @@ERROR\nIF @SaveErrNbr <> 0\t\n\tBEGIN\n\tIF @@TRANCOUNT > 0 ROLLBACK TRAN\n\tEXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n\tEXEC iss_error 51000, 4, @procname, @FirstError, 'NetworkInterface-AS', null\n\tRETURN(1)\n\tEND\n\n-- Or, add it with iss_addhost if it isn't already in the database\t\nIF NOT EXISTS( SELECT 1 FROM NetworkInterface WHERE IPV4Address = @B_AS )\nBEGIN\n\t-- standard exec return handling\n\tSELECT @newnbr = dbo.iss_CalcIPNbrFNC(@B_AS)\n\tEXEC @RetVal = iss_addhost @IPV4Address = @B_AS, @IPV4Nbr = @newnbr, \n\t\t@NetworkInterfaceID = @newID OUTPUT\n\tIF @RetVal <> 0\n\t\tBEGIN\n\t\tIF @@TRANCOUNT > 0 ROLLBACK TRAN\n\t\tEXEC iss_error 55001, 4, @ProcName, null, 'iss_addhost-AS', null\n\t\tRETURN(1)\n\t\tEND\n\tEND\t\t\n\n-- For every group that the old DB belonged to, add a new GroupHostLink for the new ID\nDECLARE c2_GHL CURSOR FOR \nSELECT GroupID FROM GroupHostLinks ghl\nINNER JOIN NetworkInterface AS n ON n.NetworkInterfaceID = ghl.NetworkInterfaceID\nWHERE n.IPV4Address = @A_AS\n\nOPEN c2_GHL\nFETCH NEXT FROM c2_GHL\nINTO @OldGroupID\n\nWHILE @@FETCH_STATUS = 0\n\tBEGIN \n\t\tEXEC iss_AddGroupHostLinks @newID, @OldGroupID\n\t\tFETCH NEXT FROM c2_GHL\n\t\tINTO @OldGroupID\n\tEND\nCLOSE c2_GHL\nDEALLOCATE c2_GHL\n\n-- Find any components tied to the Site A (old hardware) and set them to the new Site B ID\nUPDATE Component \nSET NetworkInterfaceID = @newID\nFROM Component, NetworkInterface\nWHERE NetworkInterface.IPV4Address = @A_AS\nAND Component.NetworkInterfaceID = NetworkInterface.NetworkInterfaceID\nAND RoleID = 10\nAND Deleted = 0\n-- UPDATE error handling\nSELECT\t@SaveErrNbr = @@ERROR\nIF @SaveErrNbr <> 0\t\n\tBEGIN\n\tIF @@TRANCOUNT > 0 ROLLBACK TRAN\n\tEXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n\tEXEC iss_error 53000, 4, @procname, @FirstError, 'Component-AS', null\n\tRETURN(1)\n\tEND\n\nUPDATE Version SET AttributeValue = @B_AS WHERE AttributeName = 'SiteIP'\n-- UPDATE error handling\nSELECT\t@SaveErrNbr = @@ERROR\nIF @SaveErrNbr <> 0\t\n\tBEGIN\n\tIF @@TRANCOUNT > 0 ROLLBACK TRAN\n\tEXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n\tEXEC iss_error 53000, 4, @procname, @FirstError, 'Version', null\n\tRETURN(1)\n\tEND\n\t\nUPDATE Sites SET IpAddress = @B_AS WHERE IpAddress = @A_AS\n-- UPDATE error handling\nSELECT\t@SaveErrNbr = @@ERROR\nIF @SaveErrNbr <> 0\t\n\tBEGIN\n\tIF @@TRANCOUNT > 0 ROLLBACK TRAN\n\tEXEC iss_error @SaveErrNbr, null, @procname, null, null, @FirstError OUTPUT\n\tEXEC iss_error 53000, 4, @procname, @FirstError, 'Sites', null\n\tRETURN(1)\n\tEND\n\nCOMMIT TRAN\nRETURN(0)\n");

			Utils.changeIp(toDbInfo, fromSite, toSite);
			
			if (isCanceled())
				return;
			setOveralStatus(I18n.getInstance().getI18n("migration.copyingSchemaFiles"));
			log.debug("Copying schema files ... ");
			// Progress here is per file: floor((i+1)*100/total) gives 25, 50, 75, 100 for four
			// files. An empty list skips the loop, so there is no division by zero. The copy gets
			// a null callback because this loop drives the bar itself.
			List<String> schemaFiles = Utils.fileList(new File(from.getSchemaLocation())); 
			int totalFiles = schemaFiles.size();
			for(int i = 0; i < totalFiles; i++) {
				if (isCanceled())
					return;
				int percentage = (int) Math.floor(((i + 1) * 100.00 / totalFiles));
				progressPanel.currentProgress.setValue(percentage);
				progressPanel.currentProgress.setString(Utils.getFilenameOnly(schemaFiles.get(i)));
				doTheCopy(from.getSchemaLocation() + File.separator + schemaFiles.get(i), 
						toSite.getAppServerIssMapDrive() + File.separator + "Schemas" + File.separator + schemaFiles.get(i),
						null);
			}
			
			log.debug("Copying schema files ... completed");
			
			log.debug("registering components ... ");
			setOveralStatus(I18n.getInstance().getI18n("migration.registeringSensors"));
			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);

			log.debug("registering components ... completed");
			log.debug("unregistering unneeded components ... ");
			Utils.RegisterSensors(toDbInfo, toSite);

			setOveralStatus(I18n.getInstance().getI18n("migration.unregisteringSensors"));
			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);
			// take out any sensors we don't need
			Utils.UnregisterSensors(toDbInfo, fromSite, toSite);
			log.debug("unregistering unneeded components ... completed ");
			Utils.resetModelDesc(toDbInfo, toSite.getModelDescription());
			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);
			if (isCanceled())
				return;
			
			setOveralStatus(I18n.getInstance().getI18n("migration.configurngSensorProperties"));
			// Cancel is disabled during this step, and errors here are only logged, so a failure
			// while configuring sensors does not fail the migration. A cancel confirmed just before
			// stops it after the current component, and the run ends as cancelled.
			configSensors(components, toSite);
			if (isCanceled())
				return;
			currentStep++;
			showOverallProgress(currentStep, TOTAL_STEPS);

			clearCurrentProgressBar(0);
			// bSuccess is set only here, after every step has finished without a cancel or an
			// exception.
			showOverallProgress(TOTAL_STEPS, TOTAL_STEPS);
			bSuccess = true;
		}
		catch(MigrationException me) {
			// A MigrationException with no cause shows only its message. One with a cause is shown
			// as the full exception.
			if(me.getCause()==null) {
				Main.showError(getDialog(), me.getMessage());
			}
			else {
				Main.showError(getDialog(), me);
			}
		} catch (Throwable t) {
			Main.showError(getDialog(), t);
		}
		finally {
			postProcess(bSuccess, fromDbInfo, fromSiteFiles, toDbInfo,
					toSiteFiles);
		}
	}

	/**
	 * Runs once per run, on the worker thread, after success, cancel or failure alike.
	 */
	private void postProcess(boolean bSuccess, DBInfo fromDbInfo, Vector<DBFile> fromSiteFiles, DBInfo toDbInfo,
			Vector<DBFile> toSiteFiles) {
		if (!bSuccess) {
			// Only on failure: the target files are put back and the target reattached before the
			// source is handled.
			restoreRemoteDb(toDbInfo, toSiteFiles, toSite.getDbMapDrive());
		}

		// Always called, but it does nothing when bSuccess is true, so after a successful run the
		// source stays detached and its services stay stopped.
		restoreLocalDb(fromDbInfo, fromSiteFiles, bSuccess);
		
		clearCurrentProgressBar(0);
		((WizardDialog) getDialog()).setTextCancelButton(I18n.getInstance().getI18n("migration.close"));

		if (bSuccess) {
			setOveralStatus(I18n.getInstance().getI18n("migration.migrationIsCompleted"));
			log.debug("Migration is completed succesfully.");
			postSuccess();
		} else {
			setEnabledPrevious(true);
			setEnabledNext(false);

			// Cancel and failure are told apart only by the flag, so an error thrown after the
			// user confirmed a cancel is reported as canceled.
			if (isCanceled()) {
				setOveralStatus(I18n.getInstance().getI18n("migration.migrationIsCanceled"));
				log.debug("Migration is canceled by user.");
			}
			else {
				setOveralStatus(I18n.getInstance().getI18n("migration.migrationFailed"));
				log.debug("Migration failed to completed.");
			}
		}
		// canceling is cleared and cancel is re-enabled because onCancel disabled the button when
		// the user confirmed.
		readyToExit.setValue(true);
		canceling.setValue(false);
		setEnabledCancel(true);

	}

	/**
	 * Acts only when the target is detached. Each recorded backup is copied back over its original
	 * name under the mapped drive, and entries with no backup are skipped. The database is then
	 * reattached with the original file list. A MigrationException is only logged, so postProcess
	 * goes on.
	 */
	private void restoreRemoteDb(DBInfo toDbInfo, Vector<DBFile> toSiteFiles, String mappedDrive) {
		try {
			if (toDbInfo.isDetached()) {
				setOveralStatus(I18n.getInstance()
						.getI18n("migration.attachingDatabase") + " "
						+ toDbInfo.getIPAddress() + " ... ");

				progressPanel.currentProgress.setIndeterminate(true);
				for (int i = 0; i < toSiteFiles.size(); i++) {
					DBFile aFile = toSiteFiles.get(i);
					if (aFile.getBackupFile() == null)
						continue;
					Utils.backupFile(aFile.getBackupFile().getFullName(), mappedDrive
							+ File.separator + aFile.getFileName());
				}
				Utils.attachDatabase(toDbInfo, toSiteFiles);

				clearCurrentProgressBar(0);
			}
		} catch (MigrationException me) {
			log.error(me);
		}
	}
	
	public void setOveralStatus(String status) {
		progressPanel.statusLabel.setText(status);
	}

	public void setCurrentProgress(int value, String message) {
		progressPanel.setCurrentProgress(value, message);
	}

	/**
	 * Creates the destination's parent folders, then copies with the source length so the callback
	 * can report progress. Any Throwable, including a missing source file, is wrapped in a
	 * MigrationException, which doMigration's handler shows.
	 */
	private void doTheCopy(String from, String to, StatusCallback callback) throws MigrationException {

		try {
			File fromFile = new File(from);
			FileInputStream fis = new FileInputStream(fromFile);
			File toFile = new File(to);
			// create the destination directories if necessary
			toFile.getParentFile().mkdirs();
			long lSize = fromFile.length();

			FileOutputStream fos = new FileOutputStream(toFile);
			Utils.copy(fis, fos, callback, lSize);
			fos.flush();
			fos.close();
			fis.close();
		} catch (Throwable t) {
			throw new MigrationException(t);
		}

	}

	/**
	 * PRESET_TOTAL_STEPS counts the fixed steps in doMigration. TOTAL_STEPS is recomputed at the
	 * start of each run from it and the number of source files.
	 */
	private int PRESET_TOTAL_STEPS = 16;
	private int TOTAL_STEPS = 0;
	protected void showOverallProgress(int finished, int total) {
		progressPanel.showOverallProgress(finished, total);
	}

	/**
	 * Runs its steps only on failure. It reattaches the source if detached, then restarts the
	 * agent service (same shared-host test as in doMigration), the application service and the
	 * sensor controller service, in that order. The steps share one try block, so the first
	 * exception is logged and skips every later restart.
	 */
	private void restoreLocalDb(DBInfo fromDbInfo, Vector<DBFile> fromSiteFiles, boolean bSuccess) {
		try {

			if (!bSuccess) {
				log.debug("Restoring local database");
				if (fromDbInfo.isDetached()) {
					log.debug(I18n.getInstance()
							.getI18n("migration.attachingDatabase")
							+ " "
							+ fromDbInfo.getIPAddress() + " ... ");
					setOveralStatus(I18n.getInstance().getI18n(
							"migration.attachingDatabase")
							+ " " + fromDbInfo.getIPAddress() + " ... ");

					progressPanel.currentProgress.setIndeterminate(true);

					Utils.attachDatabase(fromDbInfo, fromSiteFiles);
				}
				
				if (fromSite.getDatabaseIpAddress().equals(fromSite.getAppServerIpAddress())) {
					String strSqlServerAgent = "SQLSERVERAGENT";					
					if (!StringUtil.isNullOrEmpty(fromSite.getDBInfo().getNameInstance())) {
						strSqlServerAgent = "SQLAgent$" + fromSite.getDBInfo().getNameInstance();
					}
					
					setOveralStatus(I18n.getInstance().getI18n("migration.startingService")
							+ " " + strSqlServerAgent + " ... ");
					startProgressIndeterminate(I18n.getInstance().getI18n(
							"migration.starting")
							+ " " + strSqlServerAgent);
					Utils.startService(strSqlServerAgent);

					clearCurrentProgressBar(100);
				}
				
				startProgressIndeterminate(I18n.getInstance().getI18n(
						"migration.starting")
						+ " " + "issSPAppService");
				setOveralStatus(I18n.getInstance().getI18n(
						"migration.startingService")
						+ " " + "issSPAppService" + " ... ");
				Utils.startService("issSPAppService");
				clearCurrentProgressBar(100);
				
				startProgressIndeterminate(I18n.getInstance().getI18n(
						"migration.starting")
						+ " " + "issSPSenCtlService");
				setOveralStatus(I18n.getInstance().getI18n(
						"migration.startingService")
						+ " " + "issSPSenCtlService" + " ... ");
				Utils.startService("issSPSenCtlService");
				clearCurrentProgressBar(100);
			}

		} catch (Exception e) {
			log.error(e);
		}

	}

	/**
	 * Leaves the bar determinate with no text. doMigration passes 100 after a service stop and 0
	 * before a step that reports its own progress.
	 */
	private void clearCurrentProgressBar(int value) {
		progressPanel.currentProgress.setIndeterminate(false);
		progressPanel.currentProgress.setString("");
		progressPanel.currentProgress.setValue(value);

	}

	/**
	 * Used around blocking service calls, which report no progress of their own.
	 */
	private void startProgressIndeterminate(String text) {
		progressPanel.currentProgress.setIndeterminate(true);
		progressPanel.currentProgress.setString(text);
	}

	
	/**
	 * canceled is read by the worker between steps. canceling stops a second confirmation prompt
	 * while a cancel is pending. readyToExit lets the next cancel press close the program once
	 * postProcess has finished.
	 */
	private SynchronizedBoolean canceled = new SynchronizedBoolean(false);
	private SynchronizedBoolean readyToExit = new SynchronizedBoolean(false);
	private SynchronizedBoolean canceling = new SynchronizedBoolean(false);
	
	/**
	 * A cancel does not stop the work at once. It sets the flags, and the worker stops at its next
	 * isCanceled check and then runs postProcess.
	 */
	@Override
	public void onCancel() {

		if(readyToExit.getValue()) {
			// Ends the whole JVM, not just the dialog.
			System.exit(0);
		}
		
		if(canceling.getValue()) {
			return;
		}
		int option = JOptionPaneMultiLine.showConfirmDialog(getDialog(), I18n.getInstance().getI18n(
				"migration.exit.confirm.message"), I18n.getInstance().getI18n(
				"migration.exit.confirm.title"), JOptionPane.YES_NO_OPTION);

		if (option == JOptionPane.YES_OPTION) {
			log.debug("Migration process is canceled by user.");
			canceled.setValue(true);
			canceling.setValue(true);
			setEnabledCancel(false);
		}


	}

	/**
	 * Forwards helper progress to the panel and is ignored when there is no panel.
	 */
	public void statusChanged(ProgressStatus status) {

		if (progressPanel != null) {
			progressPanel.statusChanged(status);
		}

	}

	public boolean isCanceled() {
		return canceled.getValue();
	}

	@Override
	public boolean shouldEnablePrevious() {

		return false;
	}

	/**
	 * Header and layout changes are queued on the Swing event thread, because this method is
	 * called from the worker thread.
	 */
	private void postSuccess() {

		log.debug("Update the finish page information.");
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				setHeaderText(I18n.getInstance().getI18n(
						"migration.progress.success.header.text"), I18n
						.getInstance().getI18n(
								"migration.progress.success.header.description"));
				progressPanel.postSuccess();
				getDialog().pack();
				getDialog().repaint();

			}
		});

	}

	 
	/**
	 * Desktop controllers get both the database server (with instance) and the application server.
	 * Fusion modules get only the database server. Other roles are only counted. With 3 components
	 * the status reads 1/3 at 33, 2/3 at 66 and 3/3 at 100.
	 */
	private void configSensors(Vector<IssComponentDAO> components, Site toSite) {
		
		log.debug("Configuring sensor properties to the new site ...");
		setEnabledCancel(false);
		String newDbServer = toSite.getDBInfo().getIPAddress();
		String newAppServer = toSite.getAppServerIpAddress();
		
		String newDbServerWithInstance = newDbServer;
		// A named instance turns the address into host\instance. Otherwise the bare database
		// address is used.
		if (!StringUtil.isNullOrEmpty(toSite.getDBInfo().getNameInstance())) {
			newDbServerWithInstance = newDbServer + "\\" + toSite.getDBInfo().getNameInstance();
		}
		
		try {
			int totalComponent = components.size();
			int index = 0;
			for (IssComponentDAO component : components) {
				
				if (component.getRoleID() == ComponentConstants.Roles.ROLE_DESKTOP_CONTROLLER) {
					// point the component to the new agent manager
					Utils.setAgentManagerServerName(component, newDbServerWithInstance,
							newAppServer);
				} else if (component.getRoleID() == ComponentConstants.Roles.ROLE_FUSION_MODULE) {
					Utils.setFusionDbServerName(component, newDbServerWithInstance);
					
				}
				index++;
				
				// The check comes after the component is updated, so a cancel leaves that
				// component already pointed at the new site.
				if(isCanceled()) return;
				
				ProgressStatus status = new ProgressStatus();
				status.setIsFileCopy(false);
				status.setText(index + "/" + totalComponent);
				status.setValue((int)Math.floor(index * 100.00 / totalComponent));
				statusChanged(status);
				
			}

			log.debug("Configuring sensor properties to the new site ... completed");
			
		} catch (Exception e) {
			log.error(e);
		} finally {
			// Re-enables cancel on every exit path, including the early return on cancel.
			setEnabledCancel(true);
		}

	}
	
	/**
	 * Stops each component with one of three roles and reports progress the same way as
	 * configSensors. A null or empty list does nothing. A cancel returns after the current
	 * component, and any exception is logged and ends the loop.
	 */
	private void stopSensors(Vector<IssComponentDAO> components) {
		if (components == null || components.isEmpty())
			return;
		
		log.debug("Stopping sensors  ... started");
		try {
			int totalComponent = components.size();
			int index = 0;
			for (IssComponentDAO component : components) {

				if (component.getRoleID() == ComponentConstants.Roles.ROLE_DESKTOP_CONTROLLER
						|| component.getRoleID() == ComponentConstants.Roles.ROLE_FUSION_MODULE
						|| component.getRoleID() == ComponentConstants.Roles.ROLE_EVENT_COLLECTOR) {
					Utils.stopSensor(component);
				}
				
				index++;
				if(isCanceled()) return;
				
				ProgressStatus status = new ProgressStatus();
				status.setIsFileCopy(false);
				status.setText(index + "/" + totalComponent);
				status.setValue((int)Math.floor(index * 100.00 / totalComponent));
				statusChanged(status);
			}
			log.debug("Stopping sensors  ... completed");
		} catch (Exception e) {
			log.error(e);
		} 

	}

	
	/**
	 * Mirrors stopSensors: it starts the components with the same three roles, with the same
	 * progress reporting, cancel check and error logging.
	 */
	private void startSensors(Vector<IssComponentDAO> components) {
		if (components == null || components.isEmpty())
			return;
		
		log.debug("Starting sensors  ... started");
		try {
			int totalComponent = components.size();
			int index = 0;
			for (IssComponentDAO component : components) {

				if (component.getRoleID() == ComponentConstants.Roles.ROLE_DESKTOP_CONTROLLER
						|| component.getRoleID() == ComponentConstants.Roles.ROLE_FUSION_MODULE
						|| component.getRoleID() == ComponentConstants.Roles.ROLE_EVENT_COLLECTOR) {
					Utils.startSensor(component);
				}
				
				index++;
				if(isCanceled()) return;
				
				ProgressStatus status = new ProgressStatus();
				status.setIsFileCopy(false);
				status.setText(index + "/" + totalComponent);
				status.setValue((int)Math.floor(index * 100.00 / totalComponent));
				statusChanged(status);
			}
			log.debug("Starting sensors  ... completed");
		} catch (Exception e) {
			log.error(e);
		} 

	}
	
}
