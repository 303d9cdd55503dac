/*
 * Integer codes returned by CertificateManager.status, one for each way verify can end.
 */
package net.talvomex.rssp.security.cert;

public interface CertificateStatus {
    
    public static final int VALID           = 0;
    public static final int NOT_YET_VALID   = 1;
    public static final int EXPIRED         = 2;
    public static final int REVOKED         = 3;
    public static final int INVALID         = 4;
    
}
/** end of CertificateStatus.java **/
