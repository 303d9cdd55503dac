package net.talvomex.rssp.entity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

/**
 * IdsPolicyParser contains some utility methods that relate to policies and responses.
 */

public class IdsPolicyParser
{
	public static final String TYPE_KEY = "templatetype";
	public static final String FORMAT_VERSION_KEY = "FormatVersion";
	public static final String POLICY_VERSION_KEY = "PolicyVersion";

	public static final String TEMPLATE_SECTION_HEADER = "[\\template\\];";
	public static final String RESPONSE_SECTION_HEADER = "[\\Response\\];";

	//Server Sensor policies carrying format version 2.0.6.0 that contain both of these entries
	//are given a distinct format version so they can be told apart from other 2.0.6.0 policies
	public static final String DISTINGUISHING_HEADER_FOR_601_SERVER_SENSOR = "[\\Advanced\\Rules\\MicroAgent Rules\\]";
	public static final String DISTINGUISHING_KEY_FOR_601_SEVER_SENSOR = "TID";

	public static final String DISTINGUISHING_KEY_FOR_70_RESPONSE = "[\\Response\\LOGEVIDENCE\\]";

	public static final String FORMAT_VERSION_601_SERVER_SENSOR_IN_POLICY = "2.0.6.0";
	public static final String FORMAT_VERSION_601_SERVER_SENSOR_DISTINCT = "2.0.6.0.1";

	public static final String FORMAT_VERSION_70_RESPONSE_IN_POLICY = "2.0.6.5";
	public static final String FORMAT_VERSION_70_RESPONSE_DISTINCT = "2.0.7.0";

	/**
	 * Holds the two section headers that isGlobalResponse looks for; both are searched for in a
	 * single pass over the reader.
	 */
	private static List globalResponseSectionList = new ArrayList(2);
	static
	{
		globalResponseSectionList.add(IdsPolicyParser.TEMPLATE_SECTION_HEADER);
		globalResponseSectionList.add(IdsPolicyParser.RESPONSE_SECTION_HEADER);
	}

    /**
     * Parses the ByteArray representation of a Policy or Response into a java Repository object.
     *
     * @param itemContents The ByteArray that contains the Policy or Response file.
     * @param sensors The sensors whose template types are checked against the item's type.
     * @return A Policy or Response RepositoryItem object, or null if the sensor's role is unsupported.
     * @throws InvalidRepositoryItemException if a required key is missing or no sensor handles the item's type.
     */
    public static RepositoryItem parse( ByteArray itemContents, Collection sensors )
    throws InvalidRepositoryItemException
    {
	// Parse the data first...
        List policyKeyList = new ArrayList(3);
        policyKeyList.add(TYPE_KEY);
        policyKeyList.add(FORMAT_VERSION_KEY);
        policyKeyList.add(POLICY_VERSION_KEY);
	// All three keys are read in one pass; a missing key is absent from the map rather than
	// null-valued, and a null map comes back only on a read error.
	Map keyValueMap = getMultiplePolicyKeyValues( policyKeyList, 
	    new InputStreamReader(new java.io.ByteArrayInputStream( itemContents.getContents() )));

	String sType = (String)keyValueMap.get(TYPE_KEY);
	if (sType == null)
	    throw new InvalidRepositoryItemException();

	String formatVersion = (String)keyValueMap.get(FORMAT_VERSION_KEY);
	if (formatVersion == null)
	    throw new InvalidRepositoryItemException();

	String policyVersion = (String)keyValueMap.get(POLICY_VERSION_KEY);
	if (policyVersion == null)
	    throw new InvalidRepositoryItemException();

	//append the major and minor part of the policy version to the format version
        formatVersion = formatVersion + "." + parseFirstTwoDigits(policyVersion);

        //now construct the resource
	RepositoryItem newItem = null;
	// An UnsupportedRoleException from setParsedValues is swallowed, so the method then returns
	// null or an item without its format-version override.
	try{
		//look for the role that understands this entity, and use it to reify the value object
	for (Iterator roleIterator = sensors.iterator(); roleIterator.hasNext();)
	    {
			Sensor sensor = (Sensor)roleIterator.next();
	    
			// The first sensor whose policy types contain the type wins, and policy types are
			// checked before response types for each sensor.
			if (sensor.getPolicyTemplateTypes().contains( sType ) )
                    {
                        newItem = new Policy( );
                        newItem.setParsedValues( sensor, formatVersion, "IdsPolicyEditor", true ); //always cache new repository items
				break;
                    }
                else if (sensor.getResponseTemplateTypes().contains( sType ) )
                    {
                        newItem = new Response( );
                        newItem.setParsedValues( sensor, formatVersion, "IdsResponseEditor", true ); //always cache new repository items
				break;
		    }
	    }

	if (newItem == null)
	    throw new InvalidRepositoryItemException();

	// These checks run after the item is built and compare against the composed format version,
	// not the raw FormatVersion value.
	if (isPolicyForServerSensor601(itemContents,sType,formatVersion))
	    newItem.setFormatVersion(FORMAT_VERSION_601_SERVER_SENSOR_DISTINCT);

	// Runs even when the server-sensor override above has already matched; if both match, this
	// override is the one that stays.
	if (isResponse70(itemContents,formatVersion))
	    newItem.setFormatVersion(FORMAT_VERSION_70_RESPONSE_DISTINCT);
	}catch(UnsupportedRoleException ure){}

	return newItem;	
    }

    private static boolean isPolicyForServerSensor601( ByteArray policyContents, String sensorType, String fmtVersion)
    {
	// Only ServerSensor items are checked, and the contents are scanned a second time only when
	// the composed version matches exactly.
	if (sensorType.compareTo("ServerSensor") == 0 &&
	    fmtVersion.compareTo(FORMAT_VERSION_601_SERVER_SENSOR_IN_POLICY) == 0)
	    {
		Reader itemReader = new InputStreamReader(new java.io.ByteArrayInputStream( policyContents.getContents() ));
		List distinguishing601entries = new ArrayList(2);
		distinguishing601entries.add(DISTINGUISHING_HEADER_FOR_601_SERVER_SENSOR);
		distinguishing601entries.add(DISTINGUISHING_KEY_FOR_601_SEVER_SENSOR);
		// Both the header and the TID key must be present; which section the TID line sits in is
		// not checked.
		Collection sectionsFound =  getMultiplePolicyKeyValues(distinguishing601entries, itemReader).keySet();
		if (sectionsFound.contains( DISTINGUISHING_HEADER_FOR_601_SERVER_SENSOR ) &&
		    sectionsFound.contains( DISTINGUISHING_KEY_FOR_601_SEVER_SENSOR ))
		    return true;
		else
		    return false;
	    }
	else
	    return false;
    }

    private static boolean isResponse70( ByteArray policyContents, String fmtVersion )
    {
	if (fmtVersion.equals(FORMAT_VERSION_70_RESPONSE_IN_POLICY))
	    {
		Reader itemReader = new InputStreamReader(new java.io.ByteArrayInputStream( policyContents.getContents() ));
		List distinguishing70entries = new ArrayList(1);
		distinguishing70entries.add(DISTINGUISHING_KEY_FOR_70_RESPONSE);
		Collection sectionsFound =  getMultiplePolicyKeyValues(distinguishing70entries, itemReader).keySet();
		if (sectionsFound.contains( DISTINGUISHING_KEY_FOR_70_RESPONSE ))
		    return true;
		else
		    return false;
	    }
	else
	    return false;
    }

    public static boolean isGlobalResponse( Reader itemReader )
    {
	// True only for items with a response section and no template section.
	Collection sectionsFound =  getMultiplePolicyKeyValues(globalResponseSectionList, itemReader).keySet();
	if (sectionsFound.contains( RESPONSE_SECTION_HEADER ) &&
	    !sectionsFound.contains( TEMPLATE_SECTION_HEADER ))
	    return true;
	else
	    return false;
    }

    /**
     * Get the values for the given keys.
     *
     * @param keys The list of keys whose values you want to retreive.
     * @return A Map with the keys and the values.  If a key fails to be found, it will not be entered into the Map.
     *         Returns null if reading fails.
     */
    public static Map getMultiplePolicyKeyValues( List keys, Reader itemReader )
    {
	// Found keys are removed from this copy so that each key is matched only once and the scan can
	// stop early.
	keys = new ArrayList(keys); //so we don't alter the contract of the caller

	Map keyValueMap = new HashMap(keys.size());
	// With no keys the reader is neither read nor closed.
	if (keys.size() == 0) return keyValueMap;

    	String strFound = null;
	BufferedReader inFile = null;
	inFile = new BufferedReader(itemReader);

	String inLine = null;
	try
	    { 
		while ((inLine = inFile.readLine()) != null)
		    {
			// Stops reading once every key has been found, leaving the rest of the input unread.
			if (keys.size() == 0)
			    break;

			for(Iterator it = keys.iterator(); it.hasNext();)
			    {
				String currentKey = (String)it.next();
				// This is a prefix match, so a key also matches longer names that begin with it; a
				// line matches at most one key, and the earlier key in the list wins.
				if(inLine.startsWith( currentKey ))
				    {
					// Pull out the value...
					int iPos = inLine.indexOf( '=' );
					// A matching line with no '=' still records the key, mapped to an empty
					// string.
					if (iPos == -1)
					    strFound = "";
					else
					    {
						// The value is taken to start three characters after '=', so "Key =
						// value;" yields "value" once the trailing ';' is cut and the rest is
						// trimmed.
						strFound = inLine.substring(iPos+3);
						iPos = strFound.length();
						// If nothing follows the skipped characters, the string is empty and
						// charAt throws StringIndexOutOfBoundsException.
						if (strFound.charAt(iPos-1) == ';')
						    strFound = strFound.substring(0,iPos-1);
						strFound = strFound.trim();
					    }
					keyValueMap.put(currentKey,strFound);
					
					keys.remove(currentKey);
					break;
				    }
			    }
		    }
			
		// The reader is closed only after a successful read; on IOException it stays open.
		inFile.close();
		return keyValueMap;
	    } catch (java.io.IOException e){
		    e.printStackTrace();
		    System.err.println("Error reading file:\n "
						+ e.getMessage());
		    return null;
	    }
    }

    /**
     * Get the value for the given key.
     *
     * @param strPolicyKeyName The name of the key whose value you want to retreive.
     * @return A String with the key's value.
     */
    public static String getPolicyKeyValue( String strPolicyKeyName, Reader itemReader )
    {
    	String strFound = null;
	BufferedReader inFile = null;
	inFile = new BufferedReader(itemReader);

	String inLine = null;
	try
	    { 
		while ((inLine = inFile.readLine()) != null)
		    {
		    
			// First see if the line starts with the policy key name...
			if(inLine.startsWith( strPolicyKeyName ))
			    {
				// Pull out the value...
				int iPos = inLine.indexOf( '=' );
				// In that case the method returns null, the same as when the key is never found.
				if (iPos == -1)
				    System.err.println("Invalid policy format occurred.");
				else
				    {
					strFound = inLine.substring(iPos+3);
					iPos = strFound.length();
					if (strFound.charAt(iPos-1) == ';')
					    strFound = strFound.substring(0,iPos-1);
					strFound = strFound.trim();
				    }
				break;
			    }
		    }
			
		inFile.close();
		
		return strFound;
	    } catch (java.io.IOException e){
		    e.printStackTrace();
		    System.err.println("Error reading file:\n "
						+ e.getMessage());
		    return null;
	    }
    }

    public static boolean isPolicyReadOnly( Reader itemReader )
            throws InvalidRepositoryItemException
        {
        	String sValue = getPolicyKeyValue( "templateLock", itemReader );
		// A missing or unreadable templateLock makes the item invalid rather than writable.
		if (sValue == null) throw new InvalidRepositoryItemException();
        	// Only the exact value "1" counts as locked.
        	return sValue.compareTo( "1" ) == 0;
        }

    private static String parseFirstTwoDigits( String versionString )
    	throws InvalidRepositoryItemException
    {
	int firstDotIndex = versionString.indexOf('.');
	// A version with no dot is rejected, but "5.1" is returned whole.
	if (firstDotIndex == -1) throw new InvalidRepositoryItemException();

	int secondDotIndex = versionString.indexOf('.', firstDotIndex + 1);
	if (secondDotIndex == -1)  return versionString;
	else
     	    return versionString.substring(0,secondDotIndex);
    }

}
