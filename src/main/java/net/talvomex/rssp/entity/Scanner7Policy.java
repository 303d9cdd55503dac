/*
 * Holds a policy file's bytes once the same 4-byte marker is found at offset 0 and in the last
 * four bytes. Exposes the canned flag and the exploit count at fixed header offsets. The array
 * reference is stored as given, so edits made through setCanned are visible to whoever owns the
 * array.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;

public class Scanner7Policy {

    public static final int STANDARD_INDEX = 274;
    public static final int MUTABLE_INDEX = 275;
    public static final int EXPLOIT_COUNT_INDEX = 276;
    
    private static final long MAGIC_NUMBER = 1718296847L;
    
    private byte[] contents;

    public Scanner7Policy( byte[] theContents ) throws InvalidRepositoryItemException {
        if( isMagicNumber( theContents, 0 ) && isMagicNumber( theContents, theContents.length - 4 ) ) {
            this.contents = theContents;
        } else {
            throw new InvalidRepositoryItemException();    
        }
    }
    
    /**
     * A null array, or one too short for the offset, returns false through the caught exceptions.
     * The constructor then throws InvalidRepositoryItemException rather than a runtime error.
     */
    private boolean isMagicNumber( byte[] contents, int i ) {
        try {
            return getLongFromBytes( contents, i ) == MAGIC_NUMBER;
        } catch( ArrayIndexOutOfBoundsException e ) {
            return false;
        } catch( NullPointerException e ) {
            // if contents is null
            return false;
        }
    }
    
    private long getLongFromBytes(byte[] contents, int index) {
        long longValue = 0L;
        
        longValue = (contents[index++] & 0xFF) ;
        longValue += ((contents[index++] & 0xFF) << 8);
        longValue += ((contents[index++] & 0xFF) << 16);
        longValue += ((contents[index] & 0xFF) << 24);
        
        return longValue;
    }
    
    public boolean isCanned() {
        return contents[MUTABLE_INDEX] == (byte) 0;
    }
    
    /**
     * Writes the two flag bytes as a complementary pair, 1 and 0 for canned and 0 and 1 otherwise;
     * isCanned checks only the byte at MUTABLE_INDEX.
     */
    public void setCanned( boolean canned ) {
        contents[STANDARD_INDEX] = (byte) ( canned ? 1 : 0);
        contents[MUTABLE_INDEX] = (byte) (canned ? 0 : 1);
    }
    
    public byte[] getContents() {
        return contents;
    }
    
    
    // Reads the little-endian exploit count stored in the policy header.
    public long getExploitCount() {
        return getLongFromBytes(contents, EXPLOIT_COUNT_INDEX);
    }
}
