package net.talvomex.rssp.issdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class simulate the enum struct of Engine type.
 */
public class EngineType {
    /**
     * Unknown role ids get a descriptive string instead of null, so callers can print the result
     * directly.
     */
    public static String getEngineNameByRoleId(int iRoleId) {
        EngineType type;

        Iterator itr = supportedTypes.iterator();
        while(itr.hasNext()) {
            type = (EngineType) itr.next();
            if (type.getRoleId() == iRoleId)
                return type.getEngineTypeName();
        }
        return "Unsupported engine type:" + iRoleId;
    }

    /**
     * An unknown or null name returns 0x0f, which is also DESKTOP_CONTROLLER's role id plus one
     * and is listed in no entry; callers cannot tell it apart from a real id by value alone.
     */
    public static int getRoleIdByEngineTypeName(String name) {
        EngineType type;
        Iterator itr = supportedTypes.iterator();
        while (itr.hasNext()) {
            type = (EngineType) itr.next();
            if (type.getEngineTypeName().equals(name))
                return type.getRoleId();
        }
        // No supported type uses role id 0x0f, so it marks "not found" here.
        return 0x0000000f;
    }

    private String m_strEngineTypeName= "";
    private int m_iRoleId = 0;

    /**
     * These constants must stay above the static block, because static initialisers run in source
     * order and the list would otherwise be filled with nulls.
     */
    public static final EngineType SERVER_SENSOR = new EngineType("ServerSensor",0x00000007);
    public static final EngineType NETWORK_SENSOR = new EngineType("NetworkEngine",0x00000005);
    public static final EngineType DATA_BRIDGE = new EngineType("IS_Data_Bridge", 0x0000000b);
    public static final EngineType DEPLOYMENT_MANAGER = new EngineType("DeploymentManager",0x0000000d);
    public static final EngineType EVENT_COLLECTOR = new EngineType("EventCollector",0x00000008);
    public static final EngineType FUSION_MODULE = new EngineType("Fusion",0x00000010);
    public static final EngineType DESKTOP_CONTROLLER = new EngineType("DesktopController",0x0000000e);
    public static final EngineType INTERNET_SCANNER_CML = new EngineType("Internet_Scanner",0x00000011);
    public static final EngineType THIRD_PARTY_MODULE = new EngineType("ThirdPartyModule", 0x00000012);
    public static final EngineType INLINE_APPLIANCE = new EngineType("Inline_Appliance", 0x00000014);

    /**
     * Lookups scan this list in insertion order, and the first match wins when names or role ids
     * repeat.
     */
    private static ArrayList supportedTypes = null;

    static {
        // Only types added here are found by the lookup and isSupported methods; a constant that
        // is declared but not added counts as unsupported.
        supportedTypes = new ArrayList();
        supportedTypes.add(INTERNET_SCANNER_CML);
        supportedTypes.add(SERVER_SENSOR);
        supportedTypes.add(NETWORK_SENSOR);
        supportedTypes.add(DEPLOYMENT_MANAGER);
        supportedTypes.add(EVENT_COLLECTOR);
        supportedTypes.add(FUSION_MODULE);
        supportedTypes.add(DESKTOP_CONTROLLER);
        supportedTypes.add(DATA_BRIDGE);
        supportedTypes.add(THIRD_PARTY_MODULE);
        supportedTypes.add(INLINE_APPLIANCE);
    }

    /**
     *  Get the int value of EngineType instance.
     */
    public int getRoleId() {
        return m_iRoleId;
    }

    /**
     * Get type of the EngineType instance.
     * @return the engine type name
     */
    public String getEngineTypeName() {
        return m_strEngineTypeName;
    }

    /**
     * Has the same effect as the (String, int) constructor; the argument order is the only
     * difference.
     */
    private EngineType(int iRoleId, String strType) {
        m_strEngineTypeName = strType;
        m_iRoleId = iRoleId;
    }

    private EngineType(String strType, int iRoleId) {
        m_strEngineTypeName = strType;
        m_iRoleId = iRoleId;
    }

    /**
     * Print out the EngineType
     * @return EngieType informtion
     */
    public String toString() {
        return ( getRoleId()+ " - " + getEngineTypeName());
    }

    public static void printSupportedSensorType() {
        Iterator itr = supportedTypes.iterator();
        EngineType type;
        while(itr.hasNext()) {
            type = (EngineType) itr.next();
            System.out.println(type);
        }
    }

    /**
     * Check whether the Engine type is supported by Issdk.
     * @param iRoleId Engine RoleId
     * @return true, if support
     * @return false, it not
     */
    public static boolean isSupported(int iRoleId) {
        EngineType type;
        Iterator itr = supportedTypes.iterator();
        while(itr.hasNext()) {
            type = (EngineType) itr.next();
            if (type.getRoleId() == iRoleId)
                return true;
        }
        return false;
    }

    /**
     * Check whether the Engine type is supported by Issdk.
     * @param name the Engine type name
     * @return true, if support
     * @return false, if not
     */
    public static boolean isSupported(String name) {
        EngineType type;
        Iterator itr = supportedTypes.iterator();
        while (itr.hasNext()) {
            type = (EngineType) itr.next();
            if (type.getEngineTypeName().equals(name))
                return true;
        }
        return false;
    }

    /**
     * Get all supported EngineType as a List.
     * @return List of the supported Engine type
     */
    public static List getAllSupportedTypes() {
        // Returns the live internal list, so a caller that modifies it changes what every lookup
        // sees.
        return supportedTypes;
    }
}
