package net.talvomex.cpe.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.XmlUtil;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The edited policy document. Its XML is made from the current values whenever it is asked for, so
 * it holds only what the schema declares. The censored and printing forms share the content; they
 * leave secret values empty, and the printing form is indented and labels each element.
 */
public class Policy {

    static final int XML = 0;
    static final int CENSORED = 1;
    static final int PRINTING = 2;

    private final Content content;
    private final int mode;

    public Policy(PluginContext context, ErrorTracker errorTracker) {
        this(new Content(context, errorTracker), XML);
    }

    private Policy(Content content, int mode) {
        this.content = content;
        this.mode = mode;
    }

    void setRoot(CompositePolicyElement root) {
        content.root = root;
    }

    public CompositePolicyElement getRoot() {
        return content.root;
    }

    public PluginContext getContext() {
        return content.context;
    }

    public ErrorTracker getErrorTracker() {
        return content.errorTracker;
    }

    /**
     * @return true if no value of the policy has an error
     */
    public boolean isValid() {
        return !content.errorTracker.hasErrors();
    }

    public Element toElement() {
        return content.root.toElement(mode);
    }

    public Document getDocument() {
        return new Document(toElement());
    }

    /**
     * @return the policy as XML, without a declaration
     */
    public String getXml() {
        if (mode == PRINTING) {
            return getPrintingXml();
        }
        return XmlUtil.output(toElement());
    }

    /**
     * @return the censored policy, indented, each element carrying its label in cpe:label
     */
    public String getPrintingXml() {
        return new XMLOutputter(Format.getPrettyFormat()).outputString(content.root.toElement(PRINTING));
    }

    public Policy getCensoredPolicy() {
        return new Policy(content, CENSORED);
    }

    public Policy getPrintingPolicy() {
        return new Policy(content, PRINTING);
    }

    public void addPolicyListener(PolicyListener listener) {
        synchronized (content.listeners) {
            content.listeners.add(listener);
        }
    }

    public void removePolicyListener(PolicyListener listener) {
        synchronized (content.listeners) {
            content.listeners.remove(listener);
        }
    }

    private List getListeners() {
        synchronized (content.listeners) {
            return new ArrayList(content.listeners);
        }
    }

    void fireValueChanged(TypeInstance instance) {
        for (Iterator i = getListeners().iterator(); i.hasNext();) {
            ((PolicyListener) i.next()).valueChanged(instance);
        }
    }

    void fireStructureChanged(PolicyElement element, boolean edited) {
        for (Iterator i = getListeners().iterator(); i.hasNext();) {
            ((PolicyListener) i.next()).structureChanged(element, edited);
        }
    }

    public boolean equals(Object o) {
        return o instanceof Policy && ((Policy) o).content == content && ((Policy) o).mode == mode;
    }

    public int hashCode() {
        return content.hashCode() + mode;
    }

    private static class Content {
        private final PluginContext context;
        private final ErrorTracker errorTracker;
        private final List listeners = new ArrayList();
        private CompositePolicyElement root;

        Content(PluginContext context, ErrorTracker errorTracker) {
            this.context = context;
            this.errorTracker = errorTracker;
        }
    }
}
