package net.talvomex.rssp.entity;

import java.io.Serializable;

/**
 * Encapsulation of a "MAJOR.MINOR" version, ignoring any subsequent qualifiers.
 * So "2.5.3" and "2.5.x" are equal, but not "2.5" and "2.6"
 */
public class MajorMinorStringVersion implements Serializable, Comparable<MajorMinorStringVersion>
{
    private int majorVersion = 0;
    private int minorVersion = 0;
    private String version;
    
    public int majorVersion() { return majorVersion; }
    public int minorVersion() { return minorVersion; }
    
    /**
     * Create a {@link MajorMinorStringVersion} based on the supplied
     * version string. This may be anything like "2.5", "2.5.1", "3.4.2 Beta"..
     * Will only parse the major and minor version, as delimited by the period (".") character.
     * @param version version string to parse
     */
    public MajorMinorStringVersion(String version)
    {
        this.version = version;
        if (version != null)
        {
            // The limit of 3 keeps any tail together in the third token. Non-numeric parts become
            // 0, so "3.x" is 3.0 and "abc" is 0.0.
            String[] tokens = version.split("[.]", 3);
            majorVersion = tokens.length >= 1 ? 
                    parseInt(tokens[0], 0) : 0;
            minorVersion = tokens.length >= 2 ? 
                    parseInt(tokens[1], 0) : 0;
        }
    }
    
    private int parseInt(String token, int defaultInt)
    {
        try
        {
            return Integer.parseInt(token);
        }
        catch (NumberFormatException nfe)
        {
            return defaultInt;
        }
    }
    
    /**
     * Get the version comprised of the major and minor parts of this 
     * version. So "3.4.2" would be "3.4".
     * @return the major.minor version
     */
    public String toString()
    {
        // Rebuilds the text from the parsed numbers, so "3.5.12 Beta" becomes "3.5" and "x.y"
        // becomes "0.0". A null version gives null.
        return version == null ? null :
            new StringBuffer(
                    Integer.toString(majorVersion)).append('.').
                    append(Integer.toString(minorVersion)).toString();
    }
    
    /**
     * Orders versions by major, then minor version; "2.5.3" sorts with "2.5", before "2.6".
     * @param other version to compare with
     * @return negative, zero or positive as this version is lower than, equal to or higher than
     *         the other
     */
    public int compareTo(MajorMinorStringVersion other)
    {
        if (majorVersion != other.majorVersion)
        {
            return majorVersion < other.majorVersion ? -1 : 1;
        }
        return minorVersion < other.minorVersion ? -1 : (minorVersion == other.minorVersion ? 0 : 1);
    }

    /**
     * Compares the major.minor versions only to determine equality.
     * @param o other object to test
     * @return true if the major.minor versions are the same
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
            
        // this is never null here, so this only checks whether o is null.
        if (this == null && o != null ||
            this != null && o == null)
        {
            return false;
        }
        
        // Compares string forms, so any object whose toString() is "3.5" compares equal. A null
        // version throws NullPointerException here.
        if (!this.toString().equals(o.toString()))
            return false;
                
        return true;
    }
    
    /**
     * Hash code based on the major.minor version only.
     * @return the hash code of the major.minor version
     */
    public int hashCode()
    {
        return this.toString() == null ? 0 : this.toString().hashCode();
    }
    
    public static void main(String[] args)
    {
        String basicVersionString = "3.5";
        String complexVersionString = "3.5.12.12.12.sadf;lkasdf";
        
        MajorMinorStringVersion basicMMVersion =
            new MajorMinorStringVersion(basicVersionString);
        MajorMinorStringVersion complexMMVersion =
            new MajorMinorStringVersion(complexVersionString);
            
        System.out.println("Basic: " + basicMMVersion);
        System.out.println("Complex: " + complexMMVersion);
    }
}
