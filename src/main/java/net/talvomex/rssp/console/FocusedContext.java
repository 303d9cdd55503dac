/*
 * Records what is focused, either as a cloned managed object or as a plain name and type-name
 * pair. When a managed object is held, name queries are answered from it.
 */
package net.talvomex.rssp.console;

import net.talvomex.rssp.console.grouping.ManagedObject;

public class FocusedContext
{
    ManagedObject clonedManagedObject;

    String focusedObjectName;

    String focusedObjectTypeName;

    public FocusedContext(ManagedObject managedObject)
    {
        // A clone is stored rather than the caller's instance.
        this.clonedManagedObject = (ManagedObject) managedObject.clone();
    }

    public FocusedContext(String focusedObjectName, String focusedObjectTypeName)
    {
        this.focusedObjectName = focusedObjectName;
        this.focusedObjectTypeName = focusedObjectTypeName;
    }

    /*
     * FocusedContext for a managed object
     */
    public FocusedContext(ManagedObject managedObject, String focusedObjectTypeName)
    {
        this(managedObject);
        this.focusedObjectTypeName = focusedObjectTypeName;
    }

    public ManagedObject getClonedManagedObject()
    {
        return clonedManagedObject;
    }

    public String getFocusedObjectName()
    {
        // A held managed object overrides the name field, so setFocusedObjectName has no visible
        // effect once an object is set.
        if (clonedManagedObject != null)
            return clonedManagedObject.getName();
        else
            return focusedObjectName;
    }

    public String getFocusedObjectTypeName()
    {
        if (clonedManagedObject != null && focusedObjectTypeName == null)
            return clonedManagedObject.getName();
        else
            return focusedObjectTypeName;
    }

    public void setFocusedObjectName(String focusedObjectName)
    {
        this.focusedObjectName = focusedObjectName;
    }
}
