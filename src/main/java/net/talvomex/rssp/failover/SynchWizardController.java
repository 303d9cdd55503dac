/*
 * Runs a Swing wizard that gathers the settings for one export or import job for a single sensor
 * and sends it as a command to a remote CommandBroker. The constructor builds every panel, then
 * initializeGUI wraps each panel in a DefaultWizardPage and opens the dialog at the site page.
 * Each page's onNext stores its choice in shared fields (siteInfo, jobInfo, configStatus,
 * eventStatus, path, startDate, endDate) and picks the next page from them. The route ends at one
 * of four recommendation pages, whose Finish calls doFinish to build the command from those
 * fields. Cancel, Finish and closing the window all end in dispose.
 */
package net.talvomex.rssp.failover;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.wizard.DefaultWizardPage;
import net.talvomex.rssp.console.wizard.WizardDialogNew;
import net.talvomex.rssp.entity.FO_ExportCommand;
import net.talvomex.rssp.entity.FO_ImportCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

public class SynchWizardController
{
	private static final Logger log = Logger.getLogger( SynchWizardController.class );

	@SuppressWarnings( "unused" )
	private String userDir = System.getProperty("user.dir");

	/**
	 * Source of the time zone, date format, main window, help action, remote services and error
	 * dialogs used throughout.
	 */
	private TabContext		tabContext		= null;
	/**
	 * The single sensor the issued command targets; doFinish also reads its role.
	 */
	private SensorInfo		sensorInfo		= null;

	/**
	 * Null until initializeGUI runs and null again after dispose.
	 */
	private WizardDialogNew	mainDialog		= null;

	/**
	 * Panels are created in the constructor through initPanels, so they already exist when
	 * createWizardUI wraps them in pages.
	 */
	public SiteSelectionPanel siteSelectionPanel						= null;
	public PrimaryJobSelectionPanel primaryJobSelectionPanel			= null;
	public SecondaryJobSelectionPanel secondaryJobSelectionPanel		= null;
	public PrimaryExportConfigPanel primaryExportConfigPanel			= null;
	public SecondaryConfigImportPanel secondaryConfigImportPanel		= null;
	public SecondaryExportPanel secondaryExportPanel					= null;
	public PrimaryImportPanel primaryImportPanel						= null;
	public SecondaryImportWarningPanel secondaryImportWarningPanel	= null;
	public VersionConfirmationPanel versionConfirmationPanel			= null;
	public JobSchedulePanel jobSchedulePanel							= null;
	public RequiredNextStepPanelA requiredNextStepPanelA				= null;
	public RequiredNextStepPanelB requiredNextStepPanelB				= null;
	public RequiredNextStepPanelC requiredNextStepPanelC				= null;
	public RequiredNextStepPanelD requiredNextStepPanelD				= null;

	/**
	 * Pages are built only in createWizardUI, each wrapping the panel of the same role.
	 */
	private DefaultWizardPage		site_page						= null;
	private DefaultWizardPage		secondary_job_selection_page	= null;
	private DefaultWizardPage		primary_job_selection_page		= null;
	private DefaultWizardPage		primary_export_config_page		= null;
	private DefaultWizardPage		secondary_config_import_page	= null;
	private DefaultWizardPage		secondary_export_page			= null;
	private DefaultWizardPage		primary_import_config_page		= null;
	private DefaultWizardPage		secondary_import_warning_page	= null;
	private DefaultWizardPage		version_confirmation_page		= null;
	private DefaultWizardPage		jobs_scheduling_page			= null;
	private DefaultWizardPage		recommendation_page_a			= null;
	private DefaultWizardPage		recommendation_page_b			= null;
	private DefaultWizardPage		recommendation_page_c			= null;
	private DefaultWizardPage		recommendation_page_d			= null;

	/**
	 * nextPage is a shared scratch slot: each onNext fills it and passes it straight to
	 * setNextPage.
	 */
	public DefaultWizardPage currentPage		= null;
	public DefaultWizardPage previousPage		= null;
	public DefaultWizardPage nextPage			= null;

	/**
	 * siteInfo is 0 for the first site option and 1 for any other; jobInfo 0 leads to an export
	 * command and 1 to an import command.
	 */
	private int siteInfo;
	private int jobInfo;
	/**
	 * 0/1 flags for whether the job covers configuration and events, copied into the command
	 * arguments.
	 */
	private int configStatus;
	private int eventStatus;
	/**
	 * Filled by the path pages' onNext after the path check passes; the dates are set only by the
	 * secondary export page.
	 */
	private String path				= null;
	private String startDate		= null;
	private String endDate			= null;


	/**
	 * Panels receive this controller and are built here, before any page, because createWizardUI
	 * needs them.
	 */
	public SynchWizardController( TabContext winCon, SensorInfo sensorInfo )
	{
		this.tabContext = winCon;
		this.sensorInfo = sensorInfo;
		initPanels();
	}

	/**
	 * Returns the ID string of the tab's current TimeZone.
	 */
	public String getCurrentTimeZone()
	{
		return tabContext.getCurrentTimeZone().getID();
	}

	public String getCurrentDateFormat()
	{
		return tabContext.getCurrentDateFormat();
	}

	/**
	 * The pages must exist before the dialog, which is given the site page as its first page; the
	 * window listener makes closing the window run dispose.
	 */
	public void initializeGUI()
	{
		DefaultWizardPage wizPage = createWizardUI();

		// create help action
		Action helpAction = tabContext.getHelpAction( this.getClass(), "SynchWizardAction.helpTopic" );
		// The main window is cast to Frame, so a main window of another type throws
		// ClassCastException here.
		mainDialog = new WizardDialogNew( (Frame) tabContext.getMainWindow(), wizPage, helpAction );
		mainDialog.setTitle( I18n.getInstance().getI18n( "SynchWizardAction.NAME" ) );
		mainDialog.setSize( 485, 500 );
		mainDialog.setLocationRelativeTo( tabContext.getMainWindow() );
		mainDialog.addWindowListener( wl );
		mainDialog.setVisible( true );
	}

	/**
	 * Builds all pages as anonymous subclasses that override onShow, onNext, hasNext, onCancel and
	 * onFinish, then links each panel back to its page. Pages refer to one another through fields
	 * read at click time, so a page may name a page assigned later in this method.
	 */
	private DefaultWizardPage createWizardUI()
	{
		site_page = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.SiteSelectionPanel.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.SiteSelectionPanel.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.SiteSelectionPanel.Description" ),
			siteSelectionPanel )
		{
			public boolean onShow()
			{
				// Next and Finish are turned off on every show, before the panel's setSite runs.
				setEnabledNext( false );
				setEnabledFinish( false );
				((SiteSelectionPanel) getWizardPanel()).setSite();
				return true;
			}
			public boolean onNext()
			{
				// Option 0 takes the primary route; any other value, including -1, sets siteInfo 1
				// and takes the secondary route.
				if( SynchWizardController.this.siteSelectionPanel.getSelectedOption() == 0 )
				{
					siteInfo = 0;
					nextPage = primary_job_selection_page;
				}
				else
				{
					siteInfo = 1;
					nextPage = secondary_job_selection_page;
				}
				setNextPage( nextPage );
				return true;
			}
			public boolean hasNext()
			{
				return true;
			}
			public void onCancel()
			{
				doCancel();
			}
		};

		primary_job_selection_page = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.PrimaryJobSelectionPanel.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.PrimaryJobSelectionPanel.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.PrimaryJobSelectionPanel.Description" ),
			primaryJobSelectionPanel )
		{
			public boolean onShow()
			{
				// -1 means no option chosen, so Next stays off until the panel has a selection.
				if( SynchWizardController.this.primaryJobSelectionPanel.getSelectedOption() == -1 )
				{
					setEnabledNext( false );
				}
				else
				{
					setEnabledNext( true );
				}
				return true;
			}
			public boolean onNext()
			{
				int selection = SynchWizardController.this.primaryJobSelectionPanel.getSelectedOption();
				// Option 0 is a configuration export (jobInfo 0, config 1, events 0) and goes to
				// the export path page. Options 1, 2 and any other value are imports with config
				// only, events only, or both, and go to version confirmation. Example: option 2
				// gives jobInfo 1, configStatus 0, eventStatus 1.
				if( selection == 0 )
				{
					jobInfo = 0;
					configStatus = 1;
					eventStatus = 0;
					nextPage = primary_export_config_page;
				}
				else
				{
					jobInfo = 1;
					if( selection == 1 )
					{
						configStatus = 1;
						eventStatus = 0;
					}
					else if( selection == 2 )
					{
						configStatus = 0;
						eventStatus = 1;
					}
					else
					{
						configStatus = 1;
						eventStatus = 1;
					}
					nextPage = version_confirmation_page;
				}
				setNextPage( nextPage );
				return true;
			}
			public boolean hasNext()
			{
				return true;
			}
			public void onCancel()
			{
				doCancel();
			}
		};

		secondary_job_selection_page = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.SecondaryJobSelectionPanel.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.SecondaryJobSelectionPanel.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.SecondaryJobSelectionPanel.Description" ),
			secondaryJobSelectionPanel )
		{
			public boolean onShow()
			{
				if( SynchWizardController.this.secondaryJobSelectionPanel.getSelectedOption() == -1 )
				{
					setEnabledNext( false );
				}
				else
				{
					setEnabledNext( true );
				}
				return true;
			}
			public boolean onNext()
			{
				int selection = SynchWizardController.this.secondaryJobSelectionPanel.getSelectedOption();
				// On this site the mapping is reversed: option 0 is a configuration import
				// (jobInfo 1) routed through the warning page, and options 1, 2 and others are
				// exports of config only, events only, or both.
				if( selection == 0 )
				{
					jobInfo = 1;
					configStatus = 1;
					eventStatus = 0;
					nextPage = secondary_import_warning_page;
					// The secondary export page's date fields are set before that page is shown.
					// They are enabled only for the two choices that include events, options 2 and
					// 3 or above.
					secondaryExportPanel.getStartTimeField().setEnabled(false);
					secondaryExportPanel.getEndTimeField().setEnabled(false);

				}
				else
				{
					jobInfo = 0;
					if( selection == 1 )
					{
						configStatus = 1;
						eventStatus = 0;
						secondaryExportPanel.getStartTimeField().setEnabled(false);
						secondaryExportPanel.getEndTimeField().setEnabled(false);
					}
					else if( selection == 2 )
					{
						configStatus = 0;
						eventStatus = 1;
						secondaryExportPanel.getStartTimeField().setEnabled(true);
						secondaryExportPanel.getEndTimeField().setEnabled(true);
					}
					else
					{
						configStatus = 1;
						eventStatus = 1;
						secondaryExportPanel.getStartTimeField().setEnabled(true);
						secondaryExportPanel.getEndTimeField().setEnabled(true);
					}
					nextPage = secondary_export_page;
				}
				setNextPage( nextPage );
				return true;
			}
			public boolean hasNext()
			{
				return true;
			}
			public void onCancel()
			{
				doCancel();
			}
		};

		primary_export_config_page = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.PrimaryConfigExport.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.PrimaryConfigExport.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.PrimaryConfigExport.Description" ),
			primaryExportConfigPanel )
		{
			public boolean onShow()
			{
				// Next needs a path of at least three characters; a two-character path keeps it
				// off.
				if( SynchWizardController.this.primaryExportConfigPanel.getPath().length() >= 3 )
				{
					setEnabledNext( true );
				}
				else
				{
					setEnabledNext( false );
				}
				return true;
			}
			public boolean onNext()
			{
				try{

					// A non-empty message from the check keeps the wizard on this page. A
					// FailoverException is shown and also keeps it here, but a ServiceException is
					// dropped, and the wizard moves on as if the check had passed.
					String strMsg = SynchWizardController.this.primaryExportConfigPanel.checkPathForExport();
					if( !StringUtil.isNullOrEmpty(strMsg) ){
						SynchWizardController.this.tabContext.showError(strMsg, I18nCommon.ERROR.getString() );
						return false;
					}
				}catch(FailoverException fe){
					SynchWizardController.this.tabContext.showError(fe);
					return false;
				}catch(ServiceException se){
					// Do nothing in this case
				}

				// Saved only after the check, for getArguments to put into the command.
				path = SynchWizardController.this.primaryExportConfigPanel.getPath();
				nextPage = jobs_scheduling_page;
				setNextPage( nextPage );
				return true;
			}
			public boolean hasNext()
			{
				return true;
			}
			public void onCancel()
			{
				doCancel();
			}
		};

		secondary_config_import_page = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.SecondaryConfigImport.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.SecondaryConfigImport.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.SecondaryConfigImport.Description" ),
			secondaryConfigImportPanel )
		{
			public boolean onShow()
			{
				// Same three-character rule as the export path pages.
				setEnabledNext( SynchWizardController.this.secondaryConfigImportPanel.getPath().length() >= 3 );
				return true;
			}
			public boolean onNext()
			{
				try{
					String strMsg = SynchWizardController.this.secondaryConfigImportPanel.checkPathForImport();
					if( !StringUtil.isNullOrEmpty(strMsg) ){
						SynchWizardController.this.tabContext.showError(strMsg, I18nCommon.ERROR.getString() );
						return false;
					}
				}catch(FailoverException fe){
					SynchWizardController.this.tabContext.showError(fe);
					return false;
				}catch(ServiceException se){
					// Do nothing in this case
				}
				// Saved for the import arguments; the jobs scheduling page follows.
				path = SynchWizardController.this.secondaryConfigImportPanel.getPath();
				nextPage = jobs_scheduling_page;
				setNextPage( nextPage );
				return true;
			}
			public boolean hasNext()
			{
				return true;
			}
			public void onCancel()
			{
				doCancel();
			}
		};

		secondary_export_page = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.SecondaryExport.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.SecondaryExport.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.SecondaryExport.Description" ),
			secondaryExportPanel )
		{
			public boolean onShow()
			{
				if( SynchWizardController.this.secondaryExportPanel.getPath().length() >= 3 )
				{
					setEnabledNext( true );
				}
				else
				{
					setEnabledNext( false );
				}
				return true;
			}
			public boolean onNext()
			{	
				try{
					String strMsg = SynchWizardController.this.secondaryExportPanel.checkPathForExport();
					if( !StringUtil.isNullOrEmpty(strMsg) ){
						SynchWizardController.this.tabContext.showError(strMsg, I18nCommon.ERROR.getString() );
						return false;
					}
				}catch(FailoverException fe){
					SynchWizardController.this.tabContext.showError(fe);
					return false;
				}catch(ServiceException se){
					// Do nothing in this case
				}
				// Path and both dates are saved before the range test below, so they hold the
				// panel's values even when the range is rejected.
				path = SynchWizardController.this.secondaryExportPanel.getPath();
				startDate = SynchWizardController.this.secondaryExportPanel.getStartDate();
				endDate =  SynchWizardController.this.secondaryExportPanel.getEndDate();
				// When the panel reports option 0, the invalid-range message is shown and the next
				// page is set to null instead of the scheduling page. onNext still returns true.
				if(SynchWizardController.this.secondaryExportPanel.getSelectedOption() ==  0)
				{
					setNextPage(null);
					String errorMsg = I18n.getInstance().getI18n( "SynchWizard.SecondaryExport.StartAfterEnd");
					JOptionPaneMultiLine.showMessageDialog(mainDialog, errorMsg,
						I18n.getInstance().getI18n( "SynchWizard.SecondaryExport.InvalidDateRange"),
						JOptionPane.ERROR_MESSAGE);
				}
				else{
					nextPage = jobs_scheduling_page;
					setNextPage( nextPage );
				}

				return true;
			}
			public boolean hasNext()
			{
				return true;
			}
			public void onCancel()
			{
				doCancel();
			}
		};

		primary_import_config_page = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.PrimaryImport.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.PrimaryImport.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.PrimaryImport.Description" ),
			primaryImportPanel )
		{
			public boolean onShow()
			{
				setEnabledNext( SynchWizardController.this.primaryImportPanel.getPath().length() >= 3 );
				return true;
			}
			public boolean onNext()
			{
				try{
					String strMsg = SynchWizardController.this.primaryImportPanel.checkPathForImport();
					if( !StringUtil.isNullOrEmpty(strMsg) ){
						SynchWizardController.this.tabContext.showError(strMsg, I18nCommon.ERROR.getString() );
						return false;
					}
				}catch(FailoverException fe){
					SynchWizardController.this.tabContext.showError(fe);
					return false;
				}catch(ServiceException se){
					// Do nothing in this case
				}
				path = SynchWizardController.this.primaryImportPanel.getPath();
				nextPage = jobs_scheduling_page;
				setNextPage( nextPage );
				return true;
			}
			public boolean hasNext()
			{
				return true;
			}
			public void onCancel()
			{
				doCancel();
			}
		};

		secondary_import_warning_page = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.SecondaryImportWarning.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.SecondaryImportWarning.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.SecondaryImportWarning.Description" ),
			secondaryImportWarningPanel )
		{
			public boolean onShow()
			{
				// Next is enabled only when the panel's selected option is 1.
				setEnabledNext( SynchWizardController.this.secondaryImportWarningPanel.getSelectedOption() == 1 );
				return true;
			}
			public boolean onNext()
			{
				// The warning page always leads on to version confirmation.
				nextPage = version_confirmation_page;
				setNextPage( nextPage );
				return true;
			}
			public boolean hasNext()
			{
				return true;
			}
			public void onCancel()
			{
				doCancel();
			}
		};

		version_confirmation_page = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.VersionConfirmation.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.VersionConfirmation.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.VersionConfirmation.Description" ),
			versionConfirmationPanel )
		{
			public boolean onShow()
			{
				// As on the warning page, Next requires option 1 on the panel.
				if( SynchWizardController.this.versionConfirmationPanel.getSelectedOption() == 1 )
				{
					setEnabledNext( true );
				}
				else
				{
					setEnabledNext( false );
				}
				return true;
			}
			public boolean onNext()
			{
				// Both import path pages are reached only from here. siteInfo picks the primary or
				// the secondary import page.
				if( siteInfo == 0 )
				{
					nextPage = primary_import_config_page;
				}
				else
				{
					nextPage = secondary_config_import_page;
				}
				setNextPage( nextPage );
				return true;
			}
			public boolean hasNext()
			{
				return true;
			}
			public void onCancel()
			{
				doCancel();
			}
		};

		jobs_scheduling_page = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.JobScheduling.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.JobScheduling.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.JobScheduling.Description" ),
			jobSchedulePanel )
		{
			public boolean onShow()
			{
				// Next is always enabled here; the schedule itself is read from jobSchedulePanel
				// only in doFinish.
				setEnabledNext( true );
				setEnabledFinish( false );
				return true;
			}
			public boolean onNext()
			{
				// siteInfo and jobInfo are only ever set to 0 or 1, so these four tests cover
				// every case. Primary export goes to A, primary import to B, secondary import to C
				// and secondary export to D.
				if( siteInfo == 0 && jobInfo == 0 )
				{
					nextPage = recommendation_page_a;
				}
				else if( siteInfo == 0 && jobInfo == 1 )
				{
					nextPage = recommendation_page_b;
				}
				else if( siteInfo == 1 && jobInfo == 1 )
				{
					nextPage = recommendation_page_c;
				}
				else if( siteInfo == 1 && jobInfo == 0 )
				{
					nextPage = recommendation_page_d;
				}
				setNextPage( nextPage );
				return true;
			}
			public boolean hasNext()
			{
				return true;
			}
			public void onCancel()
			{
				doCancel();
			}
		};

		// Page A ends the primary export route. Like the other recommendation pages, it has no
		// next page, enables only Finish, and disables Finish again before doFinish issues the
		// command and disposes the wizard.
		recommendation_page_a = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.RecoA.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.RecoA.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.RecoA.Description" ),
			requiredNextStepPanelA )
		{
			public boolean onShow()
			{
				setEnabledNext( false );
				setEnabledFinish( true );
				return true;
			}
			public boolean hasNext()
			{
				return false;
			}
			public void onCancel()
			{
				doCancel();
			}
			public boolean onFinish()
			{
				setEnabledFinish( false );
				doFinish();
				return true;
			}
		};

		// Page B ends the primary import route, with the same Finish handling as page A.
		recommendation_page_b = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.RecoB.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.RecoB.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.RecoB.Description" ),
			requiredNextStepPanelB )
		{
			public boolean onShow()
			{
				setEnabledNext( false );
				setEnabledFinish( true );
				return true;
			}
			public boolean hasNext()
			{
				return false;
			}
			public void onCancel()
			{
				doCancel();
			}
			public boolean onFinish()
			{
				setEnabledFinish( false );
				doFinish();
				return true;
			}
		};

		// Page C ends the secondary import route, with the same Finish handling as page A.
		recommendation_page_c = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.RecoC.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.RecoC.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.RecoC.Description" ),
			requiredNextStepPanelC )
		{
			public boolean onShow()
			{
				setEnabledNext( false );
				setEnabledFinish( true );
				return true;
			}
			public boolean hasNext()
			{
				return false;
			}
			public void onCancel()
			{
				doCancel();
			}
			public boolean onFinish()
			{
				setEnabledFinish( false );
				doFinish();
				return true;
			}
		};

		// Page D ends the secondary export route, with the same Finish handling as page A.
		recommendation_page_d = new DefaultWizardPage(
			I18n.getInstance().getI18n( "SynchWizard.RecoD.Name" ),
			I18n.getInstance().getI18n( "SynchWizard.RecoD.Status" ),
			I18n.getInstance().getI18n( "SynchWizard.RecoD.Description" ),
			requiredNextStepPanelD )
		{
			public boolean onShow()
			{
				setEnabledNext( false );
				setEnabledFinish( true );
				return true;
			}
			public boolean hasNext()
			{
				return false;
			}
			public void onCancel()
			{
				doCancel();
			}
			public boolean onFinish()
			{
				setEnabledFinish( false );
				doFinish();
				return true;
			}
		};

		// These back-links can only be set once every page exists; each panel gets the page that
		// wraps it.
		siteSelectionPanel.setWizardPage( site_page );
		primaryJobSelectionPanel.setWizardPage( primary_job_selection_page );
		secondaryJobSelectionPanel.setWizardPage( secondary_job_selection_page );
		primaryExportConfigPanel.setWizardPage( primary_export_config_page );
		secondaryConfigImportPanel.setWizardPage( secondary_config_import_page );
		secondaryExportPanel.setWizardPage( secondary_export_page );
		primaryImportPanel.setWizardPage( primary_import_config_page );
		secondaryImportWarningPanel.setWizardPage( secondary_import_warning_page );
		versionConfirmationPanel.setWizardPage( version_confirmation_page );
		jobSchedulePanel.setWizardPage( jobs_scheduling_page );
		requiredNextStepPanelA.setWizardPage( recommendation_page_a );
		requiredNextStepPanelB.setWizardPage( recommendation_page_b );
		requiredNextStepPanelC.setWizardPage( recommendation_page_c );
		requiredNextStepPanelD.setWizardPage( recommendation_page_d );

		// The site page is where every route starts.
		return site_page;
	}


	/**
	 * Cancel from any page issues no command and closes the wizard.
	 */
	private void doCancel()
	{
		log.debug( "user selected cancel, shutting down Synch Wizard" );

		dispose();
	}

	/**
	 * Issues one export or import command built from the fields the pages filled, then disposes
	 * the wizard.
	 */
	private void doFinish()
	{
		log.debug( "user selected finish, shutting down Synch Wizard" );

		String sensorType = null;
		try
		{
			// If reading the role throws, the error is logged and sensorType stays null.
			sensorType = sensorInfo.getRole().toString();
		}
		catch( Exception ex )
		{
			log.error( "Error retrieving sensor type " + ex );
		}

		ArrayList sensorList = new ArrayList();
		sensorList.add( sensorType );

		try
		{
			// The command targets a one-element list holding this controller's sensor.
			List selection = Collections.singletonList( sensorInfo );
			// jobInfo 0 sends an FO_ExportCommand and 1 an FO_ImportCommand. Both carry the string
			// from getArguments and the schedule from jobSchedulePanel.
			if( jobInfo == 0 )
			{
				FO_ExportCommand expCommand = new FO_ExportCommand( getArguments(), selection, jobSchedulePanel.getSchedule() );
				// The broker is looked up for each command through the tab context, passing true
				// as the second argument.
				CommandBroker broker = (CommandBroker) tabContext.getRemoteObject( CommandBroker.class, true );
				broker.issueCommand( expCommand );
			}
			else
			{
				FO_ImportCommand impCommand = new FO_ImportCommand( getArguments(), selection, jobSchedulePanel.getSchedule() );
				CommandBroker broker = (CommandBroker) tabContext.getRemoteObject( CommandBroker.class, true );
				broker.issueCommand( impCommand );
			}
		}
		catch( UnsupportedCommandException uce )
		{
			// Each failure is shown in its own error dialog, and the method then falls through to
			// dispose like a success.
			String title = I18n.getInstance().getI18n( "UnsupportedCommandException.Title" );
			String msg = I18n.getInstance().getI18n( "UnsupportedCommandException.UserFriendlyMessage" );
			tabContext.showError( title, msg, uce );
		}
		catch( ServiceException se )
		{
			String title = I18n.getInstance().getI18n( "ServiceException.Title" );
			String msg = I18n.getInstance().getI18n( "ServiceException.UserFriendlyMessage" );
			tabContext.showError( title, msg, se );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			tabContext.showError( ex );
		}

		// Runs after success and after every caught failure, so the wizard closes whether or not
		// the command was accepted.
		dispose();
	}

	public JDialog getMainDialog()
	{
		return mainDialog;
	}

	/**
	 * Closing the window through its frame has the same effect as Cancel; dispose removes this
	 * listener again.
	 */
	WindowListener	wl	= new WindowAdapter() {
							/**
							 * Invoked when a window is in the process of being closed; disposes the wizard.
							 */
							public void windowClosing(WindowEvent e)
							{
								dispose();
							}
						};


	/**
	 * Each panel is built with this controller and then init() is called on it; the site selection
	 * panel comes last.
	 */
	private void initPanels()
	{
		this.primaryJobSelectionPanel = new PrimaryJobSelectionPanel( this );
		this.primaryJobSelectionPanel.init();
		this.secondaryJobSelectionPanel = new SecondaryJobSelectionPanel( this );
		this.secondaryJobSelectionPanel.init();
		this.primaryExportConfigPanel = new PrimaryExportConfigPanel( this );
		this.primaryExportConfigPanel.init();
		this.secondaryConfigImportPanel = new SecondaryConfigImportPanel( this );
		this.secondaryConfigImportPanel.init();
		this.primaryImportPanel = new PrimaryImportPanel( this );
		this.primaryImportPanel.init();
		this.secondaryExportPanel = new SecondaryExportPanel( this );
		this.secondaryExportPanel.init();
		this.secondaryImportWarningPanel = new SecondaryImportWarningPanel( this );
		this.secondaryImportWarningPanel.init();
		this.versionConfirmationPanel = new VersionConfirmationPanel( this );
		this.versionConfirmationPanel.init();
		this.jobSchedulePanel = new JobSchedulePanel( this );
		this.jobSchedulePanel.init();
		this.requiredNextStepPanelA = new RequiredNextStepPanelA( this );
		this.requiredNextStepPanelA.init();
		this.requiredNextStepPanelB = new RequiredNextStepPanelB( this );
		this.requiredNextStepPanelB.init();
		this.requiredNextStepPanelC = new RequiredNextStepPanelC( this );
		this.requiredNextStepPanelC.init();
		this.requiredNextStepPanelD = new RequiredNextStepPanelD( this );
		this.requiredNextStepPanelD.init();
		this.siteSelectionPanel = new SiteSelectionPanel( this );
		this.siteSelectionPanel.init();
	}

	/**
	 * Drops the page and panel references and closes the dialog. A second call skips the dialog
	 * step because mainDialog is already null. After dispose, createWizardUI cannot run again,
	 * since it calls setWizardPage on panels that are now null.
	 */
	public void dispose()
	{

		siteSelectionPanel			= null;
		secondaryJobSelectionPanel	= null;
		secondaryConfigImportPanel	= null;
		secondaryExportPanel		= null;
		primaryImportPanel			= null;
		secondaryImportWarningPanel	= null;
		versionConfirmationPanel	= null;
		jobSchedulePanel			= null;
		requiredNextStepPanelA		= null;
		requiredNextStepPanelB		= null;
		requiredNextStepPanelC		= null;
		requiredNextStepPanelD		= null;
		site_page					= null;
		secondary_job_selection_page= null;
		secondary_config_import_page= null;
		secondary_export_page		= null;
		primary_import_config_page	= null;
		secondary_import_warning_page	= null;
		version_confirmation_page	= null;
		jobs_scheduling_page		= null;
		recommendation_page_a		= null;
		recommendation_page_b		= null;
		recommendation_page_c		= null;
		recommendation_page_d		= null;
		currentPage					= null;
		nextPage					= null;
		previousPage				= null;

		if( mainDialog != null )
		{
			// The listener is removed first so the disposed dialog keeps no reference to this
			// controller.
			mainDialog.removeWindowListener( wl );
			mainDialog.dispose();
		}

		mainDialog = null;
	}

	/**
	 * Builds the argument document for the command chosen by jobInfo. Export arguments carry dates
	 * only for siteInfo 1; import arguments never carry them. Example: a secondary events-only
	 * export gives siteInfo 1, config 0, event 1, the saved path and both dates.
	 */
	private String getArguments()
	{
		if( jobInfo == 0 )
        {
            FO_ExportArguments args = new FO_ExportArguments( null );
            args.setConfigCBStatus( configStatus );
            args.setEventCBStatus( eventStatus );
            args.setPath( path );
            args.setSiteInfo( siteInfo );
            if( siteInfo == 1 )
            {
                args.setStartDate( startDate );
                args.setEndDate( endDate );
            }
            return args.getDocumentContent();
        }
        else
        {
            FO_ImportArguments args = new FO_ImportArguments( null );
            args.setConfigCBStatus( configStatus );
            args.setEventCBStatus( eventStatus );
            args.setSiteInfo( siteInfo );
            args.setPath( path );
            return args.getDocumentContent();
        }
	}

	/**
	 * Asks the sensor controller service to check the directory for secure sync.
	 *
	 * @param iActionJobType the job type to check for
	 * @param strPath the directory to check
	 * @return the service's error message, or an empty string if none or the check failed
	 */
	protected String checkDirForSecureSync(Integer iActionJobType, String strPath){
		// Empty when nothing is found and when the lookup or call throws, since every Throwable is
		// caught below.
		String strError = "";
		try{
			// Unlike doFinish, this lookup passes no second argument to getRemoteObject.
			SensorControllerService sensorControllerService = (SensorControllerService)tabContext.getRemoteObject(SensorControllerService.class);
			strError = sensorControllerService.checkDirectoryForSecureSync(iActionJobType, strPath);
		}catch(java.lang.Throwable t){
			// ignore
		}
		return strError;
	}


	/**
	 * Exposes the tab context to classes in this package and to subclasses.
	 */
	protected TabContext getTaContext(){
		return tabContext;
	}

}
