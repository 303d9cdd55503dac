/*
 * A named view holding an asset tree and a sensor tree, with an id that stays null until given
 * through the four-argument constructor or setId; isAssigned reports whether that has happened.
 * The dirty flag starts false and changes only through markDirty and markClean, so replacing a
 * tree or the name does not mark the view dirty.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public class ManagedView implements Serializable, Versionable
{
    private String viewName;
    private Integer viewId;
    
    protected Tree assetTree;
    protected Tree sensorTree;
    
    private boolean dirty = false;
    
    public ManagedView( String viewName, Tree assetTree, Tree sensorTree ) 
    {
        this.viewName = viewName;
        this.assetTree = assetTree;
        this.sensorTree = sensorTree;
        this.viewId = null;
    }
    
    public ManagedView( String viewName, Tree assetTree, Tree sensorTree, int id ) 
    {
        this.viewName   = viewName;
        this.assetTree  = assetTree;
        this.sensorTree = sensorTree;
        this.viewId     = new Integer( id );
    }
    
    public Tree getAssetTreeNode() 
    {
        return assetTree;
    }
    
    public Tree getSensorTreeNode() 
    {
        return sensorTree;
    }    
    
    public String getName() 
    {
        return viewName;
    }

    public Integer getId() 
    {
        return viewId;
    }
    
    public void setAssetTreeNode( Tree treeNode ) {
        assetTree = treeNode;
    }
    
    public void setSensorTreeNode( Tree treeNode ) {
        sensorTree = treeNode;
    }    
    
    public void setViewName( String viewName ) {
        this.viewName = viewName;
    }
    
    /**
     * Boxes the int, so isAssigned returns true from then on; passing null to setId(Integer) makes
     * the view unassigned again.
     */
    public void setId( int id ) {
        this.viewId = new Integer( id );
    }
    
    public void setId( Integer id ) {
        this.viewId = id;
    }
    
    public String toString() 
    {
        return viewName;
    }
    
    public boolean isAssigned()
    {
        if( viewId == null ) {
            return false;
        }
        
        return true;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public void markClean()
    {
        dirty = false;
    }

    public void markDirty()
    {
        dirty = true;
    }     
}
