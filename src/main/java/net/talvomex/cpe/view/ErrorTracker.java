package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;

/**
 * The errors of an edited policy, one message per erroneous value (or other source). Listeners are
 * told whenever the set of errors changes.
 */
public class ErrorTracker {

    private final Map errors = new LinkedHashMap();
    private final List listeners = new ArrayList();

    public void setError(Object source, String message) {
        synchronized (errors) {
            if (message.equals(errors.get(source))) {
                return;
            }
            errors.put(source, message);
        }
        fireChanged();
    }

    public void clearError(Object source) {
        synchronized (errors) {
            if (!errors.containsKey(source)) {
                return;
            }
            errors.remove(source);
        }
        fireChanged();
    }

    public boolean hasErrors() {
        synchronized (errors) {
            return !errors.isEmpty();
        }
    }

    public boolean hasError(Object source) {
        synchronized (errors) {
            return errors.containsKey(source);
        }
    }

    /**
     * @return true if a value of the element or of one of its children has an error
     */
    public boolean hasErrors(PolicyElement element) {
        synchronized (errors) {
            for (Iterator i = errors.keySet().iterator(); i.hasNext();) {
                Object source = i.next();
                PolicyElement owner = source instanceof TypeInstance ? ((TypeInstance) source).getOwner()
                        : (source instanceof PolicyElement ? (PolicyElement) source : null);
                if (owner != null && element.contains(owner)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @return the error messages, in the order the errors were found
     */
    public List getErrors() {
        synchronized (errors) {
            return new ArrayList(errors.values());
        }
    }

    public String getError(Object source) {
        synchronized (errors) {
            return (String) errors.get(source);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(ChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void fireChanged() {
        List current;
        synchronized (listeners) {
            current = new ArrayList(listeners);
        }
        ChangeEvent event = new ChangeEvent(this);
        for (Iterator i = current.iterator(); i.hasNext();) {
            ((ChangeListener) i.next()).stateChanged(event);
        }
    }
}
