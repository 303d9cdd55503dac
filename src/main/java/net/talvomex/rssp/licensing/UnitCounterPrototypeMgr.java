/*
 * Registers prototype counters by name and returns clones of them; a later prototype with the same
 * name replaces the earlier one.
 */
package net.talvomex.rssp.licensing;

import java.util.HashMap;
import java.util.Map;

public class UnitCounterPrototypeMgr
{
    private Map m_prototypeMap = new HashMap();

    public void add(UnitCounter prototype)
    {
        m_prototypeMap.put(prototype.getName(), prototype);
    }

    public UnitCounter getUnitCounter(Object key) throws CloneNotSupportedException
    {
        UnitCounter prototype = (UnitCounter)m_prototypeMap.get(key);

        if (prototype != null) {
            return prototype.makeInstance();
        }
        else {
            // A key with no prototype yields a new MissingUnitCounter rather than null.
            return new MissingUnitCounter();
        }
    }
}
