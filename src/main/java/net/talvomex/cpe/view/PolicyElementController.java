package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.SchemaSet;
import net.talvomex.cpe.schema.SchemaStringConstants;
import net.talvomex.cpe.typecomponent.TypeComponent;

/**
 * Shows one policy element: the components of its values, then the elements shown within it
 * (cpe:inline) and, for a list, its items. It is the user object of the element's tree node.
 */
public class PolicyElementController implements SchemaStringConstants {

    private final PolicyElement element;
    private final ErrorTracker errorTracker;
    private final boolean readOnly;
    private final PolicyTree tree;
    private List guiComponents;
    private JPanel detailPanel;
    private JCheckBox includeBox;
    private ListPolicyElementView listView;
    private boolean changed;

    public PolicyElementController(PolicyElement element, ErrorTracker errorTracker, boolean readOnly, PolicyTree tree) {
        this.element = element;
        this.errorTracker = errorTracker;
        this.readOnly = readOnly;
        this.tree = tree;
    }

    public PolicyElement getPolicyElement() {
        return element;
    }

    /**
     * @return true if the element is shown within its parent's details rather than as a tree node
     */
    public boolean isInline() {
        return "true".equals(SchemaSet.getCpeAttribute(element.getDeclaration(), CPE_INLINE))
                && !(element.getParent() instanceof ListPolicyElement);
    }

    /**
     * @return the components of the element's shown values (TypeComponent), then the controllers of
     * the elements shown within it
     */
    public Iterator guiComponentIterator() {
        return getGuiComponents().iterator();
    }

    private synchronized List getGuiComponents() {
        if (guiComponents == null) {
            guiComponents = new ArrayList();
            for (Iterator i = element.getTypeInstances().iterator(); i.hasNext();) {
                TypeInstance instance = (TypeInstance) i.next();
                if (!instance.isHidden()) {
                    TypeComponent component = instance.getType().createTypeComponent(instance, errorTracker);
                    component.setEnabled(!readOnly && element.isEnabled());
                    guiComponents.add(component);
                }
            }
            for (Iterator i = element.getChildElements().iterator(); i.hasNext();) {
                PolicyElement child = (PolicyElement) i.next();
                PolicyElementController controller = new PolicyElementController(child, errorTracker, readOnly, tree);
                if (!child.isHidden() && controller.isInline()) {
                    guiComponents.add(controller);
                }
            }
        }
        return guiComponents;
    }

    /**
     * @return true if the element is in the policy
     */
    public boolean isEnabled() {
        return element.isEnabled();
    }

    /**
     * @return true if a compared policy has this element differently (see CpePanel)
     */
    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * @return the panel that shows the element's values
     */
    public synchronized JComponent getDetailPanel() {
        if (detailPanel == null) {
            detailPanel = new JPanel(new GridBagLayout());
            detailPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            int row = 0;
            boolean stretched = false;
            if (element instanceof CompositePolicyElement && ((CompositePolicyElement) element).isOptional()) {
                includeBox = new JCheckBox(I18n.get("GUI", "Element.Include", new Object[]{element.getLabel()}));
                includeBox.setSelected(element.isEnabled());
                includeBox.setEnabled(!readOnly);
                includeBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ((CompositePolicyElement) element).setEnabled(includeBox.isSelected());
                        updateEnabled();
                    }
                });
                detailPanel.add(includeBox, constraints(0, row++, 2, GridBagConstraints.NONE, 0));
            }
            for (Iterator i = getGuiComponents().iterator(); i.hasNext();) {
                Object component = i.next();
                if (component instanceof TypeComponent) {
                    TypeComponent typeComponent = (TypeComponent) component;
                    JComponent view = typeComponent.getComponent();
                    JLabel label = typeComponent.getPrimaryLabel();
                    boolean both = typeComponent.getFill() == GridBagConstraints.BOTH;
                    stretched |= both;
                    if (label != null) {
                        detailPanel.add(label, constraints(0, row, 1, GridBagConstraints.NONE, 0));
                        detailPanel.add(view, constraints(1, row++, 1, typeComponent.getFill(), both ? 1 : 0));
                    } else {
                        detailPanel.add(view, constraints(0, row++, 2, typeComponent.getFill(), both ? 1 : 0));
                    }
                } else {
                    PolicyElementController inline = (PolicyElementController) component;
                    JComponent view = inline.getDetailPanel();
                    view.setBorder(BorderFactory.createTitledBorder(inline.element.getLabel()));
                    detailPanel.add(view, constraints(0, row++, 2, GridBagConstraints.HORIZONTAL, 0));
                }
            }
            if (element instanceof ListPolicyElement) {
                listView = new ListPolicyElementView((ListPolicyElement) element, readOnly, tree);
                detailPanel.add(listView, constraints(0, row++, 2, GridBagConstraints.BOTH, 1));
                stretched = true;
            }
            if (!stretched) {
                detailPanel.add(Box.createGlue(), constraints(0, row, 2, GridBagConstraints.BOTH, 1));
            }
            JPanel outer = new JPanel(new BorderLayout());
            outer.add(detailPanel, BorderLayout.CENTER);
            detailPanel = outer;
        }
        return detailPanel;
    }

    private static GridBagConstraints constraints(int x, int y, int width, int fill, double weighty) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = width;
        constraints.fill = fill;
        constraints.weightx = x == 0 && width == 1 ? 0 : 1;
        constraints.weighty = weighty;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(3, 3, 3, 3);
        return constraints;
    }

    private void updateEnabled() {
        for (Iterator i = getGuiComponents().iterator(); i.hasNext();) {
            Object component = i.next();
            if (component instanceof TypeComponent) {
                ((TypeComponent) component).setEnabled(!readOnly && element.isEnabled());
            }
        }
    }

    /**
     * Drops the built components, so they are made again (with fresh choices) when next shown.
     */
    public synchronized void discardView() {
        guiComponents = null;
        detailPanel = null;
        includeBox = null;
        listView = null;
    }

    /**
     * Shows the element's current values again, after the policy changed them.
     */
    public void refresh() {
        if (includeBox != null) {
            includeBox.setSelected(element.isEnabled());
        }
        updateEnabled();
        for (Iterator i = getGuiComponents().iterator(); i.hasNext();) {
            Object component = i.next();
            if (component instanceof TypeComponent) {
                ((TypeComponent) component).refresh();
            } else {
                ((PolicyElementController) component).refresh();
            }
        }
        if (listView != null) {
            listView.refresh();
        }
    }

    /**
     * @return the text of the element's tree node: its label, and for a list item its key value
     */
    public String toString() {
        return describe(element);
    }

    static String describe(PolicyElement element) {
        if (element.getParent() instanceof ListPolicyElement && element instanceof CompositePolicyElement) {
            CompositePolicyElement item = (CompositePolicyElement) element;
            String key = ((ListPolicyElement) element.getParent()).getKeyAttribute();
            TypeInstance[] candidates = {item.getAttribute("name"), key != null ? item.getAttribute(key) : item.getText()};
            for (int i = 0; i < candidates.length; i++) {
                if (candidates[i] != null && String.valueOf(candidates[i].getValue()).length() > 0) {
                    return String.valueOf(candidates[i].getValue());
                }
            }
        }
        return element.getLabel();
    }
}
