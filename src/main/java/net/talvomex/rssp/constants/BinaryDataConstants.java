/*
 * Defines integer codes for kinds of stored binary data, plus two static lookup tables keyed by
 * those codes. The static block fills both maps once, when the class is loaded. One map lists the
 * file names that count as canned for a type; the other pairs a type with an XML namespace and
 * schema version held in a DocumentTypeMemento. isBinaryDataCanned reads the first map, while
 * getNamespace and getSchemaVersion both read the second through getDocumentTypeMemento and return
 * null for any type without an entry.
 */
package net.talvomex.rssp.constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentTypeMemento;

public class BinaryDataConstants 
{
    public final static int POLICY_FILE = 1;
    public final static int KEY_FILE = 2;
    public final static int RESPONSE_FILE = 3;
    public final static int GLOBAL_RESPONSE_FILE = 4;
    public final static int MASTER_HELPMAP_FILE = 5;
    public final static int MASTER_CHM_FILE = 6;
    public final static int NETIDS_GROUP_FILE = 7;
    public final static int HOSTIDS_GROUP_FILE = 8;
    public final static int HELPMAP_FILE = 9;
    public final static int CHM_FILE = 10;
    public final static int IDS_KEY_FILE = 11;
    public final static int PROPERTY_FILE = 12;
    public final static int USER_DEFINED_FILE = 13;

    // begin Proventia Desktop specific constants
    public final static int DESKTOP_APP_LIST = 14;
    public final static int DESKTOP_ACTION_FILE = 15;
    /**
     * Code 16 is not assigned by any constant here.
     */
    public final static int DESKTOP_AGENT_VERSION = 17;
    public final static int DESKTOP_AGENT_LICENSE_KEYS = 18;
    public final static int SCANNER_CML_SESSION_PROP_FILE = 19; // SessionProperties.xml
    public final static int DESKTOP_CONTROLLER_ENUM = 20;
    public final static int GROUP_SETTINGS = 21;
    public final static int DESKTOP_CONTROLLER_PROP = 22;
    public final static int SERVER_PROTECTION_VERSION = 23;
    public final static int INLINEIDS_GROUP_FILE = 24;
    public final static int DESKTOP_AGENT_ISSUES = 25;
    
    public final static int PRODUCT_CHECK_NAMES = 26;
    public final static int FUSION_CPE_HOST_GROUPS = 27;
    // END Proventia Desktop specific constants

    // Proventia Server constants
    public final static int PROV_SVR_ISSUES_FILE = 32;
    /**
     * Codes 28 to 31 are skipped, so this range starts at 32.
     */
    public final static int PROV_SVR_ISSUE_RESPONSES_FILE = 33;
    public final static int PROV_SVR_CHECKDATES_FILE = 34;
    public final static int PROV_SVR_ISSUE_BLOCKS_FILE = 35;
    // Branding constant
    public final static int LOGO_IMAGE_FILE = 36;
    
    public final static String LAST_MODIFIED_KEY_BASE 
            = "iss.console.repository.LatestModifiedTime.BinaryDataType.";

    /** map binary data type (Integer) to List of canned file names */
    private static Map cannedFilenameMap = new HashMap();
    /**
     * Keyed by boxed Integer type codes; only DESKTOP_ACTION_FILE (15) and DESKTOP_APP_LIST (14)
     * receive entries, both at schema version 1.0.
     */
    private static Map namespaceSchemaVersionMap = new HashMap();
    
    /**
     * Runs once during class initialization, before any static method here can read either map,
     * and nothing else in this class writes to them.
     */
    static 
    {
        // SCANNER_CML_SESSION_PROP_FILE is the only type with canned names; Arrays.asList gives a
        // fixed-size list, so adding a name means editing this array.
        cannedFilenameMap.put(
                                new Integer(SCANNER_CML_SESSION_PROP_FILE),
                                Arrays.asList( 
                                            new Object[] {
                                                "SessionProperties.xml", 
                                                "SessionProperties72.xml"
                                                }
                                            )
                            );

        namespaceSchemaVersionMap.put
        (
            new Integer( DESKTOP_ACTION_FILE ),
            new DocumentTypeMemento( 
                                "http://www.talvomex.net/cml/DesktopController/GlobalActions", "1.0" )
        );

        namespaceSchemaVersionMap.put
        (
            new Integer( DESKTOP_APP_LIST ),
            new DocumentTypeMemento( 
                                "http://www.talvomex.net/cml/DesktopController/GlobalApplications", "1.0" )
        );
    }

    /**
     * See if the file we are about to upload is a canned file.
     * @param binaryData
     * @return boolean
     */
    public static boolean isBinaryDataCanned( BinaryData binaryData ) 
    {
        // binaryData must not be null, or the call to getBinaryDataType throws. For example, type
        // 19 named SessionProperties72.xml returns true, while the same name under type 13 returns
        // false because type 13 has no list.
        List cannedFilenames
            = (List)cannedFilenameMap.get( new Integer( binaryData.getBinaryDataType() ) );
        if( cannedFilenames == null )
            return false;
        // List.contains compares with String equals, so the match is exact and case-sensitive, and
        // a null file name returns false because the list holds no null.
        return cannedFilenames.contains( binaryData.getFileName() );
    }

    public static String getNamespace( int binaryDataType ) 
    {
        DocumentTypeMemento documentTypeMemento = getDocumentTypeMemento( binaryDataType );
        // For example, type 15 yields the GlobalActions namespace, while type 1 yields null
        // instead of throwing.
        return ( documentTypeMemento != null ? documentTypeMemento.getNamespace() : null );
    }

    public static String getSchemaVersion( int binaryDataType ) 
    {
        DocumentTypeMemento documentTypeMemento = getDocumentTypeMemento( binaryDataType );
        return ( documentTypeMemento != null ? documentTypeMemento.getSchemaVersion() : null );
    }

    /**
     * Shared lookup behind getNamespace and getSchemaVersion; it hands back the same memento
     * instance that the map holds, or null when the type has no entry.
     */
    public static DocumentTypeMemento getDocumentTypeMemento( int binaryDataType ) 
    {
        return (DocumentTypeMemento)namespaceSchemaVersionMap.get( new Integer( binaryDataType ) );
    }
}
