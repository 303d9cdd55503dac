package net.talvomex.rssp.entity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import net.talvomex.policy.CmlPolicy;
import net.talvomex.policy.PolicyParseException;
import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

/**
 * 
 * CommonPolicyParser 
 * This class parses the policy data and returns
 * a Policy object to the caller.
 *
 */
public class CommonPolicyParser {
    /**
     * parse
     * The method parses the input ByteArray object and 
     * returns a Policy object.
     * 
     * @param itemContents
     * @param roles
     * @return RepositoryItem
     */
    public static RepositoryItem parse(ByteArray itemContents, Collection roles) throws InvalidRepositoryItemException {
        byte[] contents = itemContents.getContents();
        InputStream stream = new ByteArrayInputStream(contents);
        CmlPolicy parser = null;
    	Role role = null;
    	RepositoryItem newItem = null;
        // parse the contents
        
        try {
            parser = new CmlPolicy(stream);
        } catch (PolicyParseException ppe) {
            // A malformed document is wrapped so callers only ever see
            // InvalidRepositoryItemException.
            throw new InvalidRepositoryItemException(null, ppe);
        }

        // determine the role from the namespace
        try {
	        // Only namespaces ending in "/policy" are accepted, before any role matching is tried.
	        if (!parser.getNamespace().endsWith("/policy")) throw new InvalidRepositoryItemException();
            role = getRoleForNamespace(roles, parser.getNamespace());
            // Namespaces that match no known role are rejected rather than returning a null item.
            if (role == null) throw new InvalidRepositoryItemException();
            newItem = new Policy();
	        // The editor name is fixed, so every parsed item is tied to the common policy editor.
	        newItem.setParsedValues(role, parser.getSchemaVersion(), "CommonPolicyEditor", parser.isValid());
        } catch (UnsupportedRoleException e) {
            throw new InvalidRepositoryItemException();
        }
        return newItem;
    }

    /**
     * The first role whose namespace is a prefix of the document namespace wins, so the iteration
     * order of roles matters. Every element must be a Sensor, or the cast throws.
     */
    private static Sensor getRoleForNamespace(Collection roles, String namespace) {
        for (Iterator i = roles.iterator(); i.hasNext(); ) {
            Sensor sensor = (Sensor)i.next();
            // Roles with no namespace are skipped, so they never match.
            if (sensor.getNamespace() != null && namespace.startsWith(sensor.getNamespace())) {
                return sensor;
            }
        }
        
        return null;
    }
}
