package net.talvomex.rssp.entity.policy;

/**
 * Marks entities that may be missing, with a three-valued answer.
 */
public interface MayBeAbsent
{
    /**
     * Returns true if the entity this object represents is absent.
     *
     * @return true if absent, false if present, we don't know if present or absent(null)
     */
    public Boolean isAbsent();
}
