/*
 * Shows a single-selection table of binary data items of one type, loaded through the tab context,
 * and lets a caller read back the chosen item. The constructor builds and fills the table in init,
 * preselects the given item, then installs an input verifier that keeps focus in the panel unless
 * exactly one row is selected. Service failures while loading are passed to the context's error
 * display instead of being thrown.
 */
package net.talvomex.rssp.console.command;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.repository.BinaryDataTable;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * A chooser component for choosing a binary data item from a list of them.
 *
 */
public class BinaryDataChooserPanel extends JPanel {

    TabContext context;

    BinaryDataTable table;

    public BinaryDataChooserPanel(TabContext context, int binaryDataType, Icon icon,
                                        String label, BinaryData selected) {

        super();

        this.context = context;

        // init must run first: it creates the table that the selection call and the verifier below
        // both use.
        init(context, binaryDataType, icon);

        table.setSelectedBinaryData(selected);

        // Runs after init, so this zero-inset border replaces the 5-pixel empty border that init
        // sets.
        setBorder(BorderFactory.createEmptyBorder());

        setInputVerifier(new InputVerifier() {
            @Override
			public boolean verify(JComponent input) {

                // No selection fails this check, and so would more than one; label names the field
                // in the localized message.
                if (table.getSelectedRowCount() != 1) {

                    String message = I18n.getInstance().getI18n
                            ("RepositoryItemChooserPanel.missingSelection", new Object[]{label});

                    String title = I18nCommon.ERROR.getString();

                    JOptionPaneMultiLine.showMessageDialog(getTopLevelAncestor(), message, title,
                                                           JOptionPane.ERROR_MESSAGE);

                    return false;
                }

                return true;

            }
        });
    }


    /**
     * Subclasses can override init or getSizes; the table is placed in cell 0 0 of the TableLayout
     * built from getSizes.
     */
    protected void init(TabContext context, int binaryDataType, Icon icon) {

        // List Table
        table = new BinaryDataTable(context, binaryDataType, icon);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setPreferredSize(new Dimension(575, 350));


        try {
            table.updateModel();

        } catch (ServiceException e) {
            context.showError(e);
        }


        // Size the table to its contents on the event dispatching thread
        SwingUtilities.invokeLater(new Runnable() {


            public void run() {

                // Queued with invokeLater, so it runs only after the current event has finished,
                // once construction is done.
                table.resizeToBestFit();

            }
        });
        double[][] sizes = getSizes();
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new TableLayout(sizes));
        add(table, "0 0");
    }

    /**
     * One column and one row, both FILL, so the table takes all the space inside the border; an
     * override must keep a cell at 0 0.
     */
    protected double[][] getSizes() {
        return new double[][]
                        {
                                {TableLayout.FILL},
                                {TableLayout.FILL} // MAIN
                        };
    }

    public BinaryData getBinaryData() {
        return table.getSelectedBinaryData();
    }


    /**
     * Reloads the table's rows; a ServiceException is shown through the context and not rethrown
     * to the caller.
     */
    public void updateModel() {

        try {
            table.updateModel();

        } catch (ServiceException e) {
            context.showError(e);
        }

    }

}
