/*
 * Shows command jobs as a read-only property-sheet tab. View building, actions and message
 * handling are delegated to a CommandJobPanel, and loading the jobs is delegated to the supplied
 * CommandJobContext. refresh passes context.executeAsynchronous a call whose execute fetches a
 * CommandBroker and loads jobs from the panel's begin date, and whose updateUI hands the returned
 * list to the panel's table. The navigation snapshot records the panel's filter state, so a
 * restored view can be rebuilt with the same filtering.
 */
package net.talvomex.rssp.console.commandjob;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;

import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.SaveProhibitedException;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

import org.jdom.Element;

/**
 * Saving is disabled: save does nothing, areChangesSaved always reports true and supportsSave
 * always reports false.
 */
public class CommandJobContentController extends PropertySheetContentController {
    private CommandJobPanel commandPanel;
    private CommandJobContext commandJobContext;

    public CommandJobContentController(String factoryName, TabContext context, List focusedObjects,
            Element propertyTabDef, CommandJobContext commandJobContext, FilterTableViewState state) {
        super(factoryName, context, focusedObjects, propertyTabDef);
        this.commandJobContext = commandJobContext;
        
        // The incoming filter table state seeds the panel. getCurrentViewOnScreen later stores the
        // panel's current state for the next restore.
        commandPanel = new CommandJobPanel(context, state);
        
        // Registers a consumer for task command messages; passMessage forwards messages to the
        // panel.
        addMessageConsumer(new TaskCommandMessageConsumer());
    }
    
    /**
     * @see net.talvomex.rssp.console.properties.PropertySheetContentController#initTitle()
     */
    protected void initTitle() {
        super.initTitle();
        // The i18n fallback title is used only when the superclass initialisation left no title
        // set.
        if(title == null) { 
            title = I18n.getInstance().getI18n("iss.properties.commandJob"); }
    }
    
    /**
     * @see net.talvomex.rssp.console.properties.PropertySheetContentController#initIcon()
     */
    protected void initIcon() {
        super.initIcon();
        // As with the title, the command job icon is used only if the superclass assigned no icon.
        if(icon == null) {
            icon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_COMMAND_JOB_TITLE);
        }
    }
    

    public void configChanged(String key) {
        commandPanel.configChanged(key);
    }

    /**
     * Left empty on purpose. The sheet never holds unsaved edits, as areChangesSaved and
     * supportsSave below show.
     */
    public void save() throws SaveProhibitedException { }

    protected boolean areChangesSaved() {
        return true;
    }

    public boolean supportsSave() {
        return false;
    }

    public JComponent getView() {
        // The help action is attached to whatever component the panel returns, on every call.
        JComponent comp = commandPanel.getView();
        addHelpAction(comp, "common.commandjobs");
        return comp;
    }

    public JComponent getFocusableComponent() {
        return commandPanel.getFocusableComponent();
    }

    public void refresh() {
        context.executeAsynchronous(new AsynchronousCall() {
            public Object execute() throws Exception {
                CommandBroker commandBroker = (CommandBroker) context.getRemoteObject(CommandBroker.class, true);
                // The panel's begin date is passed as the lower bound. Which jobs come back is
                // decided by the CommandJobContext implementation.
                return commandJobContext.loadCommandJobs(commandBroker, commandPanel.getBeginDate());
            }
            public void updateUI(Object result) {
                // The result is cast to List, so loadCommandJobs must return a List or this cast
                // fails.
                commandPanel.setTable((List) result);
            }
            public void onException(Throwable e) {
                // A failure in either the remote lookup or the load is shown as an error, and the
                // table keeps its previous rows.
                context.showError(e);
            }
        });
        // Runs right after the load is scheduled, not after it finishes. The old details disappear
        // at once, while the table may still show the old rows.
        commandPanel.clearDetailPanel();
    }

    public NavigationObject getCurrentViewOnScreen() {
        // The filter table state travels with the navigation object, so returning to this view
        // restores the filtering.
        return new CommandJobPropertySheetNavObject(getFactoryName(), propertySheetDef, focusedObjects,
                                                    commandJobContext, commandPanel.getFilterTableState());
    }

    public boolean canRenderForFocusedObjects() {
        return true;
    }

    /**
     * Empty because every action comes from the panel's action map, looked up by key below.
     */
    protected void createActions() { }

    /**
     * Populate the Action menu with the command job panel's actions.
     * 
     * @param actionMenu The menu to which the actions should be added.
     * @return true If the method populates the menu.
     */
    public boolean populateActionMenu(JMenu actionMenu) {
        // Menu order follows the order of these calls. Each key must exist in the panel's action
        // map. The method always returns true.
        actionMenu.add(commandPanel.getActionMap().get("iss.menu.object.open"));
        actionMenu.add(commandPanel.getActionMap().get("iss.properties.commandjob.rerun"));
        actionMenu.add(commandPanel.getActionMap().get("iss.properties.commandjob.pause"));
        actionMenu.add(commandPanel.getActionMap().get("iss.properties.commandjob.resume"));
        actionMenu.add(commandPanel.getActionMap().get("iss.properties.commandjob.cancel"));
        actionMenu.add(commandPanel.getActionMap().get("iss.properties.commandjob.details"));
        return true;
    }

    /**
     * @see net.talvomex.rssp.console.properties.PropertySheetContentController#populateToolbar(net.talvomex.rssp.console.ViewToolBar)
     */
    public void populateToolbar(ViewToolBar toolbar) {
        // The toolbar gets only rerun, pause and resume, placed after a separator. Open, cancel
        // and details appear only in the menu.
        toolbar.addSeparator();
        toolbar.add(context, commandPanel.getActionMap().get("iss.properties.commandjob.rerun"));
        toolbar.add(context, commandPanel.getActionMap().get("iss.properties.commandjob.pause"));
        toolbar.add(context, commandPanel.getActionMap().get("iss.properties.commandjob.resume"));
    }

    
    protected void passMessage(SiteMemento siteMemento, IssMessage message) {
        // Every message is forwarded to the panel unfiltered, together with its site.
        commandPanel.onMessage(siteMemento, message);
    }
}
