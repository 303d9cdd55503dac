package net.talvomex.rssp.console.agent;

import java.util.ArrayList;

import net.talvomex.gui.table.filter.FilterComparisonStrategy;
import net.talvomex.rssp.entity.XpuStatus;

/**
 * Implements a comparison strategy for agent xpu states
 * 
 */
public class AgentXpuStatusComparisionStrategy implements FilterComparisonStrategy {

    /**
     * Maps an agent xpu state bitmask to the list of state values it is matched against.
     */
    public Object getComparisonValue(Object obj) {
        // Bits 0x2000, 0x800 and 0x400 take priority; lower bits are only looked at when none of
        // them is set.
        XpuStatus xpuStatus = (XpuStatus) obj;
        Integer state = xpuStatus.getXpuState();
        ArrayList list = new ArrayList();
        // Translate xpu state from possible bitmask to the matching state values.
        if ((state.intValue() & 0x2000) != 0 || (state.intValue() & 0x800) != 0
                || (state.intValue() & 0x400) != 0) {
            if ((state.intValue() & 0x2000) != 0) {
                list.add(Integer.valueOf(8192));
            }
            if ((state.intValue() & 0x800) != 0) {
                list.add(Integer.valueOf(2048));
            }
            if ((state.intValue() & 0x400) != 0) {
                list.add(Integer.valueOf(1024));
                // Bit 0x400 also matches state 3, so a filter on either value selects the agent.
                list.add(Integer.valueOf(3));
            }
        } else {
            // any other state value is matched as it is
            if ((state.intValue() & 0x100) != 0 || (state.intValue() & 0x80) != 0) {
                list.add(Integer.valueOf(256));
                // both bits are matched as the same state
                list.add(Integer.valueOf(128));
            } else {
                // Example: a state of 5 with none of the listed bits set yields the single-element
                // list [5].
                list.add(state);
            }
        }
        return list;
    }
}
