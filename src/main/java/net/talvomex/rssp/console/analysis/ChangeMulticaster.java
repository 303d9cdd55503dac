package net.talvomex.rssp.console.analysis;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 ** Chains ChangeListeners in the manner of AWTEventMulticaster, so that a
 ** single ChangeListener reference can forward events to several listeners.
 **/

public class ChangeMulticaster implements ChangeListener{
    /**
     * Either field may itself be a ChangeMulticaster, so the chain forms a binary tree of
     * listeners.
     */
    private final ChangeListener first, second;
    
    private ChangeMulticaster(ChangeListener first, ChangeListener second) {
	this.first = first; this.second = second;
    }

    @Override
	public void stateChanged(ChangeEvent e) { first.stateChanged(e); second.stateChanged(e); }   
    
    /**
     ** Returns a listener that forwards to both arguments; if one of them is
     ** null, the other one is returned.
     **/
    
    public static ChangeListener add(ChangeListener first, ChangeListener second) {
	// Adding to null returns the other listener unchanged, so a single listener never gets
	// wrapped.
	return  (first == null) ? second : 
	        (second == null) ? first :
		    new ChangeMulticaster(first,second);
    }
    
    /**
     ** Removes a listener from a chain.
     **
     ** @param	l a change listener (which may be a ChangeMulticaster)
     ** @param	toRemove the listener to remove
     ** @return	a listener with toRemove removed from its chain
     **/

    public static ChangeListener remove(ChangeListener l, ChangeListener toRemove) {
	// Only the first match found in the chain is removed when a listener was added twice.
	return 
	    (l == toRemove || l == null) ? null : // stop case, clean up
		(l instanceof ChangeMulticaster) ?
		    ((ChangeMulticaster)l).remove(toRemove) : l; // recursive step
    }

    /**
     ** Removes a listener from this chain, descending recursively into
     ** nested multicasters.
     ** 
     ** @param	toRemove a listener 
     ** @return	A listener with toRemove removed (maybe this same instance)
     **/

    private ChangeListener remove(ChangeListener toRemove) {
	/* first step, self stop */
	if (toRemove == first) { return second; }
	if (toRemove == second) { return first; }
	
	/* recursive step */
	ChangeListener firstRemaining = remove(first,toRemove) ;
	ChangeListener secondRemaining = remove(second,toRemove) ;
	// Returning this when nothing changed lets callers check by reference whether anything was
	// removed.
	if (firstRemaining == first && secondRemaining == second) { return this; } // no removal was found deep in the chain
	return add(firstRemaining,secondRemaining);
    }
    
}
