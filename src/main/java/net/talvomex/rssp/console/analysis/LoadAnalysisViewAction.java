/*
 * Lets the user pick an analysis view to load. All views are taken from the controller's cache and
 * sorted case-insensitively by localised name. They are shown in a multi-column list with a
 * "refresh" checkbox that starts checked. The chosen view and the checkbox state go to
 * controller.loadView, either when the user double-clicks an entry or when OK passes the
 * verifier's check that a view is selected.
 */
package net.talvomex.rssp.console.analysis;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.GroupAndSiteRangeActionEnabler;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * This class is used to load a previously saved analysis view.
 */
public class LoadAnalysisViewAction extends BlockableTabAppAction
{
    private AnalysisContentController controller;

    /**
     * i18nAction is a message key, resolved here into the action's label. Enabling is controlled
     * by a GroupAndSiteRangeActionEnabler.
     */
    public LoadAnalysisViewAction(String i18nAction, AnalysisContentController controller)
    {
        super(I18n.getInstance().getI18n(i18nAction), controller.getContext());
        this.controller = controller;

        addActionEnabler(new GroupAndSiteRangeActionEnabler(controller));
    }

    public void actionPerformed(ActionEvent evt)
    {
        //Get a listing of the available analysis views in the system.
        List<AnalysisView> views = controller.getAnalysisCache(false).getAnalysisViews();
        // Compares lower-cased localised names. For example, "alpha" sorts before "Beta" because
        // "alpha" < "beta", whereas a plain compareTo would put "Beta" first, since 'B' (66) is
        // less than 'a' (97). The identity check returns 0 without comparing names.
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

        // Sorts the list returned by the cache in place.
        Collections.sort(views, comparator);
        final ListDataModel listModel = new ListDataModel(views);
        final JList list = new JList(listModel);

        list.setCellRenderer(new AnalysisViewListCellRenderer());

        //Single selection only.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With VERTICAL_WRAP and 12 visible rows, entries fill a column of 12 top to bottom and
        // then continue in a new column to the right. That is why only a horizontal scrollbar is
        // allowed below.
        list.setLayoutOrientation(JList.VERTICAL_WRAP);
        list.setVisibleRowCount(12);

        // One column. The rows are the list filling the space, a 20-pixel gap and the checkbox at
        // its preferred height.
        double[][] sizes =
            {{TableLayout.FILL},
             { TableLayout.FILL, 20, TableLayout.PREFERRED}};
        TableLayout tableLayout = new TableLayout(sizes);
        JPanel displayPanel = new JPanel(tableLayout);
        displayPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        JScrollPane scrollPane = new JScrollPane(list,
            JScrollPane.VERTICAL_SCROLLBAR_NEVER,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        displayPanel.add(scrollPane, "0,0");

        final JCheckBox refreshCheckBox = new JCheckBox(
            I18n.getInstance().getI18n("iss.analysis.changeView.refresh"), true);
        displayPanel.add(refreshCheckBox, "0,2");

        InputVerifier verifier = new InputVerifier()
            {
                public boolean verify(JComponent component)
                {
                    // With no selection the user sees an error and OK is refused. Returning false
                    // keeps the dialog open.
                    if(list.getSelectedIndex() == -1)
                    {
                        String msg = I18n.getInstance().getI18n("iss.analysis.changeView.error.noSelection");
                        String title = I18nCommon.ERROR.getString();

                        JOptionPaneMultiLine.showMessageDialog(SwingUtilities.windowForComponent(list), msg, title,
                            JOptionPane.ERROR_MESSAGE);
                    }

                    return list.getSelectedIndex() != -1;
                }
            };

        final StandardDialog dialog = StandardDialog.createOkCancel(controller.getContext().getMainWindow(),
            displayPanel, verifier);
        dialog.setTitle(I18n.getInstance().getI18n("net.talvomex.rssp.i18n.I18nCommon.load"));
        
        // A double-click loads the selected view at once and hides the dialog, without going
        // through the OK verifier.
        list.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent evt)
                {
                    if(evt.getClickCount() == 2)
                    {
                        loadView((AnalysisView)list.getSelectedValue(),
                            refreshCheckBox.isSelected());
                        dialog.setVisible(false);
                    }
                }
            });
        int selection = dialog.showDialog();

        // Only OK loads a view here. Cancel does nothing.
        if(selection == StandardDialog.OK_OPTION)
        {
            loadView((AnalysisView)list.getSelectedValue(), refreshCheckBox.isSelected());
        }
    }

    /**
     * Passes the view and the refresh flag straight to the controller.
     */
    private void loadView(AnalysisView view, boolean refresh)
    {
       controller.loadView(view, refresh);
    }
}
