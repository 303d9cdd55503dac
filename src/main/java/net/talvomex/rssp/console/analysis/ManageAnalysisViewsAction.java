package net.talvomex.rssp.console.analysis;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.GroupAndSiteRangeActionEnabler;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.util.SortedStringListModel;

/**
 * This action is used to display the manage analysis views dialog, where the user can edit, copy,
 * delete, set permissions on, or import analysis views.
 */
public class ManageAnalysisViewsAction extends BlockableTabAppAction implements ListSelectionListener
{
    private AnalysisContentController controller;
    private JList list;
    private Action editAction;
    private Action copyAction;
    private Action deleteAction;
    private Action permissionAction;
    private Action importAction;

    public ManageAnalysisViewsAction(String i18nAction, AnalysisContentController controller)
    {
        super(I18n.getInstance().getI18n(i18nAction), controller.getContext());

        this.controller = controller;

        addActionEnabler(new GroupAndSiteRangeActionEnabler(controller));
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        SortedStringListModel model = getListModel();
        list = new JList(model);
        list.setCellRenderer(new AnalysisViewListCellRenderer());
        // The same listener is added again just below, so valueChanged runs twice for each
        // selection change.
        list.addListSelectionListener(this);
        
        //We'll add a listener for the list selection so we can properly enable/disable
        //actions depending on the views the user might work with,
        list.addListSelectionListener(this);

        double[][] sizes = {{ 10, TableLayout.FILL, 10, TableLayout.PREFERRED, 10 },
                            { 10, TableLayout.FILL, 10 } };
        TableLayout layout = new TableLayout(sizes);
        JPanel layoutPanel = new JPanel(layout);
        
        layoutPanel.add (new JScrollPane(list), "1,1");
        
        sizes = new double[][] {{ TableLayout.PREFERRED},
                                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 
                                  TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                                  TableLayout.PREFERRED}};
        layout = new TableLayout(sizes);
        JPanel buttonPanel = new JPanel(layout);
        
        // The actions share this list so they act on its current selection. importAction is never
        // toggled in valueChanged and stays governed by its own enabler.
        editAction = new EditAnalysisViewAction(controller, list);
        buttonPanel.add(new JButton(editAction), "0,0");
        
        copyAction = new CopyAnalysisViewAction(controller, list);
        buttonPanel.add(new JButton(copyAction), "0,2");
        
        deleteAction = new DeleteAnalysisViewAction(controller, list);
        buttonPanel.add(new JButton(deleteAction), "0,4");
        
        permissionAction = new EditPermissionOnAnalysisViewAction(controller, list);
        buttonPanel.add(new JButton(permissionAction), "0,6");

        importAction = new ImportAnalysisViewAction(controller, list);
        buttonPanel.add(new JButton(importAction), "0,8");

        layoutPanel.add(buttonPanel, "3,1");
        
        //Add the help action to the dialog.
        Action helpAction = context.getHelpAction(getClass(),
                "ManageAnalysisViewsAction.helpTopic");
        
        StandardDialog dialog = StandardDialog.createCloseHelp(
            controller.getContext().getMainWindow(), layoutPanel, null, helpAction);
        dialog.setTitle(I18n.getInstance().getI18n("iss.analysis.manageViews"));
        dialog.showDialog();
    }

    private SortedStringListModel getListModel()
    {
        //Get a listing of the available analysis views in the system.
        List<AnalysisView> views = controller.getAnalysisCache(false).getAnalysisViews();
        Comparator<AnalysisView> comparator = new Comparator<AnalysisView>()
            {
                public int compare(AnalysisView view1, AnalysisView view2)
                {
                    if(view1 == view2)
                    {
                        return 0;
                    }
                    else
                    {
                        return view1.getI18nName().toLowerCase().compareTo(view2.getI18nName().toLowerCase());
                    }
                }
            };
        
        // Sorting happens before the model is filled, so the list starts in case-insensitive name
        // order. SortedStringListModel may impose its own order as well.
        Collections.sort(views, comparator);
        
        SortedStringListModel model = new SortedStringListModel();
        for(AnalysisView view : views)
        {
            model.addElement(view);
        }
        
        return model;
    }
    
    public void valueChanged(ListSelectionEvent event)
    {
        // Each action is enabled only when exactly one view is selected. On top of that, edit and
        // delete are also disabled for system views, while copy and permission stay available.
        List<AnalysisView> selectedViews = getSelectedViews();
        
        //None of the actions should be allowed to proceed unless only a single view is selected.
        editAction.setEnabled(selectedViews.size() == 1);
        copyAction.setEnabled(selectedViews.size() == 1);
        deleteAction.setEnabled(selectedViews.size() == 1);
        permissionAction.setEnabled(selectedViews.size() == 1);
        
        //Additionally, if any of the views is a system view, then some of the actions will be disabled.
        for(AnalysisView view : selectedViews)
        {
            if(view.isSystem())
            {
                deleteAction.setEnabled(false);
                editAction.setEnabled(false);
            }
        }
    }
    
    /**
     * Retrieves a list of selected views. An empty list is returned if no view is selected.
     */
    private List<AnalysisView> getSelectedViews()
    {
        List<AnalysisView> views = new ArrayList<AnalysisView>();
        
        // The result of getSelectedValues is cast to Object[]. An empty selection gives an empty
        // list.
        Object[] selections = list.getSelectedValues();
        for(Object selectedValue : selections)
        {
            views.add((AnalysisView)selectedValue);
        }
        
        return views;
    }
    
    /**
     * Updates the list with any additions or deletions to the analysis views.
     */
    protected void updateList()
    {
        // This builds a new model from the cache, so the list shows additions and deletions made
        // by the actions.
        list.setModel(getListModel());
    }
}
