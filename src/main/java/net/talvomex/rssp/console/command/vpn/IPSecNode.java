/*
 * Holds the IPSec settings of a VPN configuration as five String codes inside a tree node, with
 * defaults set by the field initializers. The static getters supply the allowed codes that the
 * edit panel loads into its combos. The Element constructor reads saved attributes over the
 * defaults, and toElement writes them back. The setters store any string unchecked, so validity
 * depends on callers passing values from the static lists.
 */
package net.talvomex.rssp.console.command.vpn;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;

/**
 * a tree node which manages the settings for the IPSec 
 * <p>
 */
public class IPSecNode extends DefaultMutableTreeNode {
    /**
     * These codes are stored in the fields and written to XML unchanged, and the static getters
     * offer exactly these values as choices.
     */
    public static final String PERFECT_FORWARD_SECRECY_NONE = "NO";
    public static final String PERFECT_FORWARD_SECRECY_GROUP1 = "GROUP1";
    public static final String PERFECT_FORWARD_SECRECY_GROUP2 = "GROUP2";
    public static final String PERFECT_FORWARD_SECRECY_GROUP5 = "GROUP5";
    public static final String PERFECT_FORWARD_SECRECY_PRIVATE = "PRIVATE_GROUP";

    public static final String SECURITY_PROTOCOL_ESP_WITH_AUTH = "ESPWithAuth";
    public static final String SECURITY_PROTOCOL_AH = "AH";

    public static final String AUTH_ALGORITHM_MD5 = "MD5";
    public static final String AUTH_ALGORITHM_SHA1 = "SHA1";

    public static final String ESP_ALGORITHM_AES = "AES";
    public static final String ESP_ALGORITHM_3DES = "3DES";
    public static final String ESP_ALGORITHM_DES = "DES";
    
    /**
     * These defaults stay in place when no element is given or an attribute is absent; each one is
     * an entry of its static list.
     */
    private String perfectForwardSecrecy = PERFECT_FORWARD_SECRECY_GROUP1;
    private String securityProtocol = SECURITY_PROTOCOL_ESP_WITH_AUTH;
    private String authAlgorithm = AUTH_ALGORITHM_MD5;
    private String espAlgorithm = ESP_ALGORITHM_AES;
    private String aesKeyLength = "16";
    
    /**
     * Each call builds a new array, so a caller can change the returned array without affecting
     * later calls.
     */
    public static String[] getPerfectForwardSecrecys() {
        return new String[] {PERFECT_FORWARD_SECRECY_NONE, PERFECT_FORWARD_SECRECY_GROUP1, PERFECT_FORWARD_SECRECY_GROUP2, PERFECT_FORWARD_SECRECY_GROUP5, PERFECT_FORWARD_SECRECY_PRIVATE};
    }

    public static String[] getSecurityProtcols() {
        return new String[] {SECURITY_PROTOCOL_ESP_WITH_AUTH, SECURITY_PROTOCOL_AH};
    }

    public static String[] getAuthAlgorithms() {
        return new String[] {AUTH_ALGORITHM_MD5, AUTH_ALGORITHM_SHA1};
    }

    public static String[] getEspAlgorithms() {
        return new String[] {ESP_ALGORITHM_AES, ESP_ALGORITHM_3DES, ESP_ALGORITHM_DES};
    }

    public static String[] getAesKeyLengths() {
        return new String[] {"16", "24", "32"};
    }

    /**
     * create a IPSecNode with default values
     * 
     */
    public IPSecNode() {
        // DefaultMutableTreeNode.toString returns this user object, so the string is the node's
        // label in a tree.
        super("IPSec Settings");
    }
    /**
     * create an IPSec Node using the saved configuration
     * @param elem
     */
    public IPSecNode(Element elem) {
        // Runs the default constructor first so the fields hold their defaults. Each
        // getAttributeValue call passes the current field as the fallback, so a missing attribute
        // or a null element keeps the default. For example, an element with only
        // SecurityProtocol="AH" yields AH with GROUP1, MD5, AES and 16.
        this();     
        if (elem != null) {
            perfectForwardSecrecy = elem.getAttributeValue("PerfectForwardSecrecy", perfectForwardSecrecy);
            securityProtocol = elem.getAttributeValue("SecurityProtocol", securityProtocol);
            espAlgorithm = elem.getAttributeValue("EspAlgorithm", espAlgorithm);
            authAlgorithm = elem.getAttributeValue("AuthAlgorithm", authAlgorithm);
            aesKeyLength = elem.getAttributeValue("EspAesKeyLength", aesKeyLength);
        }
    }
    /**
     * convert the definition to an ipsec element.
     * @return
     */
    public Element toElement() {
        Element ipsecElement = new Element("ipsec");
     
        ipsecElement.setAttribute("PerfectForwardSecrecy", perfectForwardSecrecy);
        ipsecElement.setAttribute("SecurityProtocol", securityProtocol);
        ipsecElement.setAttribute("AuthAlgorithm", authAlgorithm);        
        // Compared ignoring case: EspAlgorithm is written only for ESPWithAuth, and
        // EspAesKeyLength only when the algorithm is also AES. Omitted values read back as
        // defaults, so an AH node holding 3DES reloads with AES.
        if (this.securityProtocol.equalsIgnoreCase(SECURITY_PROTOCOL_ESP_WITH_AUTH)) {
            ipsecElement.setAttribute("EspAlgorithm", espAlgorithm);
            if (this.espAlgorithm.equalsIgnoreCase(ESP_ALGORITHM_AES)) {
                ipsecElement.setAttribute("EspAesKeyLength", aesKeyLength);
            }
        }
        
        return ipsecElement;
    }
    /**
     * @return the perfectForwardSecrecy
     */
    public String getPerfectForwardSecrecy() {
        return perfectForwardSecrecy;
    }
    /**
     * @return the securityProtocol
     */
    public String getSecurityProtocol() {
        return securityProtocol;
    }
    /**
     * @return the authAlgorithm
     */
    public String getAuthAlgorithm() {
        return authAlgorithm;
    }
    /**
     * @return the espAlgorithm
     */
    public String getEspAlgorithm() {
        return espAlgorithm;
    }
    /**
     * @return the aesKeyLength
     */
    public String getAesKeyLength() {
        return aesKeyLength;
    }
    /**
     * @param perfectForwardSecrecy the perfectForwardSecrecy to set
     */
    public void setPerfectForwardSecrecy(String perfectForwardSecrecy) {
        this.perfectForwardSecrecy = perfectForwardSecrecy;
    }
    /**
     * @param securityProtocol the securityProtocol to set
     */
    public void setSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
    }
    /**
     * @param authAlgorithm the authAlgorithm to set
     */
    public void setAuthAlgorithm(String authAlgorithm) {
        this.authAlgorithm = authAlgorithm;
    }
    /**
     * @param espAlgorithm the espAlgorithm to set
     */
    public void setEspAlgorithm(String espAlgorithm) {
        this.espAlgorithm = espAlgorithm;
    }
    /**
     * @param aesKeyLength the aesKeyLength to set
     */
    public void setAesKeyLength(String aesKeyLength) {
        this.aesKeyLength = aesKeyLength;
    }
}
