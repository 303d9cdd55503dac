/*
 * Opens the editor for an update-application command and issues the result. On every path the
 * license dialog must be accepted first. A command aimed at individual agents gets a two-page
 * wizard: a schedule page, then an update-type page with credentials. Finishing that wizard goes
 * through doUpdate, which either starts a monitored immediate run for a single agent or queues the
 * command with the broker in the background. A group command instead uses the inherited edit
 * dialog, built by getUI here, and commitUI writes the chosen type back. The fields m_context,
 * m_XpuInventory, m_dialog and m_existingCommand are set in editCommand and read later by the
 * wizard callbacks and helpers, so those run only after editCommand has taken the agent path.
 */
package net.talvomex.rssp.console.commandjob.operators;

import java.awt.Dimension;
import java.awt.Frame;
import java.text.MessageFormat;
import java.util.List;
import java.util.TimeZone;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.ccengine.applicationdata.XpuType;
import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.IBM_EULA_Dialog;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.command.RecurrencePanel;
import net.talvomex.rssp.console.command.RoleGroupActionStrategyImpl;
import net.talvomex.rssp.console.command.xpu.MonitorJobStatusController;
import net.talvomex.rssp.console.command.xpu.SelectXpuPanel;
import net.talvomex.rssp.console.command.xpu.XpuInventory;
import net.talvomex.rssp.console.command.xpu.XpuTypePanel;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.wizard.DefaultWizardPage;
import net.talvomex.rssp.console.wizard.WizardDialogNew;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ApplyXpuCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.log4j.Logger;

public class ApplyXpuCommandOperator extends GenericCommandOperator {
    /**
     * Set by editCommand; the wizard page callbacks and the update helpers read it instead of
     * taking a context parameter.
     */
    TabContext m_context;
    /**
     * Created by getUI and read by commitUI, so commitUI reports the selection of the panel from
     * the latest getUI call.
     */
    XpuTypePanel m_XpuPanel;

    /**
     * Built from the first selected sensor's component id; the schedule page asks it whether that
     * agent is already up to date.
     */
    XpuInventory m_XpuInventory;
    /**
     * The wizard shown by editCommand; the schedule page disposes it to abandon an update that is
     * not needed.
     */
    WizardDialogNew m_dialog;

    // Command being edited; a scheduled update reuses it
    // instead of creating a new one
    ApplyXpuCommand m_existingCommand;
    /**
     * Traces the wizard's finish path through doUpdate.
     */
    private static final Logger trace = Logger.getLogger(ApplyXpuCommandOperator.class.getName());
    
    public ApplyXpuCommandOperator(String actionName)
    {
        // "ApplyGroupXPU" is the help topic handed to the generic operator together with the
        // action name.
        super("ApplyGroupXPU", actionName);
    }

    /**
     * Chooses between the agent wizard and the inherited group dialog by whether the command uses
     * a group. On the agent path, a controller that is not ready gives a warning and no wizard. A
     * RemoteSiteException becomes a "not running" error, and any other ServiceException goes to
     * the context's error display.
     */
    public void editCommand(TabContext context, BaseCommand command)
    {
        m_context = context;
        ApplyXpuCommand xpuCommand = (ApplyXpuCommand)command;

        IBM_EULA_Dialog eulaDialog = new IBM_EULA_Dialog( context );
        // A declined license returns before either branch, so group edits also require acceptance.
        if ( ! eulaDialog.displayEulaDialog() )
            return;
            
        
        if (!xpuCommand.isUsingGroup())  // if this is not an action against a group
        {
            try
            {
                SensorControllerService service =
                    (SensorControllerService)context.getRemoteObject(
                            SensorControllerService.class);

                // When the controller is still initializing only a warning is shown and nothing is
                // edited.
                if (service.isSensorControllerReady())
                {
                    //  Use the first member of the selection to get the list
                    //  of update types for the entire selection.
                    SensorInfo firstSensor = (SensorInfo)xpuCommand.getSensorList().get(0);
                    m_XpuInventory = new XpuInventory(service, firstSensor.getComponentId());
                    SelectXpuPanel selectXpuPanel = new SelectXpuPanel(m_XpuInventory,
                            service, context);

                    String xpuTypeString = ((ApplyXpuCommand)command).getXpuTypeString();
                    // Only a command that already carries a type name preselects it; otherwise the
                    // panel keeps its own default.
                    if (xpuTypeString != null)
                        selectXpuPanel.setXpuType(XpuType.getTypeForName(((ApplyXpuCommand)command).getXpuTypeString()));

                    // Remembered so that a scheduled finish updates this command object; the
                    // immediate path always builds a fresh command and ignores it.
                    m_existingCommand = (ApplyXpuCommand)command;

                    DefaultWizardPage updatePage =
                            createUpdateWizardUI(xpuCommand.getSensorList(), service,
                                    ((AbstractCommand)command).getSchedule(),
                                    selectXpuPanel);

                    // The size is set before pack below, so pack lays the wizard out at 480 by
                    // 480.
                    updatePage.getWizardPanel().setPreferredSize(new Dimension(480,480));

                    Action helpAction = context.getHelpAction(getClass(), "ApplyUpdate");
                    m_dialog = new WizardDialogNew((Frame)context.getMainWindow(), updatePage, helpAction);
                    selectXpuPanel.setWizardDialog(m_dialog);
                    
                    //  Give the wizard buttons a uniform size.
                    m_dialog.setUniformButtonDimensions(110, 25);

                    m_dialog.setTitle(I18n.getInstance().getI18n("ApplyXPUAction.title"));
                    // Packing before setLocationRelativeTo centres the dialog using its final
                    // size.
                    m_dialog.pack();
                    m_dialog.setLocationRelativeTo(context.getMainWindow());
                    m_dialog.setVisible(true);
                }
                else
                {
                    JOptionPaneMultiLine.showMessageDialog(
                            context.getMainWindow(),
                            I18n.getInstance().getI18n("ApplyXPUAction.sensorControllerIsInitializing"),
                            I18nCommon.WARNING.getString(),
                            JOptionPane.WARNING_MESSAGE);
                }
            }
            catch (RemoteSiteException e)
            {
                // A RemoteSiteException means the controller could not be reached, which is
                // reported as an error rather than a warning.
                JOptionPaneMultiLine.showMessageDialog(
                        context.getMainWindow(),
                        I18n.getInstance().getI18n("ApplyXPUAction.sensorControllerIsNotRunning"),
                        I18nCommon.ERROR.getString(),
                        JOptionPane.ERROR_MESSAGE);
            }
            catch (ServiceException e)
            {
                // Other service failures go to the context's generic error display.
                context.showError(e);
            }
        }
        else  // We are applying an update to a group
        {
            // Group commands go through the inherited dialog, which calls getUI and, on
            // confirmation, commitUI below.
            super.editCommand(context, command);        
        }
    }
    
    
    /**
     * Builds the group editor. It resolves the command's group on the current site and uses its
     * name and the command's role for the detail panel. It also adds an update-type screen,
     * preselected when the command already names a type, and a schedule editor in the console's
     * time zone and date format.
     */
    protected JComponent getUI(TabContext context, BaseCommand command)
    throws ServiceException
    {
        ApplyXpuCommand xpuCommand = (ApplyXpuCommand) command;

        Group group = context.getAppBusinessModel().getGroup(
                context.getCurrentSite(), xpuCommand.getSensorGroup());

        CommandEditPanel cmdPanel = new CommandEditPanel();

        strategy = new RoleGroupActionStrategyImpl(group.getName(), null, true, xpuCommand.getSensorRole());

        m_XpuPanel = new XpuTypePanel();

        if(xpuCommand.getXpuTypeString() != null)
            m_XpuPanel.setXpuSelection(XpuType.getTypeForName(xpuCommand.getXpuTypeString()));

        cmdPanel.addCommandDetailPanel(8, strategy);

        cmdPanel.addScreen(I18n.getInstance().getI18n("ApplyXPUFromTreeAction.xpu"),
                ImageManager.getInstance().getLargeIcon(ImageManager.ICON_APPLY_XPU),
                m_XpuPanel);

        cmdPanel.addSchedule(xpuCommand.getSchedule(), context.getCurrentTimeZone(), context.getCurrentDateFormat());
        return cmdPanel;
    }


    /**
     * Runs the inherited commit first, then stores the name of the update type selected in the
     * panel that getUI built.
     */
    protected void commitUI(TabContext context, JComponent ui, BaseCommand command)
    {
        super.commitUI(context, ui, command);
        ApplyXpuCommand xpuCommand = (ApplyXpuCommand) command;
        xpuCommand.setXpuTypeString(m_XpuPanel.getSelectedXpu().getName());
    }
    
    
    
    /**
     * Returns the schedule page, with the update-type page chained as its next page. The
     * selection, service and panel parameters are final because the anonymous page classes capture
     * them.
     */
    private DefaultWizardPage createUpdateWizardUI(final List selection,
            final SensorControllerService service, CommandSchedule currentSchedule,
            final SelectXpuPanel selectXpuPanel)
    {
        TimeZone currentTimeZone = m_context.getCurrentTimeZone();

        // Seeded with the command's current schedule, so editing an existing command starts from
        // its stored timing.
        final RecurrencePanel schedulePanel = new RecurrencePanel( currentSchedule,
                currentTimeZone, m_context.getCurrentDateFormat() );
        
        DefaultWizardPage schedulePage = new DefaultWizardPage(
                "schedule",
                I18n.getInstance().getI18n("schedule.title"),
                I18n.getInstance().getI18n("schedule.description"),
                schedulePanel ) {
            // Finish is disabled here, so the user must move on to the update-type page before
            // anything can be issued.
            public boolean onShow()
            {
                super.onShow();
                setEnabledFinish( false );
                getNextButton().requestFocus();
                return true;
            }

            public boolean onPrevious()
            {
                super.onPrevious();
                return true;
            }
            
            // Stays on the page while the schedule is invalid. For exactly one agent run once
            // immediately, an up-to-date inventory shows a notice and disposes the wizard. With
            // two agents, or a later schedule, the check is skipped and the wizard simply
            // advances.
            public boolean onNext()
            {
                // Check to see whether the user has selected a valid schedule
                if ( ! schedulePanel.buildScheduleItem( m_context.getMainWindow() ) )
                    return false;  // if not, don't proceed.
                
                // Check to make sure that if up-to-date, 
                // we don't try to apply the update 
                // (only when agent number is 1: single-agent case)
                if (selection.size() == 1 && schedulePanel.getSchedule().runOnceImmediately())
                {
                	if(m_XpuInventory.isUpToDate())
                	{
                		JOptionPaneMultiLine.showMessageDialog(
	                			m_context.getMainWindow(),
	                			I18n.getInstance().getI18n("ApplyXPUAction.agent.upToDate"), 
	                			I18nCommon.INFO.getString(),
	                			JOptionPane.INFORMATION_MESSAGE);
                		// Disposing closes the wizard, so no update is issued; the method still
                		// returns true.
                		m_dialog.dispose();
                	}
                }
                
                
                
                return true;
            }
        };
        
        DefaultWizardPage selectUpdateTypePage = new DefaultWizardPage(
                "xpu",
                 I18n.getInstance().getI18n("selectUpdate.title"),
                 I18n.getInstance().getI18n("selectUpdate.description"), selectXpuPanel ) {
            
            // Finish is enabled only when a type is chosen and no credentials are still required.
            // Next is disabled because this is the last page. Update details are enabled only for
            // one agent run once immediately.
            public boolean onShow()
            {
                super.onShow();
                setEnabledFinish( selectXpuPanel != null &&
                                  selectXpuPanel.getXpuType() != null &&
                                  !selectXpuPanel.getNeedCredentials() );
                setEnabledNext( false );
                
                // XPU info is only enabled for a single agent
                // updated immediately.
                if (schedulePanel.getSchedule().runOnceImmediately() && selection.size() == 1)
                	selectXpuPanel.setXpuInfoEnabled(true);
                else
                	selectXpuPanel.setXpuInfoEnabled(false);
                
                return true;
            }
                       
            // A failed credential test returns false and keeps the wizard open. Otherwise the
            // chosen type, schedule and authentication go to doUpdate and the wizard closes.
            public boolean onFinish()
            {
                trace.debug("onFinish() clicked");
                XpuType xpuType = selectXpuPanel.getXpuType();
                CommandSchedule schedule = schedulePanel.getSchedule();

                // The credential test runs only when the panel says credentials are needed,
                // because && short-circuits.
                if ( selectXpuPanel.getNeedCredentials() &&
                     ! selectXpuPanel.testCredentails() )
                {
                    trace.debug("Need credentials and test credentials failed, keep the dialog");
                    return false;  // Don't close the dialog
                }
                String authentication = selectXpuPanel.getAuthentication();

                trace.debug("Calling doUpdate()");
                // doUpdate shows its own errors, so onFinish returns true whether or not issuing
                // succeeded.
                doUpdate(xpuType, schedule, selection, authentication);
                trace.debug("Calling doUpdate() - completed, set wizard dialog invisible");
                return true;
            }
        };
        
        // The schedule page comes first; its choice decides what the type page enables.
        schedulePage.setNextPage( selectUpdateTypePage );
        return schedulePage;
    }

     

    /**
     * Uses the same test as the wizard pages: one agent with a run-once-immediately schedule takes
     * the monitored immediate path, and anything else is queued. For example, three agents with an
     * immediate schedule are queued. Exceptions raised while building the command are shown
     * through the context, and failures of the background call are reported by its callbacks.
     */
    private void doUpdate(XpuType xpuType,
            CommandSchedule schedule,
            List selection, String authentication)
    {
        try
        {
        	if (schedule.runOnceImmediately() && selection.size() == 1)
        	{
        	    trace.debug("doUpdate() - doXpuForImmediateUpdate()");
        		doXpuForImmediateUpdate(selection, schedule, xpuType, authentication);
        		trace.debug("doUpdate() - doXpuForImmediateUpdate() - completed");
        	}
        	else
        	{
                trace.debug("doUpdate() - queueXpuForScheduledUpdate()");
    	        queueXpuForScheduledUpdate(selection, schedule, xpuType, authentication);
    	        trace.debug("doUpdate() - queueXpuForScheduledUpdate() - compelted");
        	}
        }
        catch (UnsupportedCommandException uce)
        {
            m_context.showError(uce);
        }
        catch (ServiceException se)
        {
            m_context.showError(se);
        }
    }
    
    
    /**
     * The command is built and its type and authentication are set on the calling thread. Only the
     * broker call runs in the background. Failures of that call are shown to the user.
     */
    private void queueXpuForScheduledUpdate(List selection,
            CommandSchedule schedule, XpuType xpuType, String authentication)
    throws UnsupportedCommandException
    {
        final ApplyXpuCommand genCommand;

        // With no edited command, a new one is built from the selection and schedule. Otherwise
        // the edited command keeps its identity and only its schedule is replaced; its sensor list
        // is not reset from the selection.
        if (m_existingCommand == null)
            genCommand = new ApplyXpuCommand(selection, schedule, null);
        else
        {
            genCommand = m_existingCommand;
            genCommand.setSchedule(schedule);
        }
        genCommand.setXpuTypeString(xpuType.getName());
        genCommand.setAuthentication(authentication, true);
        m_context.executeAsynchronous( new AsynchronousCall()
        {
            public Object execute()
            throws Exception
            {
                // The broker is looked up inside the background call, together with the issue
                // request.
                CommandBroker commandBroker = (CommandBroker)m_context.getRemoteObject(
                        CommandBroker.class, true);

                commandBroker.issueCommand(genCommand);
                return null;
            }
            // Nothing to refresh after a successful issue.
            public void updateUI( Object result )
            {
                
            }
            public void onException( Throwable e )
            {                
                m_context.showError( e );
            }
         }
        );        
    }
    
    /**
     * Always builds a new command from the selection and schedule, even when a command was being
     * edited. In the background it hands the command and broker to a status-monitoring controller
     * for the selected agent on the current site, and does not issue it to the broker itself.
     */
    private void doXpuForImmediateUpdate(final List selection, CommandSchedule schedule,
                XpuType xpuType, String authentication)
    throws UnsupportedCommandException
    {
        final ApplyXpuCommand updateCommand = new ApplyXpuCommand(selection, schedule, null);
        updateCommand.setXpuTypeString(xpuType.getName());
        updateCommand.setAuthentication(authentication, true);

        m_context.executeAsynchronous( new AsynchronousCall()
        {
            public Object execute()
            throws Exception
            {
                CommandBroker commandBroker = (CommandBroker)m_context.getRemoteObject(
                        CommandBroker.class, true);
                SiteMemento siteMemento = m_context.getCurrentSite();
                Site site = m_context.getAppBusinessModel().getSite(siteMemento);
                // doUpdate takes this path only when the selection has exactly one entry, so
                // element 0 is the only agent.
                SensorInfo sensorInfo = (SensorInfo)selection.get(0);
                final MonitorJobStatusController monitorJobStatusController =
                    new MonitorJobStatusController(
                            sensorInfo.getComponentId(),
                            site, m_context, updateCommand, commandBroker, false);
                monitorJobStatusController.initializeGui();
                
                return null;
            }
            
            // Substitutes the "multiple objects" text for a null title, then formats the title
            // into the properties-title pattern.
            private String getTitle( String focusedObjectTitle )
            {
                if (focusedObjectTitle == null)
                    focusedObjectTitle = I18n.getInstance().getI18n("iss.properties.multipleObjects");

                String format = I18n.getInstance().getI18n("NavigateToPropertiesAction.properties.title");
                
                return MessageFormat.format(format, focusedObjectTitle);
            }
            
            public void updateUI( Object result ) {}
            // Failures of the background work are shown to the user.
            public void onException( Throwable e ) { m_context.showError( e ); }
         }
        );
        
    }
    
}
