package net.talvomex.rssp.security.acl;

import java.io.Serializable;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Defines methods to convert from string-based request parameters to Java
 * Permission instances.
 */
class PermissionMapperImpl implements PermissionMapper, Serializable {
    private static final Logger log = Logger.getLogger(PermissionMapperImpl.class);

    /**
     * Both maps are keyed by the name a request parameter carries, so each lookup is an exact,
     * case-sensitive match on that name.
     */
    private Map<String,PermissionTargetValue> targets = new HashMap<>();
    private Map<String,PermissionActionValue> actions = new HashMap<>();

    /**
     * This object will have all the available targets/actions injected into it.
     */
    public PermissionMapperImpl(Collection<PermissionTargetValue> targets, Collection<PermissionActionValue> actions) {
        for (PermissionTargetValue t : targets) {
            log.debug("Adding target: " + t.getName());
            // When two injected targets share a name, the later one replaces the earlier, and the
            // same holds for actions below.
            this.targets.put(t.getName(), t);
        }
        for (PermissionActionValue a : actions) {
            log.debug("Adding action: " + a.getName());
            this.actions.put(a.getName(), a);
        }
    }

    /**
     * Converts the specified request parameters into a Permission object.
     * A null target maps to a permission without a target; returns null if
     * the target or action is unknown.
     */
    public Permission toPermission(String target, String action) {
        PermissionTargetValue t = targets.get(target);
        PermissionActionValue a = actions.get(action);
        DbPermission ret = null;
        // A null target is allowed on purpose and yields a permission with a null target, but an
        // unknown non-null target or any unknown action yields null.
        if ((t != null || target == null) && a != null) {
            ret = new DbPermission(t, a);
            log.debug("Mapped " + target + ", " + action + " to " + ret.getPermissionName());
        }
        return ret;
    }
}
