/*
 * JPA DAO for Host entities that uses the entity manager passed in.
 */
package net.talvomex.rssp.db;

import javax.persistence.EntityManager;

import net.talvomex.rssp.entity.Host;

public class AssetDao extends JpaDaoImpl<Host> {

    public AssetDao(EntityManager entityManager){
        super(Host.class);
        this.entityManager=entityManager;
    }

}
