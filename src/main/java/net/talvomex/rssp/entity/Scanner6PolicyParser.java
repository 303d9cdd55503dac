/*
 * Validates a policy byte array by wrapping it in Scanner6Policy, then builds a Policy repository
 * item whose format version is picked from the header's exploit count. A command-line entry point
 * runs the same parse on a file and prints whether it was accepted.
 */
package net.talvomex.rssp.entity;

import java.io.File;
import java.io.FileInputStream;

import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.DottedNumericValue;

public class Scanner6PolicyParser {

    public static final DottedNumericValue FORMAT_VERSION_60
    		= new DottedNumericValue("6.0");
    public static final DottedNumericValue FORMAT_VERSION_621
			= new DottedNumericValue("6.2.1");

    private static final int IS_621_EXPLOIT_COUNT = 981;
    
    /**
     * Invalid contents throw InvalidRepositoryItemException from the wrapper before any Policy is
     * created. An UnsupportedRoleException raised while setting the parsed values is caught, and
     * the item is still returned.
     */
    public static RepositoryItem parse( ByteArray itemContents, Sensor newItemSensorType ) throws InvalidRepositoryItemException {
        Scanner6Policy policy = new Scanner6Policy( itemContents.getContents() );
        
        RepositoryItem newItem = null;
        try {
            newItem = new Policy();
			newItem.setParsedValues(newItemSensorType, 
        			getFormatVersion(policy), "InternetScannerEditor", true);    
        } catch ( UnsupportedRoleException ure ) {
        }
        return newItem;
    }

	/**
	 * Counts of 981 or more map to 6.2.1 and lower counts map to 6.0, so 981 gives "6.2.1" and 980
	 * gives "6.0".
	 */
	private static String getFormatVersion(Scanner6Policy policy) {
		if (policy.getExploitCount() >= IS_621_EXPLOIT_COUNT) {
			return FORMAT_VERSION_621.toString();
		} else {
			return FORMAT_VERSION_60.toString(); 
		}
	}
    
    public static void main( String[] args ) throws Exception {
    	if (args.length < 1) {
    		System.out.println("incorrect usage, please provide policy filename");
    		return;
    	}
    	File file = new File(args[0]);
    	// The buffer is sized to the file length and filled by a single read call.
    	byte[] contents = new byte[(int)file.length()];
    	FileInputStream stream = new FileInputStream(file);
    	stream.read(contents);
    	Policy newItem = new Policy();
    	try {
	    	Sensor newItemSensorType = ServerSideRoleManager.getInstance().sensorWithLink(Scanner6PolicyParser.class.getName(),"");
			newItem = (Policy) parse( new ByteArray( contents ) , newItemSensorType);
	        System.out.println("Valid Scanner 6 Policy -> " + newItem.getName() +", " + newItem.getFormatVersion() );
        } catch (InvalidRepositoryItemException e) {
        	System.out.println("INVALID Scanner 6 Policy");
        }
    }
}
