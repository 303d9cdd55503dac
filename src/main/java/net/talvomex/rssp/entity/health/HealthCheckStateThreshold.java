/*
 * An On or Off setting for a threshold, each with a numeric rank.
 */
package net.talvomex.rssp.entity.health;

public enum HealthCheckStateThreshold {
    On(100),
    Off(200);

    protected int rank;
    HealthCheckStateThreshold(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

     /**
      * Unlike the other rank lookups, an unmatched rank returns null, so callers must handle that
      * case.
      */
     public static HealthCheckStateThreshold valueOf(int rank) {
        for (HealthCheckStateThreshold state : values()) {
            if (state.rank == rank) {
                return state;
            }
        }

        return null;        // UnClassified
    }

}
