/*
 * Lets the user build a list of files with a multi-select file chooser and read it back as File
 * objects. The vector listData holds the list: the add, remove and remove-all buttons each edit
 * it, push it into the JList with setListData, and fire PARAMETERS_PROPERTY with null values so
 * listeners re-read getFiles. Entries are absolute path strings, and a path already listed is not
 * added again. An input verifier, installed at the end of construction, keeps focus in the panel
 * while the list is empty.
 */
package net.talvomex.rssp.console.command;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * A panel that allows the selection of multiple files.
 *
 */
public class ChooseMultipleFilesPanel extends JPanel implements ListDataListener {

    /**
     * Fired after each change to the list; old and new values are both null, so listeners must
     * query getFiles for the contents.
     */
    public static final String PARAMETERS_PROPERTY = "ChooseMultipleFilesPanel.Parameters";

    protected JList m_listField;

    /**
     * Holds absolute path strings in display order; handleRemove's index arithmetic relies on the
     * JList showing exactly this vector.
     */
    protected Vector listData = new Vector();

    public ChooseMultipleFilesPanel(String borderText, String labelText) {

        super();

        setLayout(new GridBagLayout());

        Border titled = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), borderText);
        setBorder(titled);


        // LABEL
        JLabel label = new JLabel(labelText);
        // The label in column 1, the list in column 2 and the button panel in column 3 all share
        // row 1.
        add(label, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE, new Insets(5, 5, 5, 2), 0, 0));

        // FIELD
        m_listField = new JList();
        // Eight visible rows set the preferred height of the scroll pane; the minimum size keeps
        // it at least 350 by 150 when space is short.
        m_listField.setVisibleRowCount(8);
        JScrollPane scrollList = new JScrollPane(m_listField);
        scrollList.setMinimumSize(new Dimension(350, 150));

        add(scrollList, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));


        // PANEL FOR BUTTONS.
        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout(new GridBagLayout());

        // ADD BUTTON ACTION
        Action chooseAddAction = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                handleAdd();
            }
        };

        chooseAddAction.putValue(Action.NAME, I18nCommon.ADD_ELLIPSES.getString());

        // Only the first character of each localized mnemonic string is used, so that string must
        // not be empty or charAt throws.
        char mnemonic = I18n.getInstance().getI18n("ChooseMultipleFilesPanel.Add.MNEMONIC_KEY").charAt(0);

        chooseAddAction.putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));

        chooseAddAction.putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("ChooseMultipleFilesPanel.Add.ToolTip"));

        // BUTTON
        JButton chooseAddButton = new JButton(chooseAddAction);
        // Buttons stack in rows 1 to 3 of their own grid; a gridwidth of 0 is
        // GridBagConstraints.REMAINDER, which ends each row.
        buttonPanel.add(chooseAddButton, new GridBagConstraints(1, 1, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));


        // REMOVE BUTTON ACTION
        Action chooseRemoveAction = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                handleRemove();
            }
        };

        chooseRemoveAction.putValue(Action.NAME, I18nCommon.REMOVE.getString());

        mnemonic = I18n.getInstance().getI18n("ChooseMultipleFilesPanel.Remove.MNEMONIC_KEY").charAt(0);

        chooseRemoveAction.putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));

        chooseRemoveAction.putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("ChooseMultipleFilesPanel.Remove.ToolTip"));


        // BUTTON
        JButton chooseRemoveButton = new JButton(chooseRemoveAction);
        buttonPanel.add(chooseRemoveButton, new GridBagConstraints(1, 2, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                                   GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // CLEAR BUTTON ACTION
        Action chooseClearAction = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                handleClear();
            }
        };

        chooseClearAction.putValue(Action.NAME, I18n.getInstance().getI18n("ChooseMultipleFilesPanel.RemoveAll"));

        mnemonic = I18n.getInstance().getI18n("ChooseMultipleFilesPanel.RemoveAll.MNEMONIC_KEY").charAt(0);

        chooseClearAction.putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));

        chooseClearAction.putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("ChooseMultipleFilesPanel.RemoveAll.ToolTip"));

        // BUTTON
        JButton chooseClearButton = new JButton(chooseClearAction);
        buttonPanel.add(chooseClearButton, new GridBagConstraints(1, 3, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                                  GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        add(buttonPanel, new GridBagConstraints(3, 1, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));


        addInputVerifier();
    }

    private void addInputVerifier() {

        setInputVerifier(new InputVerifier() {
            @Override
			public boolean verify(JComponent input) {

                // One entry is enough to pass; returning false after the dialog keeps focus in the
                // panel.
                if (listData.size() > 0) {
                    return true;
                }

                String message = I18n.getInstance().getI18n("ChooseMultipleFilesPanel.error.noFilesSelected");

                String title = I18nCommon.ERROR.getString();
                JOptionPaneMultiLine.showMessageDialog(ChooseMultipleFilesPanel.this,
                                                       message,
                                                       title,
                                                       JOptionPane.ERROR_MESSAGE);

                return false;
            }
        });
    }

    /**
     * Returns the nearest enclosing JDialog, or null if there is none; showOpenDialog accepts a
     * null parent.
     */
    protected JDialog getParentDialog() {
        Container container = getParent();

        while (container != null && !(container instanceof JDialog)) {
            container = container.getParent();
        }

        return (JDialog) container;
    }

    protected void listChanged(ListDataEvent e) {

        m_listField.getModel().getSize();
        firePropertyChange(PARAMETERS_PROPERTY, null, null);
    }

    public void contentsChanged(ListDataEvent e) {
        listChanged(e);
    }


    public void intervalRemoved(ListDataEvent e) {
        listChanged(e);
    }

    public void intervalAdded(ListDataEvent e) {
        listChanged(e);
    }

    protected void handleAdd() {


        JFileChooser dlg = new JFileChooser();

        dlg.setMultiSelectionEnabled(true);

        // The chooser is modal; the result is used only when the user approved and picked at least
        // one file.
        int returnCode = dlg.showOpenDialog(getParentDialog());


        if (returnCode == JFileChooser.APPROVE_OPTION
                && dlg.getSelectedFiles() != null
                && dlg.getSelectedFiles().length > 0) {

            File[] files = dlg.getSelectedFiles();

            int iLen = files.length;
            String sFile = "";

            for (int iIndex = 0; iIndex < iLen; iIndex++) {
                // Absolute paths make the duplicate check compare whole paths: picking /a/x and
                // /a/y when /a/x is already listed appends only /a/y.
                sFile = files[iIndex].getAbsolutePath();


                if (!listData.contains(sFile)) {
                    listData.addElement(sFile);
                }
            }

            // setListData installs a new model built from the vector, which also clears the
            // JList's current selection.
            m_listField.setListData(listData);
            firePropertyChange(PARAMETERS_PROPERTY, null, null);

        }
    }

    /**
     * Removes every selected row, then selects the last remaining row and fires the change notice.
     */
    protected void handleRemove() {

        int[] selections = m_listField.getSelectedIndices();

        int iLen = selections.length;
        int iIndex = 0;
        int iRemoved = 0;
        int iMax = 0;

        // Indices are ascending, so each removal shifts the later ones down by one
        for (iIndex = 0; iIndex < iLen; iIndex++) {
            // Example: selections {1, 3} on [a, b, c, d] remove index 1 (b), then index 3 - 1 = 2
            // (d), leaving [a, c].
            listData.removeElementAt(selections[iIndex] - iRemoved);
            iRemoved++;
        }


        m_listField.setListData(listData);

        // With rows left, the last one is selected at size minus one, e.g. index 1 for [a, c];
        // with nothing selected the loop above removes nothing.
        if (!listData.isEmpty()) {
            iMax = listData.size();
            m_listField.setSelectedIndex(--iMax);
        }

        firePropertyChange(PARAMETERS_PROPERTY, null, null);
    }

    /**
     * Empties the vector in place and refreshes the list; the verifier then rejects focus changes
     * until files are added again.
     */
    protected void handleClear() {

        listData.clear();

        m_listField.setListData(listData);

        firePropertyChange(PARAMETERS_PROPERTY, null, null);
    }

    /**
     * Builds a new File array from the stored path strings in list order; an empty list gives an
     * empty array, not null.
     */
    public File[] getFiles() {

        int iLen = listData.size();
        File[] aFiles = new File[iLen];
        String sFileName = "";

        for (int iIndex = 0; iIndex < iLen; iIndex++) {
            sFileName = (String) listData.elementAt(iIndex);
            aFiles[iIndex] = new File(sFileName);

        }

        return aFiles;
    }
}
