/*
 * Schedule choices for a threshold, from Never to Monthly, each with a numeric rank spaced 100
 * apart.
 */
package net.talvomex.rssp.entity.health;

public enum HealthCheckScheduleThreshold {
    Never(100),
    Daily(200),
    Weekly(300),
    Monthly(400);

    protected int rank;
    HealthCheckScheduleThreshold(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Scans the constants in order by rank; an unknown rank such as 250 yields Never.
     */
    public static HealthCheckScheduleThreshold valueOf(int rank) {
        for (HealthCheckScheduleThreshold state : values()) {
            if (state.rank == rank) {
                return state;
            }
        }

        return HealthCheckScheduleThreshold.Never;
    }
}
