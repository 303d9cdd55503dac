/*
 * Carries a type, a target and a value as untyped objects; only the constructor sets them, though
 * package code can reach the fields directly.
 */
package net.talvomex.rssp.console.analysis.io;

public class NavigationTask {
	Object type;
	Object target;
	Object value = null;
	
	public NavigationTask(Object type,Object target,Object value) {
		this.target = target;
		this.type = type;
		this.value = value;
	}

	public Object getTarget(){
		return target;
	}
	
	public Object getType(){
		return type;
	}

	public Object getValue(){
		return value;
	}	
}
