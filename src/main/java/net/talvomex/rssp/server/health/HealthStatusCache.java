/*
 * Thread-safe map from component id to a HealthStatusEntry that holds the component's external
 * check results and status state. The put overloads update one half of an entry while keeping the
 * other, getEntry creates an empty entry on demand, and the remaining methods read, remove or
 * expose read-only views.
 */
package net.talvomex.rssp.server.health;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthStatusState;

public class HealthStatusCache {
	
	/**
	 * Entries are never changed in place; each update puts a newly built HealthStatusEntry.
	 */
	protected ConcurrentHashMap<Integer, HealthStatusEntry> map;
	
	public HealthStatusCache() {
		map = new ConcurrentHashMap<Integer, HealthStatusEntry>();
	}
	
	public HealthStatusEntry put( int componentId, HealthStatusEntry entry ) {
		return map.put( componentId, entry );
	}
	
	/**
	 * Only the checks are replaced and the stored state is kept; with no prior entry the state is
	 * null. The previous entry is returned, or null if there was none.
	 */
	public HealthStatusEntry put( int componentId, Collection<HealthCheckResult> checks ) {
		HealthStatusEntry entry = map.get( componentId );
		if ( entry == null ) {
			entry = new HealthStatusEntry( checks, null );
		} else {
			entry = new HealthStatusEntry( checks, entry.getState() );
		}
		return map.put( componentId, entry );
	}
	
	/**
	 * Mirror of the checks overload: the stored checks are kept (as an empty collection if none
	 * were set) and only the state is replaced.
	 */
	public HealthStatusEntry put( int componentId, HealthStatusState state ) {
		HealthStatusEntry entry = map.get( componentId );
		if ( entry == null ) {
			entry = new HealthStatusEntry( null, state );
		}
		else {
			// Create a new entry mutated with the new state
			entry = new HealthStatusEntry( entry.getExternalChecks(), state );
		}
		return map.put( componentId, entry );
	}
	
	/**
	 * On a miss, an entry with no checks and a null state is stored and returned, so later reads
	 * for this id find an entry.
	 */
	public HealthStatusEntry getEntry( int componentId ) {
		HealthStatusEntry entry = map.get( componentId );
		if ( entry == null ) {
			map.put(componentId, new HealthStatusEntry(null, null ) );
            return map.get( componentId );
		} else {
			return entry;
		}
	}
	
	/**
	 * An entry for the id must already exist, because an unknown id throws NullPointerException;
	 * create one first with getEntry or put.
	 */
	public HealthStatusState getHealthState( int componentId ) {
		return map.get( componentId ).getState();
	}
	
	public Collection<HealthCheckResult> getHealthChecks( int componentId ) {
		return map.get( componentId ).getExternalChecks(); // getExternalChecks() should never return null
	}
	
	public HealthStatusEntry remove( int componentId ) {
		return map.remove( componentId );
	}
	
	
	/**
	 * Both methods return read-only views backed by the live map, so they reflect later puts and
	 * removes.
	 */
	public Collection<HealthStatusEntry> getAll() {
		return Collections.unmodifiableCollection( map.values() );
	}
	
	
	public Collection<Map.Entry<Integer, HealthStatusEntry>> getAllEntries() {
		return Collections.unmodifiableCollection( map.entrySet() );
	}
	
}
