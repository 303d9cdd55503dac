package net.talvomex.policy;

/**
 * A dotted schema version ("2.1.3") that can be shortened one part at a time (2.1.3, 2.1, 2), to
 * look for the closest version on hand.
 */
public class NumericVersion {
    private String version;

    public NumericVersion(String version) {
        this.version = version;
    }

    /**
     * The number of dots in the version: 2 for "2.1.3", 0 for "2".
     */
    public int getDecimalCount() {
        int count = 0;
        for (int i = 0; i < version.length(); i++) {
            if (version.charAt(i) == '.')
                count++;
        }
        return count;
    }

    /**
     * Drops the last part of the version ("2.1.3" becomes "2.1").
     *
     * @return false when there was no part to drop
     */
    public boolean trimLastDecimal() {
        int index = version.lastIndexOf('.');
        if (index < 0)
            return false;
        version = version.substring(0, index);
        return true;
    }

    public String toString() {
        return version;
    }
}
