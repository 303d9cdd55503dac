package net.talvomex.rssp.entity;

/**
 * Entity that has a single role component instance, either a group or agent
 * component.
 */
public interface RolePlayer {

    /**
     * Returns the single role component instance.
     * @return role component.
     */
    public Role getRole();

}
