package net.talvomex.rssp.failover;

/**
 * Keeps a key name and its location together.
 */
class KeyNameHolder {
    String KeyName = "";
    String Location = "";

    /**
     * Stores both values exactly as given, with no null or empty checks.
     */
    public KeyNameHolder(String strKeyName, String strLocation)
    {
        KeyName = strKeyName;
        Location= strLocation;
    }
}
