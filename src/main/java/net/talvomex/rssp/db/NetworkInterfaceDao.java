/*
 * Finds NetworkInterface entities by IPv4 or IPv6 address through the entity manager given to the
 * constructor. IpConversion turns the text address into the numeric values that the entity's
 * columns store.
 */
package net.talvomex.rssp.db;

import java.net.UnknownHostException;

import javax.persistence.EntityManager;

import net.talvomex.rssp.entity.NetworkInterface;
import net.talvomex.util.IpConversion;

public class NetworkInterfaceDao extends JpaDaoImpl<NetworkInterface> {
    
    
    public NetworkInterfaceDao(EntityManager entityManager) {
        super(NetworkInterface.class);
        setEntityManager(entityManager);
    }
    
    /**
     * An IPv6 address is stored as two longs: the first element from toLongArray is matched
     * against the high column and the second against the low column.
     */
    public NetworkInterface findByIpv6(String ip) throws UnknownHostException  {
        Long[] v6 = IpConversion.toLongArray(ip);
        
        return findSingle(createQuickQuery()
            .alias("nic")
            .where(
                "nic.ipv6HighBytes = ? and nic.ipv6LowBytes = ?", 
                v6[0], 
                v6[1]
            )
        );
    }
    
    public NetworkInterface findByIpv4(String ip) {
        
        return findSingle(createQuickQuery()
             .alias("nic")
             .where("nic.ipv4Number=?", Long.valueOf(IpConversion.toIpNbr(ip).longValue()))
        );
    }
    
    /**
     * Only the IPv4 lookup is used here, so the match is on ipv4Number. When no row matches, a new
     * entity is built from the string and created.
     */
    public NetworkInterface createIfNotDefined(String ip) {
        NetworkInterface nic = findByIpv4(ip);
        if (nic == null)
            nic = create(new NetworkInterface(ip));
        
        return nic;
    }
    

}
