/*
 * Renames the analysis view selected in a list. After a client-side write-permission check, it
 * shows an OK/Cancel dialog with a name field filled with the view's display name, guarded by an
 * InputVerifier that rejects invalid filenames and names used by another cached view. On OK an
 * asynchronous call saves a renamed clone with the source's persistence view, whose description is
 * set to the new name, and then fetches the cache with true. updateUI then replaces the source
 * entry in the list with the saved view and selects it.
 */
package net.talvomex.rssp.console.analysis;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.util.SortedStringListModel;

public class EditAnalysisViewAction extends AppAction {

    private AnalysisContentController controller;
    private JList analysisViewList;

    /**
     * Shared by the dialog, the verifier and the asynchronous call, and recreated on every
     * invocation, so the verifier always reads the field of the open dialog.
     */
    private JTextField nameField;

    public EditAnalysisViewAction(AnalysisContentController controller, JList analysisViewList) {
        super(I18n.getInstance().getI18n("iss.analysis.rename"));
        this.controller = controller;
        this.analysisViewList = analysisViewList;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Columns are a 10-pixel margin, the label at preferred width, a 5-pixel gap, the field
        // filling the rest and a 10-pixel margin; the label goes in cell "1,1" and the field in
        // "3,1".
        double[][] sizes = new double[][] {
                new double[] { 10, TableLayout.PREFERRED, 5, TableLayout.FILL, 10 }, // columns
                new double[] { 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10 } // rows
        };
        TableLayout layout = new TableLayout(sizes);
        JPanel panel = new JPanel(layout);
        final AnalysisView sourceAnalysisView = getSourceAnalysisView();
        
        //fail if no permission
        try {
            // Denial is signalled by the thrown exception, which carries the denied view under
            // "target".
            sourceAnalysisView.isPermissionGrantedClient(PermissionUtil.REPORT_WRITE, 
                    controller.getContext());
        } catch (PermissionSecurityException pse) {
            AnalysisView view = (AnalysisView) pse.getArgument("target");
            controller.getContext().showAccessDenied(view.getI18nName(), pse.getPermission());
            return;
        } catch (Exception e) {
            // Other failures are shown, and the rename dialog still opens.
            controller.getContext().showError(e);
        }

        panel.add(new JLabel(I18n.getInstance().getI18n("iss.analysis.viewName")), "1,1");
        nameField = new JTextField(25);
        nameField.setText(sourceAnalysisView.getI18nName());
        // The prefilled name is selected so typing replaces it.
        nameField.selectAll();
        panel.add(nameField, "3,1");

        StandardDialog dialog = StandardDialog.createOkCancel(SwingUtilities
                .windowForComponent(analysisViewList), panel, getInputVerifier());
        dialog.setTitle(I18n.getInstance().getI18n("iss.analysis.editView"));
        if (dialog.showDialog() == StandardDialog.OK_OPTION) {
            controller.getContext().executeAsynchronous(new AsynchronousCall() {
                @Override
                public Object execute() throws Exception {
                    // The new name is applied to a clone rather than to the source view, which
                    // updateUI later removes from the list.
                    AnalysisView analysisView = (AnalysisView) sourceAnalysisView.clone();
                    analysisView.setNameAndFilename(nameField.getText());
                    // The persistence view is read from the source, and only its description is
                    // given the new name.
                    PersistenceView persistenceView = sourceAnalysisView.getPersistenceView(
                            controller.getContext(), controller.getAnalysisViewDirectory());
                    persistenceView.setDescription(nameField.getText());
                    AnalysisBroker broker = (AnalysisBroker) controller.getContext()
                            .getRemoteObject(AnalysisBroker.class,
                                    (BlockableWindow) SwingUtilities
                                            .windowForComponent(analysisViewList));
                    // The broker's returned view replaces the clone and becomes the result that
                    // updateUI adds to the list.
                    analysisView = broker.saveAnalysisView(analysisView, persistenceView);
                    // Only the call's effect on the controller's cache matters; the returned cache
                    // is not kept.
                    controller.getAnalysisCache(true);
                    return analysisView;
                }

                @Override
                public void onException(Throwable e) {
                    // On failure the list is left unchanged.
                    controller.getContext().showError(e);
                }

                @Override
                public void updateUI(Object result) {
                    // Runs with the value returned by execute: the old entry is removed and the
                    // saved view is added and scrolled into view.
                    SortedStringListModel listModel = (SortedStringListModel) analysisViewList
                            .getModel();
                    listModel.removeElement(sourceAnalysisView);
                    listModel.addElement(result);
                    analysisViewList.setSelectedValue(result, true);
                }
            });
        }
    }

    private AnalysisView getSourceAnalysisView() {
        return (AnalysisView) analysisViewList.getSelectedValue();
    }

    /**
     * Checks run in order: the filename rule first, because setNameAndFilename uses the text as
     * the filename too, then uniqueness among cached views.
     */
    private InputVerifier getInputVerifier() {
        return new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                if (!AbstractSaveAnalysisViewAction.isValidFilename(nameField.getText())) {
                    String message = I18n.getInstance().getI18n("iss.analysis.view.invalidFilename");
                    String title = I18nCommon.ERROR.getString();
                    JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(nameField),
                            message, title, JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                List<AnalysisView> analysisViews = controller.getAnalysisCache(false)
                        .getAnalysisViews();
                AnalysisView sourceAnalysisView = getSourceAnalysisView();
                // Skipping the source view lets an unchanged name pass; renaming to "B" fails only
                // when another cached view's display name is exactly "B".
                for (AnalysisView analysisView : analysisViews) {
                    if ((!analysisView.equals(sourceAnalysisView))
                            && analysisView.getI18nName().equals(nameField.getText())) {
                        String message = I18n.getInstance().getI18n("iss.analysis.view.duplicateName");
                        String title = I18nCommon.ERROR.getString();
                        JOptionPaneMultiLine.showMessageDialog(SwingUtilities
                                .windowForComponent(nameField), message, title,
                                JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                return true;

            }
        };
    }
}
