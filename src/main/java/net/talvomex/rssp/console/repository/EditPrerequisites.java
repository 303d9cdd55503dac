/*
 * Returns the role's edit prerequisites for an editor and document type; a role that is not a
 * Sensor fails the cast.
 */
package net.talvomex.rssp.console.repository;

import java.util.List;

import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;

public class EditPrerequisites {
    public static List get(String editor, String documentType, Role sensorType) {
        List prereqs = ((Sensor)sensorType).getEditPrerequisites(editor, documentType);
        return prereqs;
    }
}
