package net.talvomex.cpe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyBuilder;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.PolicyListener;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.schema.SchemaStringConstants;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.PolicyElementController;
import net.talvomex.cpe.view.PolicyTree;
import net.talvomex.cpe.view.StateHandler;

/**
 * The policy editor: shows the policy of a resource loader as a tree of its elements, laid out from
 * its schemas, with the values of the selected element beside it and the help and errors below.
 * It tracks the errors and unsaved changes of the policy, saves it through the policy data store
 * and tells its listeners when values change. Given a second loader, it shows the first policy
 * read-only with the elements that differ from the second one in bold.
 */
public class CpePanel extends JPanel {

    public final AbstractResourceLoader loader;

    private final Policy policy;
    private final ErrorTracker errorTracker = new ErrorTracker();
    private final PolicyTree tree;
    private final boolean readOnly;
    private final JPanel detailHolder = new JPanel(new BorderLayout());
    private final JTextArea messageArea = new JTextArea(4, 40);
    private final List attributeChangedListeners = new ArrayList();
    private final List stateHandlers = new ArrayList();
    private final Action saveAction;
    private final PolicyListener policyListener;
    private final ChangeListener errorListener;
    private final ChangeListener refreshListener;
    private boolean dirty;
    private boolean checkingDirty;
    private boolean disposed;

    public CpePanel(AbstractResourceLoader loader) throws ResourceLoadingException {
        this(loader, new NullCpePanelProgressTracker());
    }

    public CpePanel(AbstractResourceLoader loader, CpePanelProgressTracker tracker) throws ResourceLoadingException {
        this(loader, null, tracker);
    }

    /**
     * @param compareLoader the loader of the policy this one is compared with, or null to edit
     */
    public CpePanel(AbstractResourceLoader loader, AbstractResourceLoader compareLoader, CpePanelProgressTracker tracker)
            throws ResourceLoadingException {
        super(new BorderLayout());
        this.loader = loader;
        tracker.setProgress(I18n.get("GUI", "Progress.Policy"), 10);
        loader.getPolicyDocument();
        tracker.setProgress(I18n.get("GUI", "Progress.Schemas"), 30);
        policy = new PolicyBuilder(loader.getSchemaSet(), loader.getPluginContext()).build(loader.getPolicyDocument(), errorTracker);
        loader.getPluginContext().setPolicy(policy);
        readOnly = loader.getStartupParameters().isReadOnly() || compareLoader != null;
        tracker.setProgress(I18n.get("GUI", "Progress.View"), 70);
        tree = new PolicyTree(policy.getRoot(), errorTracker, readOnly);
        if (compareLoader != null) {
            Policy other = new PolicyBuilder(compareLoader.getSchemaSet(), compareLoader.getPluginContext())
                    .build(compareLoader.getPolicyDocument(), new ErrorTracker());
            markChanges(policy.getRoot(), other.getRoot());
        }
        saveAction = new AbstractAction(I18n.get("GUI", "Policy.Save")) {
            public void actionPerformed(ActionEvent e) {
                savePolicy();
            }
        };
        saveAction.setEnabled(false);
        layOut();
        policyListener = new PolicyListener() {
            public void valueChanged(TypeInstance instance) {
                setDirty(true);
                onView(new Runnable() {
                    public void run() {
                        tree.repaint();
                    }
                });
            }

            public void structureChanged(final PolicyElement element, boolean edited) {
                if (edited) {
                    setDirty(true);
                }
                onView(new Runnable() {
                    public void run() {
                        tree.rebuild(element);
                        PolicyElementController selected = tree.getSelectedController();
                        if (selected != null) {
                            selected.refresh();
                        }
                        tree.repaint();
                    }
                });
            }
        };
        policy.addPolicyListener(policyListener);
        errorListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                onView(new Runnable() {
                    public void run() {
                        showMessages();
                        tree.repaint();
                        fireStates();
                    }
                });
            }
        };
        errorTracker.addChangeListener(errorListener);
        refreshListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                onView(new Runnable() {
                    public void run() {
                        PolicyElementController selected = tree.getSelectedController();
                        if (selected != null) {
                            selected.discardView();
                            showDetails();
                        }
                    }
                });
            }
        };
        loader.getPluginContext().addRefreshListener(refreshListener);
        tracker.setProgress(100);
        tracker.done();
    }

    private void layOut() {
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                showDetails();
            }
        });
        JSplitPane details = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(detailHolder), new JScrollPane(messageArea));
        details.setResizeWeight(0.8);
        JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), details);
        main.setResizeWeight(0.3);
        main.setDividerLocation(220);
        add(main, BorderLayout.CENTER);
        tree.setSelectionRow(0);
    }

    private void showDetails() {
        detailHolder.removeAll();
        PolicyElementController selected = tree.getSelectedController();
        if (selected != null) {
            detailHolder.add(selected.getDetailPanel(), BorderLayout.CENTER);
        }
        detailHolder.revalidate();
        detailHolder.repaint();
        showMessages();
        fireStates();
    }

    private void showMessages() {
        StringBuffer text = new StringBuffer();
        PolicyElementController selected = tree.getSelectedController();
        if (selected != null) {
            PolicyElement element = selected.getPolicyElement();
            text.append(element.getLabel());
            if (element.getHelp() != null) {
                text.append("\n").append(element.getHelp());
            }
        }
        List errors = errorTracker.getErrors();
        if (!errors.isEmpty()) {
            text.append("\n\n").append(I18n.get("GUI", "Policy.Errors"));
            for (Iterator i = errors.iterator(); i.hasNext();) {
                text.append("\n").append(i.next());
            }
        }
        messageArea.setText(text.toString());
        messageArea.setCaretPosition(0);
    }

    private static void onView(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    private void markChanges(PolicyElement element, PolicyElement other) {
        boolean changed = other == null || !contentOf(element).equals(contentOf(other));
        tree.getController(element).setChanged(changed);
        if (!changed) {
            return;
        }
        List children = element.getChildElements();
        List otherChildren = other != null ? other.getChildElements() : new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            PolicyElement child = (PolicyElement) children.get(i);
            PolicyElement otherChild = null;
            if (element instanceof ListPolicyElement && other instanceof ListPolicyElement) {
                otherChild = ((ListPolicyElement) other).getMatchingCompositePolicyElement(((CompositePolicyElement) child).getElement());
            } else if (i < otherChildren.size()) {
                otherChild = (PolicyElement) otherChildren.get(i);
            }
            markChanges(child, otherChild);
        }
    }

    private static String contentOf(PolicyElement element) {
        if (element instanceof CompositePolicyElement) {
            return element.isEnabled() ? XmlUtil.output(((CompositePolicyElement) element).getElement()) : "";
        }
        StringBuffer content = new StringBuffer();
        for (Iterator i = element.getChildElements().iterator(); i.hasNext();) {
            content.append(contentOf((PolicyElement) i.next()));
        }
        return content.toString();
    }

    public PolicyElement getRootPolicyElement() {
        return policy.getRoot();
    }

    /**
     * @return the edited policy, with its current values
     */
    public Policy getPolicyDomPolicy() {
        return policy;
    }

    public PolicyDataStore getPolicyDataStore() {
        return loader.getPolicyDataStore();
    }

    public PolicyDescriptor getPolicyDescriptor() {
        String namespace = policy.getRoot().getNamespace().getURI();
        String version = null;
        try {
            version = loader.getPolicyDocument().getRootElement().getAttributeValue(SchemaStringConstants.SCHEMA_VERSION);
        } catch (ResourceLoadingException e) {
            // the document was read when the panel was made
        }
        return new PolicyDescriptor(namespace, version, getPolicyDataStore().getPolicyName());
    }

    public PolicyTree getTree() {
        return tree;
    }

    public void setTreeCellRenderer(TreeCellRenderer renderer) {
        tree.setCellRenderer(renderer);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * @return true if the policy, or a policy it uses whose changes count (see
     * SupportDocumentDataStore), has unsaved changes
     */
    public boolean isPolicyDirty() {
        if (dirty) {
            return true;
        }
        if (checkingDirty || !loader.getSupportDocumentDataStore().shouldPropagateExternalDocumentDirtiness()) {
            return false;
        }
        checkingDirty = true;
        try {
            for (Iterator i = loader.getPluginContext().getExternalPanels().iterator(); i.hasNext();) {
                CpePanel external = (CpePanel) i.next();
                if (external != this && external.isPolicyDirty()) {
                    return true;
                }
            }
            return false;
        } finally {
            checkingDirty = false;
        }
    }

    public boolean isPolicyValid() {
        return policy.isValid();
    }

    private void setDirty(boolean newDirty) {
        boolean changed = dirty != newDirty;
        dirty = newDirty;
        if (newDirty) {
            fireAttributeChanged();
        }
        if (changed) {
            onView(new Runnable() {
                public void run() {
                    saveAction.setEnabled(!readOnly && dirty);
                    fireStates();
                }
            });
        }
    }

    /**
     * Saves the policy through the policy data store (asking for a new location first if the store
     * wants one), then the policies it uses. A read-only policy is not saved, nor, with the
     * prohibitSaveInvalid option, a policy with errors.
     *
     * @return true if the policy was saved
     */
    public boolean savePolicy() {
        if (readOnly || (loader.getStartupParameters().isProhibitSaveInvalid() && !isPolicyValid())) {
            return false;
        }
        PolicyDataStore store = getPolicyDataStore();
        if (store.shouldForceSaveAs() && !store.setNewPolicyFromSaveAs()) {
            return false;
        }
        if (!store.savePolicy(policy)) {
            return false;
        }
        setDirty(false);
        loader.getSupportDocumentDataStore().saveExternalPolicies();
        return true;
    }

    /**
     * @return the action that saves the policy; it is enabled while there are unsaved changes
     */
    public Action getSaveAction() {
        return saveAction;
    }

    public void addPolicyAttributeChangedListener(PolicyAttributeChangedListener listener) {
        synchronized (attributeChangedListeners) {
            attributeChangedListeners.add(listener);
        }
    }

    public void removePolicyAttributeChangedListener(PolicyAttributeChangedListener listener) {
        synchronized (attributeChangedListeners) {
            attributeChangedListeners.remove(listener);
        }
    }

    private void fireAttributeChanged() {
        List listeners;
        synchronized (attributeChangedListeners) {
            listeners = new ArrayList(attributeChangedListeners);
        }
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ((PolicyAttributeChangedListener) i.next()).policyAttributeChanged(policy);
        }
    }

    /**
     * Adds a state handler and tells it the current state.
     */
    public void addStateHandler(StateHandler handler) {
        synchronized (stateHandlers) {
            stateHandlers.add(handler);
        }
        handler.setStates(getStates(), getStateElement());
    }

    public void removeStateHandler(StateHandler handler) {
        synchronized (stateHandlers) {
            stateHandlers.remove(handler);
        }
    }

    private Map getStates() {
        Map states = new HashMap();
        List errors = errorTracker.getErrors();
        if (!errors.isEmpty()) {
            states.put("error", errors);
        }
        if (dirty) {
            states.put("dirty", Boolean.TRUE);
        }
        return states;
    }

    private PolicyElement getStateElement() {
        PolicyElementController selected = tree.getSelectedController();
        return selected != null ? selected.getPolicyElement() : policy.getRoot();
    }

    private void fireStates() {
        List handlers;
        synchronized (stateHandlers) {
            handlers = new ArrayList(stateHandlers);
        }
        Map states = getStates();
        PolicyElement element = getStateElement();
        for (Iterator i = handlers.iterator(); i.hasNext();) {
            ((StateHandler) i.next()).setStates(states, element);
        }
    }

    /**
     * @return the help page of the focused value or, failing that, of the selected element or its
     * nearest ancestor that names one; null if there is none
     */
    public URL getCurrentHelpURL() throws MalformedURLException {
        PolicyElementController selected = tree.getSelectedController();
        if (selected == null) {
            return null;
        }
        String relative = null;
        Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        for (Iterator i = selected.guiComponentIterator(); focus != null && relative == null && i.hasNext();) {
            Object component = i.next();
            if (component instanceof TypeComponent && SwingUtilities.isDescendingFrom(focus, ((TypeComponent) component).getPanel())) {
                relative = ((TypeComponent) component).getRelatedInstance().getHelpURL();
            }
        }
        for (PolicyElement element = selected.getPolicyElement(); relative == null && element != null; element = element.getParent()) {
            relative = element.getHelpURL();
        }
        if (relative == null) {
            return null;
        }
        HelpURLGenerator generator = loader.getHelpURLGenerator();
        URL url = generator != null ? generator.getURLForHelp(relative) : null;
        return url != null ? url : new URL(loader.convertRelativeToUrl(relative));
    }

    /**
     * Releases the panel and the policies it opened. The panel cannot be used afterwards.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        policy.removePolicyListener(policyListener);
        errorTracker.removeChangeListener(errorListener);
        loader.getPluginContext().removeRefreshListener(refreshListener);
        synchronized (attributeChangedListeners) {
            attributeChangedListeners.clear();
        }
        synchronized (stateHandlers) {
            stateHandlers.clear();
        }
        loader.getSupportDocumentDataStore().disposeExternalPolicies();
        removeAll();
    }
}
