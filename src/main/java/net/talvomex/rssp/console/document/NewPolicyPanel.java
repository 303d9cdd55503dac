/*
 * Builds the form of a create-policy dialog: a name field, plus a choice between a blank policy of
 * a chosen document type and a policy imported from a file. The offered types are the session's
 * current document types without agent-only settings, sorted, and a single preselected type
 * becomes the combo default. The verifier from getInputVerifier checks the name, type and
 * uniqueness for the chosen mode and shows error dialogs. getNewPolicy then builds the policy and
 * returns null on parse or read failures instead of reporting them, so callers should verify
 * first. The radio buttons switch which sub-panel is enabled.
 */
package net.talvomex.rssp.console.document;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.SwingUtils;
import net.talvomex.policy.CmlPolicy;
import net.talvomex.policy.PolicyParseException;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.document.generate.EmptyXmlDocumentGenerationStrategy;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.util.FileUtil;
import net.talvomex.util.MaxLengthDocument;

/**
 * Panel for creating a new policy, either blank or imported from a file.
 */
public class NewPolicyPanel extends JPanel {

    private TabContext context;

    private SitePolicySession sitePolicySession;

    private PolicyRepository policyRepository;

    /**
     * Backs the type combo's model directly and is the allowed set checked in verifyImportFile.
     */
    private List<DocumentType> docTypes;
    private JTextField nameInput;
    private JComboBox typeCombo;

    /**
     * Path read once during verification and again during creation.
     */
    private JTextField fileInput;

    private JRadioButton blankButton;

    private JRadioButton importButton;

    private JPanel blankPanel;
    private JPanel importPolicyPanel;
    /**
     * Null unless exactly one document type was preselected.
     */
    private DocumentType initialDocumentType;

    public NewPolicyPanel(final TabContext context, SitePolicySession siteDocSession, final PolicyRepository policyRepository, Collection<DocumentType> selectedDocumentTypes) {
        super(new BorderLayout(5, 5));
        this.context = context;
        this.sitePolicySession = siteDocSession;
        this.policyRepository = policyRepository;
        // Agent-only types are removed so they can neither be created blank nor accepted from an
        // import.
        this.docTypes = removeAgentOnly(siteDocSession.getCurrentDocumentTypes(context));
        // Sorted before the combo is built, because the combo model reads this list directly.
        Collections.sort(docTypes); // sorts by the natural order of DocumentType
        // Must run before createContentPanel, which reads initialDocumentType.
        setInitialDocumentType(selectedDocumentTypes);


        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        add(createNamePanel(), BorderLayout.NORTH);
        add(createContentPanel(), BorderLayout.SOUTH);
    }

    /**
     * Builds a new list, so the later sort leaves the session's list untouched.
     */
    private List<DocumentType> removeAgentOnly(List<DocumentType> currentDocumentTypes) {
        List<DocumentType> types = new ArrayList<DocumentType>(currentDocumentTypes.size());
        for (DocumentType currentDocumentType : currentDocumentTypes) {
            if (!currentDocumentType.isAgentOnlySetting()) types.add(currentDocumentType);
        }
        return types;
    }

    /**
     * No selected type or several of them leave the combo without a preset; exactly one presets
     * it.
     */
    private void setInitialDocumentType(Collection<DocumentType> selectedDocumentTypes) {
        if (selectedDocumentTypes.size() == 1) {
            initialDocumentType = selectedDocumentTypes.iterator().next();
        }
    }

    /**
     * Returns null when neither mode is selected or when the import file cannot be parsed or read;
     * the verifier is expected to have reported those cases.
     */
    public Policy getNewPolicy() throws OperationFailedException {
        if (blankButton.isSelected()) {
            try {
                DocumentType docType = (DocumentType) typeCombo.getSelectedItem();
                // The generation strategy returns a list, and only its first policy is used.
                return new EmptyXmlDocumentGenerationStrategy().generatePolicy(nameInput.getText(), docType, policyRepository).get(0);
            } catch (Exception e) {
                throw new OperationFailedException(e);
            }
        }
        else if (importButton.isSelected()) {
            // The file is parsed again here, separately from the parse done during verification.
            File fileToImport = new File(fileInput.getText());
            try {
                CmlPolicy cmlPolicy = new CmlPolicy(fileToImport);
                sitePolicySession.getResolver(context).getDocumentType(
                        new DocumentTypeMemento(cmlPolicy.getNamespace(), cmlPolicy.getCompatibleSchemaVersion())
                );
                DocumentType docType = sitePolicySession.getResolver(context).getDocumentType(
                        new DocumentTypeMemento(cmlPolicy.getNamespace(), cmlPolicy.getCompatibleSchemaVersion())
                );
                // The whole file content becomes the policy body, named from the name field and
                // typed by the namespace and schema version the file declares.
                return new PolicyImpl(policyRepository, nameInput.getText(), docType, FileUtil.readFile(fileToImport));
            } catch (PolicyParseException handledByInputVerifier) {
                // this info is made available by the input verifier
                return null;
            } catch (IOException handledByInputVerifier) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public InputVerifier getInputVerifier() {
        // A new verifier on each call; its input argument is ignored and the radio state decides
        // what is checked.
        return new InputVerifier() {
            public boolean verify(JComponent input) {
                if (blankButton.isSelected()) {
                    return verifyBlankPolicy();
                }
                if (importButton.isSelected()) {
                    return verifyImportFile();
                }
                // With neither mode selected, verification fails without a message.
                return false;
            }
        };
    }

    /**
     * Checks a non-blank name, then a selected type, then a name unique in the repository for that
     * type; the first failure shows its dialog and stops.
     */
    private boolean verifyBlankPolicy() {
        String policyName = nameInput.getText();
        // Names of only whitespace count as blank, since "   " trims to length 0.
        if (policyName == null || policyName.trim().length() == 0) {
            JOptionPaneMultiLine.showMessageDialog(this,
                I18n.getInstance().getI18n("iss.document.policy.blankName.message"),
                I18n.getInstance().getI18n("iss.document.policy.nameError.title"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (typeCombo.getSelectedItem() == null) {
            JOptionPaneMultiLine.showMessageDialog(this,
                I18n.getInstance().getI18n("iss.document.policy.noType.message"),
                I18n.getInstance().getI18n("iss.document.policy.noType.title"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Uniqueness is per type memento, so the same name may already exist under another type.
        if (!sitePolicySession.isNameUnique(policyRepository,
                policyName,
                ((DocumentType) typeCombo.getSelectedItem()).getTypeMemento())
        ) {
            PolicyUtils.showDuplicatePolicyError(this, (DocumentType) typeCombo.getSelectedItem(), policyName);
            return false;
        }
        return true;
    }

    /**
     * Same name check, then the file's declared type must be one this panel offers; a parse error
     * or a type that is not offered shows the invalid-policy dialog.
     */
    private boolean verifyImportFile() {
        String policyName = nameInput.getText();
        if (policyName == null || policyName.trim().length() == 0) {
            JOptionPaneMultiLine.showMessageDialog(this,
                I18n.getInstance().getI18n("iss.document.policy.blankName.message"),
                I18n.getInstance().getI18n("iss.document.policy.nameError.title"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        File fileToImport = new File(fileInput.getText());
        try {
            CmlPolicy cmlPolicy = new CmlPolicy(fileToImport);
            DocumentType docType = sitePolicySession.getResolver(context).getDocumentType(
                    new DocumentTypeMemento(cmlPolicy.getNamespace(), cmlPolicy.getCompatibleSchemaVersion())
            );
            // A type outside docTypes, such as an agent-only setting, is reported the same way as
            // a parse failure.
            if (!docTypes.contains(docType)) throw new PolicyParseException();
            if (!sitePolicySession.isNameUnique(policyRepository, policyName, docType.getTypeMemento())) {
                PolicyUtils.showDuplicatePolicyError(this, docType, policyName);
                return false;
            }
            return true;
        } catch (FileNotFoundException e) {
            // The absolute path is shown, so the user sees where a relative entry was resolved.
            I18n.getInstance().showMessageDialog(
                    this,
                    JOptionPane.ERROR_MESSAGE,
                    "iss.document.policy.createNew.import.fileNotFound.title",
                    "iss.document.policy.createNew.import.fileNotFound.message",
                    fileToImport.getAbsolutePath());
            return false;
        } catch (PolicyParseException e) {
            I18n.getInstance().showMessageDialog(
                    this,
                    JOptionPane.ERROR_MESSAGE,
                    "iss.document.policy.createNew.import.invalidPolicy.title",
                    "iss.document.policy.createNew.import.invalidPolicy.message",
                    fileToImport.getAbsolutePath());
            return false;
        }
    }

    private Component createNamePanel() {
        JPanel namePanel = new JPanel();
        // Columns are label and field with 5-pixel gutters; rows are the field row, a 5-pixel gap
        // and the help text, which fills the remaining height.
        TableLayout layout = new TableLayout(new double[][]{{5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5},
                                                            {TableLayout.PREFERRED, 5, TableLayout.FILL}});

        namePanel.setLayout(layout);
        nameInput = new JTextField();
        nameInput.setColumns(20);
        nameInput.setDocument(new MaxLengthDocument(100));
        // "1 0" and "3 0" are TableLayout column and row cells, placing label and field between
        // the gutters on the first row.
        namePanel.add(new JLabel(I18n.getInstance().getI18n("iss.document.policyName.label")), "1 0");
        namePanel.add(nameInput, "3 0");
        namePanel.add(new JLabel(I18n.getInstance().getI18n("iss.document.policyName.helpText")), "3 2");

        return namePanel;
    }

    private Component createContentPanel() {
        blankPanel = new JPanel();
        blankPanel.setLayout(new BoxLayout(blankPanel, BoxLayout.X_AXIS));
        blankPanel.add(Box.createHorizontalStrut(15));
        blankPanel.add(new JLabel(I18n.getInstance().getI18n("iss.document.createNew.source.blank.type.label")));

        // The model reads docTypes live instead of copying it; the selection is held in
        // DefaultComboBoxModel's own selected item.
        typeCombo = new JComboBox(new DefaultComboBoxModel() {
            public int getSize() {
                return docTypes.size();
            }

            public Object getElementAt(int index) {
                return docTypes.get(index);
            }
        });
        typeCombo.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The superclass sets the text; the icon is added here and cleared for null, so
                // the reused renderer component keeps no stale icon.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    setIcon(((DocumentType) value).getIcon(context.getCmlRepository()));
                } else {
                    setIcon(null);
                }
                return this;
            }
        });
        if (this.initialDocumentType != null) {
            // A non-editable JComboBox ignores an item that is not among its elements, so a
            // preselected type that is not offered leaves no selection.
            typeCombo.setSelectedItem(initialDocumentType);
        }


        blankPanel.add(Box.createHorizontalStrut(5));
        blankPanel.add(typeCombo);
        blankPanel.add(Box.createHorizontalGlue());

        importPolicyPanel = new JPanel();
        importPolicyPanel.setLayout(new BoxLayout(importPolicyPanel, BoxLayout.X_AXIS));
        importPolicyPanel.add(Box.createHorizontalStrut(15));
        importPolicyPanel.add(new JLabel(I18n.getInstance().getI18n("iss.document.createNew.source.import.file.label")));
        importPolicyPanel.add(Box.createHorizontalStrut(5));
        fileInput = new JTextField(20);
        importPolicyPanel.add(fileInput);
        importPolicyPanel.add(Box.createHorizontalStrut(5));
        importPolicyPanel.add(new JButton(new AbstractAction(I18n.getInstance().getI18n("iss.document.createNew.source.import.file.browse")) {
            public void actionPerformed(ActionEvent e) {
                PolicyFileChooser fileChooser = new PolicyFileChooser(context, null) {
                    /**
                     * Called when the user has selected a file.
                     */
                    protected void performTask() {
                        // Only the path is copied; the file is not read until verification.
                        fileInput.setText(getSelectedFile().getAbsolutePath());
                    }
                };

                fileChooser.showOpenDialog(context.getMainWindow());
            }
        }));

        // The group makes the two modes exclusive, so only one verify branch runs.
        ButtonGroup buttonGroup = new ButtonGroup();
        this.blankButton = new JRadioButton(I18n.getInstance().getI18n("iss.document.createNew.source.blank"));
        this.importButton = new JRadioButton(I18n.getInstance().getI18n("iss.document.createNew.source.import"));
        buttonGroup.add(blankButton);
        buttonGroup.add(importButton);
        ActionListener radioListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enableComponents();
            }
        };
        blankButton.addActionListener(radioListener);
        importButton.addActionListener(radioListener);

        // Four rows: each radio button followed by the sub-panel it controls.
        JPanel contentPanel = new JPanel(new GridLayout(4, 1, 5, 5));
        contentPanel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n("iss.document.createNew.source")));
        contentPanel.add(this.blankButton);
        contentPanel.add(blankPanel);
        contentPanel.add(this.importButton);
        contentPanel.add(importPolicyPanel);
        // Blank is the default mode; enableComponents is called directly because setSelected fires
        // no ActionEvent to the radio listener.
        blankButton.setSelected(true);
        enableComponents();
        return contentPanel;
    }

    /**
     * Enables the sub-panel of the selected mode and disables the other, so only the active mode's
     * inputs accept input.
     */
    private void enableComponents() {
        SwingUtils.enableAll(blankPanel, blankButton.isSelected());
        SwingUtils.enableAll(importPolicyPanel, importButton.isSelected());
    }
}
