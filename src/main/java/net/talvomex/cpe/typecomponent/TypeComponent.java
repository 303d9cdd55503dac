package net.talvomex.cpe.typecomponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;

/**
 * The component that edits one value of the policy. Its panel is filled by
 * {@link #createComponent()} the first time the component is shown; the primary label, made by
 * {@link #createPrimaryLabel()}, is shown beside it.
 */
public abstract class TypeComponent {

    protected TypeInstance relatedInstance;
    private final JPanel panel = new JPanel();
    private JLabel primaryLabel;
    private boolean initialized;
    private boolean enabled = true;

    public TypeComponent(TypeInstance relatedInstance) {
        this.relatedInstance = relatedInstance;
    }

    public TypeInstance getRelatedInstance() {
        return relatedInstance;
    }

    /**
     * @return the panel the component is built in
     */
    public JPanel getPanel() {
        return panel;
    }

    /**
     * @return the built component
     */
    public JComponent getComponent() {
        initialize();
        return panel;
    }

    /**
     * @return the label shown beside the component, or null if it has none
     */
    public JLabel getPrimaryLabel() {
        initialize();
        return primaryLabel;
    }

    protected void setPrimaryLabel(JLabel label) {
        primaryLabel = label;
    }

    public boolean isInitialized() {
        return initialized;
    }

    private void initialize() {
        if (!initialized) {
            initialized = true;
            createPrimaryLabel();
            createComponent();
            setToolTip(panel);
            if (primaryLabel != null) {
                setToolTip(primaryLabel);
            }
            internalSetEnabled(enabled);
        }
    }

    protected void createPrimaryLabel() {
        primaryLabel = new JLabel(relatedInstance.getLabel() + ":");
    }

    /**
     * Fills the panel.
     */
    protected abstract void createComponent();

    protected void setToolTip(JComponent component) {
        String help = relatedInstance.getHelp();
        if (help != null) {
            component.setToolTipText(help);
        }
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    /**
     * Stores the component's value in the policy. An invalid value is not stored; the policy
     * records it as an error.
     */
    protected void updateTypeInstance() {
        try {
            relatedInstance.setValue(getValue());
        } catch (ValidationException e) {
            // recorded by the type instance
        }
    }

    /**
     * Shows the value the policy holds again.
     */
    public void refresh() {
        if (initialized) {
            setValue(relatedInstance.getValue());
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (initialized) {
            internalSetEnabled(enabled);
        }
    }

    protected void internalSetEnabled(boolean enabled) {
        setEnabled(panel, enabled);
        if (primaryLabel != null) {
            primaryLabel.setEnabled(enabled);
        }
    }

    private static void setEnabled(Component component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof Container) {
            Component[] children = ((Container) component).getComponents();
            for (int i = 0; i < children.length; i++) {
                setEnabled(children[i], enabled);
            }
        }
    }

    /**
     * @return how the component fills its cell (a GridBagConstraints fill)
     */
    public int getFill() {
        return GridBagConstraints.HORIZONTAL;
    }
}
