package net.talvomex.ms.task_services.ejb.memento;

import java.util.Properties;

/**
 * Memento of one subtask of a task-services task: its properties (ordinal, label, total-units,
 * completed-units, assigned-id, assigned-namespace, subject, object) as strings.
 */
public class Subtask extends Properties {

    /**
     * Sets the property; a null value removes it.
     */
    public void set(String key, String value) {
        if (value == null)
            remove(key);
        else
            setProperty(key, value);
    }
}
