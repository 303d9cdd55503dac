/*
 * Pairs a component's externally reported check results with its health status state, and is
 * stored as the value type in HealthStatusCache. Either part may be null.
 */
package net.talvomex.rssp.server.health;

import java.util.Collection;
import java.util.Collections;

import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthStatusState;

public class HealthStatusEntry implements Cloneable {

	private  Collection<HealthCheckResult> externalChecks;
	private HealthStatusState state;

	public HealthStatusEntry(Collection<HealthCheckResult> externalChecks, HealthStatusState state) {
		this.externalChecks = externalChecks;
		this.state = state;
	}

	public Collection<HealthCheckResult> getExternalChecks() {
		Collection<HealthCheckResult> emptyList = Collections.emptyList();
		// A null collection is reported as an empty immutable list, so callers can iterate over it
		// without checking for null.
		return externalChecks != null ? externalChecks : emptyList;
	}


	public HealthStatusState getState() {
		return state;
	}


	@Override
	public HealthStatusEntry clone() throws CloneNotSupportedException {

		// super.clone() is called only for the Cloneable check. The copy is built through the
		// constructor and shares the same checks collection and state.
		super.clone();

		HealthStatusEntry entry = new HealthStatusEntry( this.externalChecks, this.state );
        return entry;
	}


	@Override
	public String toString() {
		return "HealthStatusEntry{" +
                "externalChecks=" + externalChecks +
                ", state=" + state +
                '}';
	}
}
