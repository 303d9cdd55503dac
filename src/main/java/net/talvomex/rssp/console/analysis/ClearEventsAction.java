/*
 * Clears the selected analysis rows on the server after a permission check and a confirmation.
 * When the persistence view's detail flag is off, the selection becomes filter arrays and whole
 * observances are cleared through the remote AnalysisBroker; otherwise each selected row's hidden
 * id is cleared as a single event. Each remote call disables the tab and re-enables it in a
 * finally block, and the controller is refreshed afterwards. Failures are reported through the
 * context's error dialogs rather than thrown.
 */
package net.talvomex.rssp.console.analysis;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.exceptions.RetrieveAnalysisBrokerException;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.exceptions.AnalysisDataStoreException;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

public class ClearEventsAction extends BlockableTabAppAction implements ActionEnabler
{
    protected AnalysisContentController controller;
    public ClearEventsAction ( String name, AnalysisContentController anController)
    {
        super(I18n.getInstance().getI18n(name), anController.getContext());
        controller = anController;
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name+".description"));
        // Registering itself as enabler ties the enabled state to shouldEnable, so the action is
        // off while no row is selected.
        addActionEnabler(this);
    }

    @Override
	public boolean shouldEnable() {
        return controller.getSelectedRowCount(true) > 0;
    }
    
    public void actionPerformed(ActionEvent anEvent)
    {
        if (context.isPermissionGranted(PermissionUtil.CLEAR_EVENT))
        {
            // The dialog offers Yes and No; JOptionPane.OK_OPTION equals YES_OPTION, so Yes
            // proceeds and No or closing the dialog cancels.
            if (confirmDialog() == JOptionPane.OK_OPTION)
            {
                showBackgroundFeedback();
                
                // doClear is protected so subclasses can change how the clear runs; the flag
                // passed from here is always true.
                doClear(true);
            }
        }
        else
        {
            context.showAccessDenied(PermissionUtil.CLEAR_EVENT);
        }
    }
    
    protected void doClear(boolean flag)
    {
    	// perform the clear
    	clearEvents(flag);
    }
    
    /**
     * Displays a confirmation dialog with an option to not show message.
     */
    protected void showBackgroundFeedback()
    {
        // Boolean.valueOf yields true only for "true" ignoring case, so a missing or other value
        // keeps the notice shown.
        Boolean ignore = Boolean.valueOf(controller.getContext().getConfig("/iss/console/analysis/clearevents/@ignore","false"));

        if (!ignore.booleanValue())
        {
            JCheckBox checkBox = new JCheckBox(I18n.getInstance().getI18n("ClearEventsAction.DoNotShowAgain"), false);
            
            // Columns are 10-pixel margins around a preferred-width column; rows place the label
            // at row 1 and the check box at row 3, with 10-pixel gaps.
            double[][] tableSizes = {{10,TableLayout.PREFERRED,10},{10,TableLayout.PREFERRED,10,TableLayout.PREFERRED}};
            TableLayout layout = new TableLayout(tableSizes);
            JPanel content = new JPanel(layout);
            content.add(new JLabel(I18n.getInstance().getI18n("ClearEventsAction.confirmBackground")),"1,1");
            content.add(checkBox,"1,3");
            Action helpAction = controller.getContext().getHelpAction(this.getClass(), "ClearEventsAction.showBackgroundFeedback");
            StandardDialog dialog = StandardDialog.createOkHelp(controller.getContext().getMainWindow(), content, null, helpAction);
            dialog.setTitle(I18n.getInstance().getI18n("ClearEventsAction.backgroundTitle"));
            int rc = dialog.showDialog();
            // 1 is the OK result of the dialog
            if (rc == StandardDialog.OK_OPTION)
            {
                // Only a checked box with OK is stored, always as "true", so once hidden the
                // notice is not shown again from here.
                if (checkBox.isSelected())
                  controller.getContext().setConfig("/iss/console/analysis/clearevents/@ignore",String.valueOf(checkBox.isSelected()));
            }
        }
    }
    
    public int confirmDialog()
    {

        Component parentComponent = controller.getContext().getMainWindow();
        String message = I18n.getInstance().getI18n("ClearEventsAction.confirmDelete.Message");
        String title = I18n.getInstance().getI18n("ClearEventsAction.confirmDelete.Title");
        int optionType = JOptionPane.YES_NO_OPTION;
        int messageType = JOptionPane.QUESTION_MESSAGE;
        return JOptionPaneMultiLine.showConfirmDialog (parentComponent, message, title, optionType, messageType);
    }
    
	private void clearObservance(Filter[][] selFilterArray, boolean clearFlag, boolean recurse) throws ServiceException
	{
		try
	    {
			controller.getContext().disableTab();

			AnalysisBroker server = (AnalysisBroker) context.getRemoteObject(AnalysisBroker.class, true);

			server.clearObservance(selFilterArray, controller.getPersistenceView(), clearFlag, recurse);
	    }
	    finally
	    {
	        // Re-enabling in finally keeps the tab usable even when the broker call throws.
	        controller.getContext().enableTab();
	    }
	}

	private void clearEvent(long hiddenIdField, boolean clearFlag) throws ServiceException
	{
		try
	    {
			controller.getContext().disableTab();

			AnalysisBroker server = (AnalysisBroker)context.getRemoteObject(AnalysisBroker.class, true);
			server.clearEvent(hiddenIdField, clearFlag);
	    }
	    finally
	    {
	        controller.getContext().enableTab();
	    }
	}

	public void clearEvents(boolean clearFlag)
    {
		try
        {
			// flag 5 selects clearing individual events instead of observances
			if(!controller.getPersistenceView().getFlag(PersistenceView.DETAIL_FLAG))
            {
                Filter[][] selFilterArray = controller.getFiltersFromSelection(true);
                clearObservance(selFilterArray, clearFlag, controller.isRecursionOn());
                controller.refresh ( );
            }
            else
            {
                java.util.List < AnalysisTableRow > rows = controller.getSelectedRows();
                for (AnalysisTableRow row : rows)
                {
                	// Rows with hidden id -1 have no event to clear and are skipped; other rows
                	// are cleared one call at a time, each toggling the tab.
                	if (row.getHiddenRowIdField() != -1)
                		clearEvent(row.getHiddenRowIdField(), clearFlag );
                }
                // The view is refreshed once after all rows, not after each event.
                controller.refresh ( );
            }
        }
		catch (AnalysisDataStoreException e)
        {
       		// Data store errors show the same localized text as both message and title.
       		String errMsg = I18n.getInstance().getI18n("ServiceException.Msg");
    		controller.getContext().showError(errMsg,I18n.getInstance().getI18n("ServiceException.Msg"),e);
        }
        catch (RetrieveAnalysisBrokerException exception)
        {
            controller.getContext().showError(exception.toString(), I18n.getInstance().getI18n("ClearEventsAction.RetrieveAnalysisBrokerException.Title"),exception);
        }
        catch (Exception exception)
        {
            // The two specific exceptions are caught first; anything else falls through to the
            // context's generic error display.
            controller.getContext().showError(exception);
        }
    }
}
