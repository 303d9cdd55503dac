/*
 * A read-only group action strategy that always passes false as the third constructor argument and
 * offers no detail components.
 */
package net.talvomex.rssp.console.asset;

import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;

import net.talvomex.rssp.console.command.ReadOnlyGroupActionStrategyImpl;

public class ADGroupActionStrategyImpl extends ReadOnlyGroupActionStrategyImpl {  
    /**
     * Constructor
     *
     * @param identifier
     */
    public ADGroupActionStrategyImpl(String identifier , String argCriteria) {
        super(identifier , argCriteria , false);
    }

    public Map< String , ? extends JComponent > getDetailComponents() {
        // This is the shared immutable empty map, so callers cannot add components to it.
        return Collections.EMPTY_MAP;
    }
}
