package net.talvomex.cpe.typecomponent;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Edits a value in a text field (a password field for secrets). A value the type rejects is framed
 * in red and its error shown as the tool tip.
 */
public class TextFieldTypeComponent extends TypeComponent {

    private final ErrorTracker errorTracker;
    private final boolean secret;
    private JTextField field;
    private Border normalBorder;
    private boolean updating;

    public TextFieldTypeComponent(TypeInstance relatedInstance, ErrorTracker errorTracker, boolean secret) {
        super(relatedInstance);
        this.errorTracker = errorTracker;
        this.secret = secret;
    }

    protected void createComponent() {
        field = secret ? new JPasswordField(20) : new JTextField(20);
        normalBorder = field.getBorder();
        field.setEditable(!relatedInstance.isReadOnly());
        setValue(relatedInstance.getValue());
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
                changed();
            }
        });
        getPanel().setLayout(new BorderLayout());
        getPanel().add(field, BorderLayout.CENTER);
        showError();
    }

    private void changed() {
        if (!updating) {
            updateTypeInstance();
            showError();
        }
    }

    private void showError() {
        String error = errorTracker != null ? errorTracker.getError(relatedInstance) : null;
        if (error != null) {
            field.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.RED), normalBorder));
            field.setToolTipText(error);
        } else {
            field.setBorder(normalBorder);
            field.setToolTipText(relatedInstance.getHelp());
        }
    }

    public Object getValue() {
        return field != null ? field.getText() : relatedInstance.getValue();
    }

    public void setValue(Object value) {
        if (field == null) {
            return;
        }
        updating = true;
        try {
            field.setText(value != null ? value.toString() : "");
        } finally {
            updating = false;
        }
    }

    public void refresh() {
        super.refresh();
        if (field != null) {
            showError();
        }
    }
}
