/*
 * Provides the Save View action of the analysis console. It asks for a view name in an OK/Cancel
 * dialog, checks that name, then saves the current filters and columns as a named analysis view
 * through an asynchronous call. The nameField field is reassigned on each actionPerformed and read
 * later by both the input verifier and the asynchronous call, so both see the text the user
 * confirmed. The save runs in execute and failures go to onException. updateUI casts its argument
 * back to AnalysisView, then records history, installs the saved view and refreshes the title.
 */
package net.talvomex.rssp.console.analysis;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.UserGroupDescDocument;
import net.talvomex.rssp.console.grouping.GroupAndSiteRangeActionEnabler;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.PermissionSecurityException;

/**
 * Save the current view.
 * 
 */
public class SaveAnalysisViewAction extends AbstractSaveAnalysisViewAction
{
    /**
     * Recreated on every actionPerformed; the anonymous verifier and asynchronous call read this
     * field when they run rather than capturing a local.
     */
    private JTextField nameField;

    /**
     * Evaluates to 230 and is passed to UserGroupDescDocument, which becomes the document of the
     * name field.
     */
    public final static int ALLOWED_LENGTH = 169 + 61;

    public SaveAnalysisViewAction(AnalysisContentController controller)
    {
        // Uses the key iss.menu.view.saveView and the save icon, with the main window of the
        // controller's context as the owner.
        super(controller, "iss.menu.view.saveView", ImageManager.ICON_SAVE, controller.getContext()
                .getMainWindow());
        // Registers a GroupAndSiteRangeActionEnabler built from the same controller.
        addActionEnabler(new GroupAndSiteRangeActionEnabler(controller));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent evt)
    {
        // Columns are a 10-pixel margin, the label at preferred width, a 5-pixel gap, the field
        // filling the rest and a 10-pixel margin. Rows are 10, preferred, 10, preferred, 10, so
        // cell "1,1" holds the label and "3,1" the field, while the second preferred row stays
        // empty.
        double[][] sizes = {
                { 10, TableLayout.PREFERRED, 5, TableLayout.FILL, 10 },
                { 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10 }, };
        TableLayout layout = new TableLayout(sizes);
        JPanel panel = new JPanel(layout);
        // May be null when no analysis view is current; the name field then starts empty.
        final AnalysisView currentAnalysisView = controller.getCurrentAnalysisView();
        panel.add(new JLabel(I18n.getInstance().getI18n("iss.analysis.viewName")), "1,1");
        nameField = new JTextField(25);
        // The document is installed before setText, so the prefilled name also passes through it.
        nameField.setDocument(new UserGroupDescDocument(ALLOWED_LENGTH));
        if (currentAnalysisView != null)
            nameField.setText(currentAnalysisView.getI18nName());
        // Selecting all lets the user replace the suggested name by simply typing.
        nameField.selectAll();
        panel.add(nameField, "3,1");
        // The verifier is handed to the dialog; a false result from it is how an invalid or
        // refused name is kept from being saved.
        StandardDialog dialog = StandardDialog.createOkCancel(
                controller.getContext().getMainWindow(), panel, getInputVerifier());
        dialog.setTitle(I18n.getInstance().getI18n("iss.analysis.saveView"));
        // 1 means the dialog was confirmed with OK
        if (dialog.showDialog() == StandardDialog.OK_OPTION)
        {
            controller.getContext().executeAsynchronous(new AsynchronousCall()
            {

                /*
                 * (non-Javadoc)
                 * 
                 * @see net.talvomex.rssp.console.AsynchronousCall#execute()
                 */
                public Object execute() throws Exception
                {
                    // Looks up an existing view by the entered name; when one is found it is saved
                    // over, which is what the verifier's overwrite prompt asked about.
                    AnalysisView analysisView = getAnalysisView(nameField.getText());
                    if (analysisView == null)
                    {
                        // A new view gets its name and file name from the text, and an ACL from
                        // createAcl, before its first save.
                        analysisView = new AnalysisView();
                        analysisView.setNameAndFilename(nameField.getText());
                        createAcl(analysisView, controller.getContext());
                    }
                    // Clone current persistence view
                    PersistenceView persistenceView = (PersistenceView) controller
                            .getPersistenceView().clone();
                    // Filters from the filter panel and the columns are written into the clone, so
                    // the controller's current persistence view stays unchanged until updateUI
                    // replaces it. The description is then set to the entered name.
                    controller.setFiltersFromFilterPanel(persistenceView);
                    persistenceView.setColumns(controller.getColumns(true));
                    persistenceView.setDescription(nameField.getText());
                    // The view returned by saveView replaces the local one and is the result
                    // passed on.
                    analysisView = saveView(analysisView, persistenceView);

                    return analysisView;
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see net.talvomex.rssp.console.AsynchronousCall#onException(java.lang.Throwable)
                 */
                public void onException(Throwable e)
                {
                    // A permission failure carries the view under the argument key target, and its
                    // name is shown in the access-denied message together with the missing
                    // permission. Any other throwable goes to the generic error display.
                    if (e instanceof PermissionSecurityException)
                    {
                        PermissionSecurityException pse = (PermissionSecurityException) e;
                        AnalysisView view = (AnalysisView) pse.getArgument("target");
                        controller.getContext().showAccessDenied(view.getI18nName(),
                                pse.getPermission());
                    }
                    else
                    {
                        controller.getContext().showError(e);
                    }
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see net.talvomex.rssp.console.AsynchronousCall#updateUI(java.lang.Object)
                 */
                public void updateUI(Object result)
                {
                    AnalysisView newView = (AnalysisView) result;
                    File analysisDir = controller.getAnalysisViewDirectory();
                    try
                    {
                        // The current view is put into history before the controller switches, so
                        // history holds the state from before the save.
                        controller.getContext().saveCurrentViewToHistory();
                        // The persistence view is read back from the saved view using the analysis
                        // view directory, not reused from the clone built in execute.
                        controller.setPersistenceView(newView.getPersistenceView(
                                controller.getContext(), analysisDir));
                        controller.updateTitle();
                    }
                    catch (Exception e)
                    {
                        // Failures while switching are only reported; the save in execute has
                        // already completed.
                        controller.getContext().showError(e);
                    }
                }
            });
        }
    }

    /**
     * Return the input verifier.
     */
    private InputVerifier getInputVerifier()
    {
        return new InputVerifier()
        {
            /*
             * (non-Javadoc)
             * 
             * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
             */
            public boolean verify(JComponent component)
            {
                // Checked first, so an invalid filename is rejected with an error before any
                // duplicate check.
                if (!isValidFilename(nameField.getText()))
                {
                    String message = I18n.getInstance().getI18n(
                            "iss.analysis.view.invalidFilename");
                    String title = I18nCommon.ERROR.getString();
                    JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(nameField),
                            message, title, JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // Check if name already exists.
                List<AnalysisView> analysisViews = controller.getAnalysisCache(false)
                        .getAnalysisViews();
                // The first cached view whose localized name equals the text exactly
                // (case-sensitive) decides the result; later views are not examined.
                for (AnalysisView analysisView : analysisViews)
                {
                    if (analysisView.getI18nName().equals(nameField.getText()))
                    {
                        // System views cannot be saved over, so a name clash with one is refused
                        // outright.
                        if (analysisView.isSystem())
                        {
                            String message = I18n.getInstance().getI18n(
                                    "iss.analysis.view.saveAs.duplicateName");
                            String title = I18nCommon.ERROR.getString();
                            JOptionPane.showMessageDialog(SwingUtilities
                                    .windowForComponent(nameField), message, title,
                                    JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        String message = I18n.getInstance().getI18n(
                                "iss.analysis.view.overwrite");
                        String title = I18nCommon.WARNING.getString();
                        // A non-system view with the same name is accepted only if the user
                        // answers Yes; any other answer returns false.
                        int option = JOptionPane.showConfirmDialog(SwingUtilities
                                .windowForComponent(nameField), message, title,
                                JOptionPane.YES_NO_OPTION);
                        return (option == JOptionPane.YES_OPTION);

                    }
                }

                // Valid filename and no name clash, so the name is accepted without a prompt.
                return true;
            }
        };
    }        
}
