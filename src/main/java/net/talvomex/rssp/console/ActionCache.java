/*
 * Keeps Swing actions in a hash map under string keys; adding an action under a key that is
 * already present replaces the earlier one, and an unknown key gives null.
 */
package net.talvomex.rssp.console;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

public class ActionCache
{
	Map actionMap = new HashMap();
	
	public ActionCache()
	{
		
	}

	public void addAction(String key, Action action)
	{
		actionMap.put(key,action);
	}
	
	public Action getAction(String key)
	{
		return (Action) actionMap.get(key);
	}
	
	public boolean isEmpty()
	{
		return actionMap.isEmpty();
	}
}
