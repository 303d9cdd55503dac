package net.talvomex.cpe.typecomponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;

/**
 * Edits a value that has one of a few states: a check box for a boolean, else a choice. The
 * schema string "&lt;prefix&gt;.&lt;state&gt;" is shown for a state if there is one.
 */
public class MultiStateTypeComponent extends TypeComponent {

    private final String[] states;
    private final boolean checkBox;
    private JCheckBox box;
    private JComboBox choice;
    private boolean updating;

    public MultiStateTypeComponent(TypeInstance relatedInstance, String[] states, boolean checkBox) {
        super(relatedInstance);
        this.states = states;
        this.checkBox = checkBox;
    }

    protected void createPrimaryLabel() {
        if (!checkBox) {
            super.createPrimaryLabel();
        }
    }

    protected void createComponent() {
        getPanel().setLayout(new BorderLayout());
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (!updating) {
                    updateTypeInstance();
                }
            }
        };
        if (checkBox) {
            box = new JCheckBox(relatedInstance.getLabel());
            box.addActionListener(listener);
            getPanel().add(box, BorderLayout.WEST);
        } else {
            choice = new JComboBox(states);
            choice.setRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
                                                              boolean focus) {
                    String text = value != null ? I18n.findSch(relatedInstance.getDeclaration(),
                            relatedInstance.getNameMappingPrefix() + "." + value) : null;
                    return super.getListCellRendererComponent(list, text != null ? text : value, index, selected, focus);
                }
            });
            choice.addActionListener(listener);
            getPanel().add(choice, BorderLayout.WEST);
        }
        setValue(relatedInstance.getValue());
    }

    /**
     * @return the current state: "true" or "false" for a check box, else the chosen value
     */
    public Object getState() {
        if (checkBox) {
            return box != null ? String.valueOf(box.isSelected()) : String.valueOf(isTrue(relatedInstance.getValue()));
        }
        Object selected = choice != null ? choice.getSelectedItem() : relatedInstance.getValue();
        return selected != null ? selected : "";
    }

    private static boolean isTrue(Object value) {
        return "true".equals(value) || "1".equals(value);
    }

    public Object getValue() {
        return getState();
    }

    public void setValue(Object value) {
        updating = true;
        try {
            if (box != null) {
                box.setSelected(isTrue(value));
            } else if (choice != null) {
                choice.setSelectedItem(value);
            }
        } finally {
            updating = false;
        }
    }

    protected void internalSetEnabled(boolean enabled) {
        super.internalSetEnabled(enabled && !relatedInstance.isReadOnly());
    }
}
