/*
 * Imports an analysis view from a file into the view list. The dialog collects and checks a file
 * and a view name. The file is parsed against the context's observance columns, and an existing
 * view with that name is reused or a new one is created with an ACL. The result is saved, added to
 * the list model and selected. A permission failure shows access denied for the target view, and
 * any other exception goes to the context's error display.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewReader;
import net.talvomex.rssp.console.grouping.GroupActionEnabler;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.util.SortedStringListModel;

/**
 * This class is used to import a saved analysis view from a file into the view list.
 */
public class ImportAnalysisViewAction extends AbstractSaveAnalysisViewAction
{
    /**
     * The list that receives the imported view. It also locates the parent window for the dialogs
     * shown here.
     */
    private JList viewList;

    /**
     * Its model must be a SortedStringListModel, because actionPerformed casts it. Enabling is
     * controlled by a GroupActionEnabler.
     */
    public ImportAnalysisViewAction(AnalysisContentController controller, JList viewList)
    {
        super(controller, I18n.getInstance().getI18n(I18nCommon.IMPORT_ELLIPSES.getKey()),
            ImageManager.ICON_IMPORT,
            SwingUtilities.windowForComponent(viewList));

        putValue(Action.SHORT_DESCRIPTION,
            I18n.getInstance().getI18n("net.talvomex.rssp.console.analysis.ImportAnalysisViewAction.description"));
        putValue(Action.LONG_DESCRIPTION,
            I18n.getInstance().getI18n("net.talvomex.rssp.console.analysis.ImportAnalysisViewAction.description"));

        addActionEnabler(new GroupActionEnabler(controller));
        this.viewList = viewList;
    }

    public void actionPerformed(ActionEvent evt)
    {
        //Open up a view file load dialog.
        ImportAnalysisViewDialog dialog = new ImportAnalysisViewDialog(controller, this,
            SwingUtilities.windowForComponent(viewList));
        // On OK the dialog's verifier has already checked that the file exists, the name is
        // non-blank and valid, and the user has agreed to overwrite a same-named non-system view.
        int selection = dialog.show();

        if(selection == StandardDialog.OK_OPTION)
        {
            File selectedFile = dialog.getImportFile();
            String viewName = dialog.getViewName();

            try
            {
                // A read or parse failure is thrown from here and handled by the generic catch
                // below, so nothing is saved.
                PersistenceView persistenceView = getPersistenceViewFromFile(selectedFile);

                //If there was no filter data loaded, then we'll display an ignored message
                //line.
                Filter objectFilter = persistenceView.getFilter("Object Name");
                // Missing "Object Name" filter data does not stop the import. It is replaced with
                // an empty list, and the user is told that the filter was ignored.
                if(objectFilter.getFilterData() == null)
                {
                    objectFilter.setFilterData(new ArrayList<>());
                    Object[] arr = new Object[]{"Object Name", viewName};
                    JOptionPaneMultiLine.showMessageDialog(SwingUtilities.windowForComponent(viewList),
                        I18n.getInstance().getI18n("PersistenceViewTranslationException.filterName", arr),
                        I18n.getInstance().getI18n("PersistenceViewTranslationException.filterNameTitle"),
                        JOptionPane.INFORMATION_MESSAGE);
                }

                //Is this an update?
                AnalysisView anaView = getAnalysisView(viewName);
                // A null result means no view has this name, so a new view and its ACL are
                // created. Otherwise the existing view is overwritten.
                if(anaView == null)
                {
                    //New loaded view.
                    anaView = new AnalysisView();
                    anaView.setNameAndFilename(viewName);

                    //Create the ACL.
                    createAcl(anaView, controller.getContext());
                }

                persistenceView.setDescription(viewName);
                // The returned view is used from here on, because saveView may give back a
                // different instance than the one passed in.
                anaView = saveView(anaView, persistenceView);

                SortedStringListModel model = (SortedStringListModel)viewList.getModel();
                model.addElement(anaView);

                // True scrolls the list so the imported view is visible.
                viewList.setSelectedValue(anaView, true);
            }
            catch(PermissionSecurityException pse)
            {
                // The exception carries the view it was raised for under the "target" argument.
                // That view's name is used in the message.
                AnalysisView view = (AnalysisView)pse.getArgument("target");
                controller.getContext().showAccessDenied(view.getI18nName(), pse.getPermission());
            }
            catch(Exception exc)
            {
                controller.getContext().showError(exc);
            }
        }
    }

    /**
     * The context's observance columns are passed to the reader together with the file.
     */
    private PersistenceView getPersistenceViewFromFile(File selectedFile) throws Exception
    {
        List<ObservanceColumn> observanceColumns = controller.getContext().getObservanceColumns();
        XMLPersistenceViewReader xmlPersistenceViewReader = new XMLPersistenceViewReader();
        return xmlPersistenceViewReader.read(selectedFile, observanceColumns);
    }
}
