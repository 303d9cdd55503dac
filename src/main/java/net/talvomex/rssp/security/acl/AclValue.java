package net.talvomex.rssp.security.acl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import net.talvomex.rssp.security.principal.DbPrincipal;

/**
 * The persisted access control list: its owner and its grants (GrantList rows with its ACLID).
 */
@Entity
@Table(name = "ACL")
public class AclValue implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    private Integer id;
    private DbPrincipal owner;
    private Collection<GrantValue> grants = new ArrayList<GrantValue>();

    /**
     * For JPA.
     */
    public AclValue()
    {
    }

    public AclValue(DbPrincipal owner)
    {
        this.owner = owner;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ACLID")
    public Integer getID()
    {
        return id;
    }

    protected void setID(Integer id)
    {
        this.id = id;
    }

    @ManyToOne
    @JoinColumn(name = "OwnerID")
    public DbPrincipal getOwner()
    {
        return owner;
    }

    public void setOwner(DbPrincipal owner)
    {
        this.owner = owner;
    }

    /**
     * The live grants; a List, since GrantValue refuses equals and hashCode.
     */
    @OneToMany(mappedBy = "acl", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    public Collection<GrantValue> getGrants()
    {
        return grants;
    }

    protected void setGrants(Collection<GrantValue> grants)
    {
        this.grants = grants;
    }

    /**
     * @return an ACL of the same id and owner with copies of the grants, so that changes to
     *         the copy do not reach this one
     */
    public Object clone()
    {
        AclValue copy = new AclValue(getOwner());
        copy.setID(getID());
        Collection<GrantValue> copyGrants = new ArrayList<GrantValue>();
        for (GrantValue g : getGrants())
        {
            copyGrants.add(new GrantValue(copy, g.getPrincipal(), g.getPermissionTarget(), g.getPermissionAction()));
        }
        copy.setGrants(copyGrants);
        return copy;
    }
}
