package net.talvomex.cpe.model;

import java.util.List;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.schema.SchemaSet;
import net.talvomex.cpe.schema.SchemaStringConstants;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * An element of the edited policy, laid out from its schema declaration. Its name mapping prefix is
 * the dotted path of element names from the root, for example ".policy.Source_IP"; it keys the
 * schema strings of the element.
 */
public abstract class PolicyElement implements SchemaStringConstants {

    protected final Policy policy;
    private final PolicyElement parent;
    private final Element declaration;
    private final String name;
    private final Namespace namespace;
    private final String nameMappingPrefix;

    protected PolicyElement(Policy policy, PolicyElement parent, Element declaration, String name, Namespace namespace) {
        this.policy = policy;
        this.parent = parent;
        this.declaration = declaration;
        this.name = name;
        this.namespace = namespace;
        if (parent instanceof ListPolicyElement) {
            nameMappingPrefix = parent.getNameMappingPrefix();
        } else {
            nameMappingPrefix = (parent != null ? parent.getNameMappingPrefix() : "") + "." + name;
        }
    }

    public String getName() {
        return name;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public Element getDeclaration() {
        return declaration;
    }

    public PolicyElement getParent() {
        return parent;
    }

    public Policy getPolicy() {
        return policy;
    }

    public PluginContext getContext() {
        return policy.getContext();
    }

    public String getNameMappingPrefix() {
        return nameMappingPrefix;
    }

    public String getLabel() {
        return getLabel(declaration, nameMappingPrefix, name);
    }

    /**
     * @return the help text of the element, or null
     */
    public String getHelp() {
        return getHelp(declaration, nameMappingPrefix);
    }

    /**
     * @return the relative location of the help page of the element, or null
     */
    public String getHelpURL() {
        return SchemaSet.getCpeAttribute(declaration, CPE_HELP_URL);
    }

    public boolean isHidden() {
        return "true".equals(SchemaSet.getCpeAttribute(declaration, CPE_HIDDEN));
    }

    /**
     * @return true if the element is in the policy
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * @return true if this element is the given one or contains it
     */
    public boolean contains(PolicyElement element) {
        for (PolicyElement current = element; current != null; current = current.getParent()) {
            if (current == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the child elements shown in the tree
     */
    public abstract List getChildElements();

    /**
     * @return the values of the element itself
     */
    public abstract List getTypeInstances();

    /**
     * Writes the element, if it is in the policy, into the parent.
     *
     * @param mode one of the Policy modes
     */
    abstract void addContentTo(Element parentElement, int mode);

    /**
     * Loads the element's content from the children of the given element.
     */
    abstract void setValuesFrom(Element source);

    /**
     * Records the errors of the element's values and of its children's.
     */
    void validate(ErrorTracker errorTracker) {
        for (java.util.Iterator i = getTypeInstances().iterator(); i.hasNext();) {
            ((TypeInstance) i.next()).validate(errorTracker);
        }
        for (java.util.Iterator i = getChildElements().iterator(); i.hasNext();) {
            PolicyElement child = (PolicyElement) i.next();
            if (child.isEnabled()) {
                child.validate(errorTracker);
            }
        }
    }

    /**
     * Removes the recorded errors of the element and its children.
     */
    void clearErrors(ErrorTracker errorTracker) {
        for (java.util.Iterator i = getTypeInstances().iterator(); i.hasNext();) {
            errorTracker.clearError(i.next());
        }
        for (java.util.Iterator i = getChildElements().iterator(); i.hasNext();) {
            ((PolicyElement) i.next()).clearErrors(errorTracker);
        }
    }

    static String getLabel(Element declaration, String nameMappingPrefix, String name) {
        String label = SchemaSet.getCpeAttribute(declaration, CPE_LABEL);
        if (label == null) {
            label = I18n.findSch(declaration, nameMappingPrefix + ".label");
        }
        if (label == null) {
            label = I18n.findSch(declaration, nameMappingPrefix);
        }
        return label != null ? label : name.replace('_', ' ');
    }

    static String getHelp(Element declaration, String nameMappingPrefix) {
        String help = SchemaSet.getCpeAttribute(declaration, CPE_HELP);
        return help != null ? help : I18n.findSch(declaration, nameMappingPrefix + ".help");
    }

    public String toString() {
        return getLabel();
    }
}
