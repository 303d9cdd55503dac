/*
 * The outcome of a health check, ranked so that more serious outcomes have higher ranks, from
 * Unclassified at 0 up to Fail at 300.
 */
package net.talvomex.rssp.entity.health;

public enum HealthCheckState {
    Unclassified(0),        // default state for a result
    NotApplicable(25),      // check could not be applied
    Informational(50),
    Succeed(100),
    Warning(200),
    Fail(300);

    protected int rank;
    HealthCheckState(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

     /**
      * Looks the state up by rank; an unmatched rank such as 150 falls back to Unclassified.
      */
     public static HealthCheckState valueOf(int rank) {
        for (HealthCheckState state : values()) {
            if (state.rank == rank) {
                return state;
            }
        }

        return HealthCheckState.Unclassified;
    }

    /**
     * Succeed, Informational and NotApplicable all count as Healthy, Warning counts as Degenerated
     * and Fail as Unhealthy.
     */
    public HealthStatusState getStatusState() {
        switch (this) {
            case Succeed:
                return HealthStatusState.Healthy;
            case Informational:
                return HealthStatusState.Healthy;
            case NotApplicable:
                return HealthStatusState.Healthy;
            case Warning:
                return HealthStatusState.Degenerated;
            case Fail:
                return HealthStatusState.Unhealthy;
        }
        // Reached only by Unclassified, the one constant with no case above.
        return HealthStatusState.Unclassified;
    }

}
