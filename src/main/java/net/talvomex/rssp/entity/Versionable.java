/*
 * Lets an object report unsaved changes and be marked clean again.
 */
package net.talvomex.rssp.entity;

public interface Versionable
{
    
    public boolean isDirty();
    
    public void markClean();

}
