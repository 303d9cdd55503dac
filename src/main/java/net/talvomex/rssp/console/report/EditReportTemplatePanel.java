/*
 * Edits a report template's name, description and category in one panel, and lets the user create
 * a new category from the category combo. Both constructors build the fields. The second one also
 * fills them from an existing template and remembers it, so its own name is not reported as a
 * duplicate. Callers are expected to call verify first and, only when it returns true, copy the
 * field values back with updateReportTemplate. Choosing the "new category" entry in the combo
 * starts actionPerformed, which saves a category through the report broker and selects it.
 */
package net.talvomex.rssp.console.report;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.talvomex.gui.SortedComboBoxModel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.report.ReportCategory;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.util.MaxLengthDocument;

/**
 * Panel that doubles as the action listener of its own category combo.
 */
public class EditReportTemplatePanel extends JPanel implements ActionListener {

    private JTextField templateName;
    private JTextArea templateDescription;
    private JComboBox categoryCombo;
    private ReportCategoryRenderer categoryRenderer;
    private ReportContentController controller;
    /**
     * Pseudo-entry kept last in the combo; choosing it opens the new-category prompt. It stays
     * null if loading categories failed.
     */
    private NewCategoryElement newCategoryElement;
    /**
     * Template being edited, or null when the panel was built for a new template.
     */
    private ReportTemplate template;

    public EditReportTemplatePanel(ReportContentController controller) {
        this.controller = controller;
        // One fill-width column and eleven rows. Even rows hold the three labels and their inputs;
        // odd rows are 5 or 10 pixel gaps, so "0,2" means column 0, row 2.
        double[][] sizes = {
                {TableLayout.FILL},
                {
                        TableLayout.PREFERRED, //name label
                        5,
                        TableLayout.PREFERRED, //template name
                        10,
                        TableLayout.PREFERRED, //description label
                        5,
                        TableLayout.PREFERRED, //template description
                        10,
                        TableLayout.PREFERRED, //category label
                        5,
                        TableLayout.PREFERRED//category combo
                }
        };
        TableLayout tableLayout = new TableLayout(sizes);
        setLayout(tableLayout);
        // Must exist before buildCategoryModel runs, because the model's comparator calls
        // categoryRenderer.compare while categories are being added.
        categoryRenderer = new ReportCategoryRenderer(controller);
        templateName = new JTextField(40);
        // Caps the name at 255 characters and the description at 1024 as the user types.
        templateName.setDocument(new MaxLengthDocument(255));
        templateDescription = new JTextArea(4, 10);
        // Gives the text area the same font as the name field, since a JTextArea's default font
        // differs from a text field's.
        templateDescription.setFont(templateName.getFont());
        templateDescription.setWrapStyleWord(true);
        templateDescription.setLineWrap(true);
        templateDescription.setDocument(new MaxLengthDocument(1024));
        categoryCombo = new JComboBox(buildCategoryModel());
        categoryCombo.addActionListener(this);
        categoryCombo.setRenderer(categoryRenderer);

        add(new JLabel(I18n.getInstance().getI18n("iss.report.ImportReportDialog.templateName")), "0,0");
        add(templateName, "0,2");
        add(new JLabel(I18n.getInstance().getI18n("iss.report.ImportReportDialog.templateDescription")), "0,4");
        add(new JScrollPane(templateDescription, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "0,6");
        add(new JLabel(I18n.getInstance().getI18n("iss.report.ImportReportDialog.category")), "0,8");
        add(categoryCombo, "0,10");
    }

    public EditReportTemplatePanel(ReportContentController controller, ReportTemplate template) {
        this(controller);
        this.template = template;
        templateName.setText(template.getTemplateName());
        templateDescription.setText(template.getTemplateDesc());
        // Preselects the template's current category in the combo.
        categoryCombo.setSelectedItem(template.getCategory());
    }

    private SortedComboBoxModel buildCategoryModel() {
        // Orders real categories with the renderer's comparison and always sorts the pseudo-entry
        // after them. For example, comparing NewCategoryElement with "Audit" returns 1, and
        // comparing "Audit" with it returns -1.
        Comparator comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 instanceof NewCategoryElement) {
                    return 1;
                } else if (o2 instanceof NewCategoryElement) {
                    return -1;
                } else {
                    return EditReportTemplatePanel.this.categoryRenderer.compare(o1, o2);
                }
            }
        };
        SortedComboBoxModel model = new SortedComboBoxModel(comparator);
        try {
            ReportBroker reportBroker = (ReportBroker) controller.getContext().getRemoteObject(ReportBroker.class);
            List<ReportCategory> reportCategories = reportBroker.getAllReportCategories();
            for (ReportCategory reportCategory : reportCategories) {
                model.addElement(reportCategory);
            }
            newCategoryElement = new NewCategoryElement();
            model.addElement(newCategoryElement);
        } catch (Exception e) {
            controller.getContext().showError(e);
        }
        return model;
    }

    /**
     * Copies the field values into the given template. The name is not trimmed here, even though
     * verify trims it when checking.
     */
    public void updateReportTemplate(ReportTemplate template) {
        template.setTemplateName(templateName.getText());
        template.setTemplateDesc(templateDescription.getText());
        template.setCategory((ReportCategory) categoryCombo.getSelectedItem());
    }

    public void actionPerformed(ActionEvent e) {
        // Reacts only when the pseudo-entry is chosen. The selection is cleared first, so
        // cancelling the prompt leaves no category, and verify later reports it as missing.
        if (categoryCombo.getSelectedItem().equals(newCategoryElement)) {
            categoryCombo.setSelectedItem(null);
            double[][] sizes = {
                    {10, TableLayout.PREFERRED, 10},
                    {10, //spacer
                            TableLayout.PREFERRED, //label
                            5, //spacer
                            TableLayout.PREFERRED, //input
                            5 //spacer
                    }
            };
            final JPanel panel = new JPanel(new TableLayout(sizes));
            panel.add(new JLabel(I18n.getInstance().getI18n("iss.report.ImportReportDialog.reportCategory")), "1,1");
            final JTextField categoryField = new JTextField(25);
            panel.add(categoryField, "1,3");
            // Keeps the OK button from closing the prompt while the category name is empty, and
            // returns focus to the field.
            InputVerifier verifier = new InputVerifier() {
                public boolean verify(JComponent input) {
                    if (categoryField.getText().length() == 0) {
                        JOptionPane.showMessageDialog(panel, I18n.getInstance().getI18n("iss.report.ImportReportDialog.enterReportCateogry"));
                        categoryField.requestFocus();
                        return false;
                    } else {
                        return true;
                    }
                }
            };
            StandardDialog dialog = StandardDialog.createOkCancel(this, panel, verifier);
            dialog.setTitle(I18n.getInstance().getI18n("iss.report.ImportReportDialog.newCategoryTitle"));
            int answer = dialog.showDialog();
            // The new category is saved as a non-system category. The instance returned by the
            // broker is the one added to the model and selected, so the combo holds the saved
            // version.
            if (answer == StandardDialog.OK_OPTION) {
                try {
                    ReportBroker broker = (ReportBroker) controller.getContext().getRemoteObject(ReportBroker.class);
                    ReportCategory category = new ReportCategory();
                    category.setName(categoryField.getText());
                    category.setSystem(false);
                    category = broker.saveReportCategory(category);
                    SortedComboBoxModel model = (SortedComboBoxModel) categoryCombo.getModel();
                    model.addElement(category);
                    categoryCombo.setSelectedItem(category);
                } catch (RemoteSiteException exc) {
                    controller.getContext().showError(exc);
                }

            }
        }
    }

    /**
     * Checks are made in a fixed order: empty name, illegal characters, duplicate name, missing
     * category. The first check that fails shows an error over the main window, moves focus to the
     * offending field and returns false. An all-blank name such as "   " passes the empty check
     * but fails the character check.
     */
    public boolean verify() {
        if (templateName.getText().equals("")) {
            String message = I18n.getInstance().getI18n("iss.report.ImportReportDialog.missingName");
            String title = I18nCommon.ERROR.getString();
            JOptionPane.showMessageDialog(controller.getContext().getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
            templateName.requestFocus();
            return false;
        } else if (!isValidTemplateName()) {
            String message = I18n.getInstance().getI18n("iss.report.ImportReportDialog.illegalCharacters");
            String title = I18nCommon.ERROR.getString();
            JOptionPane.showMessageDialog(controller.getContext().getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
            templateName.requestFocus();
            return false;
        } else if (isDuplicateTemplateName(templateName.getText().trim())) {
            String message = I18n.getInstance().getI18n("iss.report.ImportReportDialog.dupliateName");
            String title = I18nCommon.ERROR.getString();
            JOptionPane.showMessageDialog(controller.getContext().getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
            templateName.requestFocus();
            return false;
        } else if (categoryCombo.getSelectedItem() == null) {
            String message = I18n.getInstance().getI18n("iss.report.ImportReportDialog.missingCategory");
            String title = I18nCommon.ERROR.getString();
            JOptionPane.showMessageDialog(controller.getContext().getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
            categoryCombo.requestFocus();
            return false;
        } else {
            return true;
        }
    }


    /**
     * Compares names without regard to case. Keeping the edited template's own name (for example
     * "Sales" retyped as "sales") is accepted before the cached list is searched. System templates
     * are compared by their localized names, and user templates by their stored names.
     */
    private boolean isDuplicateTemplateName(String name) {
        if (template != null)
            if (template.getTemplateName().equalsIgnoreCase(name)) {
                return false;
            }
        List<ReportTemplate> templates = controller.getCachedTemplates();
        for (ReportTemplate template : templates) {
            if (template.isSystem()) {
                String templateName = controller.getI18n(template, template.getTemplateName());
                if (templateName != null && templateName.equalsIgnoreCase(name)) {
                    return true;
                }
            } else {
                if (template.getTemplateName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * After trimming, the name must be words separated by one or more spaces. A word may not
     * contain a space, a backslash, a slash, a colon, an asterisk, a question mark, a double
     * quote, angle brackets or a pipe. For example, "Weekly  Summary" passes and "Q1/Q2" fails.
     */
    protected boolean isValidTemplateName() {
        String name = templateName.getText().trim();
        return name.matches("^[^ \\\\/:*?\"\"<>|]+([ ]+[^ \\\\/:*?\"\"<>|]+)*$");
    }

    class NewCategoryElement {
        /**
         * Supplies the localized label shown for the pseudo-entry.
         */
        public String toString() {
            return I18n.getInstance().getI18n("iss.report.ImportReportDialog.newCategory");
        }
    }
}
