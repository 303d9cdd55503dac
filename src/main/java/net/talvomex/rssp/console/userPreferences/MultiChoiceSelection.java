/*
 * Builds a Swing panel for choosing several values: a scrollable check-box list with two hyperlink
 * labels under it, one that selects every entry and one that clears the selection. getView creates
 * the list, its model and the panel only once and caches the panel in view. It assigns the
 * inherited listModel before it builds the link row, so both link actions work on that model. The
 * actions read listModel at click time, not when the link row is built.
 */
package net.talvomex.rssp.console.userPreferences;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.talvomex.gui.CheckBoxListCellEditor;
import net.talvomex.gui.CheckBoxListCellRenderer;
import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.table.filter.FilterComparisonStrategy;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.console.I18n;

/**
 * Provides a UI for multiple choice user preferences, with links to select or deselect all entries.
 */
public class MultiChoiceSelection extends MultiChoiceFilterUI {

    public MultiChoiceSelection(String name, String aDisplayName) {
        super(name, aDisplayName);
    }

    public MultiChoiceSelection(String name, String aDisplayName, FilterComparisonStrategy strategy) {
        super(name, aDisplayName, strategy);
    }

    /**
     * Null until the first getView call, then reused by every later call.
     */
    JPanel view;

    @Override
    public JComponent getView() {
        // Later calls return the cached panel, so the list keeps its model and state.
        if (view == null) {
            listModel = new CheckBoxListDataModel();
            listBox = new JList<>(listModel);
            listBox.setCellRenderer(new CheckBoxListCellRenderer());
            listBox.addMouseListener(new CheckBoxListCellEditor(listBox));
            view = new JPanel(new BorderLayout());
            view.add(new JScrollPane(listBox), BorderLayout.CENTER);
            view.add(getSelectAllPanel(), BorderLayout.SOUTH);
            view.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        return view;
    }

    public JComponent getSelectAllPanel() {
        JPanel panel = new JPanel();
        // Columns: a fill column, a 10-pixel gap, a preferred-width column and a 5-pixel right
        // margin. Rows: a 5-pixel top gap, then a preferred-height row for the links.
        double[][] sizes = {{TableLayout.FILL, 10, TableLayout.PREFERRED, 5},{5,TableLayout.PREFERRED
        }};
        TableLayout layout = new TableLayout(sizes);
        panel.setLayout(layout);

        HyperlinkLabel selectAllLabel = new HyperlinkLabel(
                I18n.getInstance().getI18n("net.talvomex.rssp.console.userPreferences.MultiChoiceSelection.SelectAll"),
                new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Passes the model's original list to setSelected.
                        listModel.setSelected(listModel.getOriginalList());
                    }
                });
        // Column 0, row 1, aligned right and bottom, so the label sits just left of the 10-pixel
        // gap.
        panel.add(selectAllLabel, "0,1,r,b");

        HyperlinkLabel deselectAllLabel = new HyperlinkLabel(
                I18n.getInstance().getI18n("net.talvomex.rssp.console.userPreferences.MultiChoiceSelection.DeselectAll"),
                new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        listModel.clearSelections();
                    }
                });
        // Column 2, row 1, aligned right and vertically centred.
        panel.add(deselectAllLabel, "2,1,r,c");
        return panel;
    }
}
