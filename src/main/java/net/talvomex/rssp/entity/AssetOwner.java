/*
 * Maps an asset owner row (a generated integer id plus a name) to a persistent entity, and
 * implements OpenJPA's PersistenceCapable contract by hand alongside Serializable and
 * Externalizable. The public accessors, equals, hashCode and toString read and write the two
 * fields only through the static pcGet/pcSet helpers. These helpers touch the field directly when
 * no state manager is attached, and otherwise report each read or change to that manager. The
 * state manager addresses the fields by number, 0 for the id and 1 for the name, through the
 * replace, provide and copy methods. Externalization writes the detached state, the state manager
 * and both fields in the order readExternal reads them back, and a static block registers the
 * class metadata once the static arrays are built.
 */
package net.talvomex.rssp.entity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

@Entity
@DataCache(enabled = false)
public class AssetOwner implements Serializable, PersistenceCapable, Externalizable
{
    /**
     * Field number 0 for the state manager. It stays null until the identity column supplies a
     * value, and while it is null, equals compares names instead.
     */
    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    @Column(name = "AssetOwnerID")
    private Integer assetOwnerID;

    /**
     * Field number 1, stored in the AssetOwnerName column; equals compares it ignoring case when
     * both ids are null.
     */
    @Column(name = "AssetOwnerName")
    private String owner;

    public AssetOwner()
    {
        // No-op
    }

    /**
     * Assigns both fields directly rather than through the setters; a freshly built instance has
     * no state manager, so the setters would do the same thing.
     */
    public AssetOwner(Integer pAssetOwnerID, String pOwner)
    {
        this();
        assetOwnerID = pAssetOwnerID;
        owner = pOwner;
    }

    /**
     * Leaves the id null so the IDENTITY strategy can fill it on insert; until then, equality
     * falls back to the name.
     */
    public AssetOwner(String pOwner)
    {
        this(null, pOwner);
    }

    /**
     * Goes through pcGetassetOwnerID so an attached state manager is told about the read; reading
     * assetOwnerID directly would skip that notification.
     */
    public Integer getAssetOwnerID()
    {
        return pcGetassetOwnerID(this);
    }

    /**
     * Routed through pcSetassetOwnerID so an attached state manager receives both the old and the
     * new value.
     */
    public void setAssetOwnerID(Integer pAssetOwnerID)
    {
        pcSetassetOwnerID(this, pAssetOwnerID);
    }

    public String getOwner()
    {
        return pcGetowner(this);
    }

    public void setOwner(String pOwner)
    {
        pcSetowner(this, pOwner);
    }
    
    /**
     * When either side has an id, the ids decide: 5 and 5 are equal whatever the names, and 5 and
     * null are not. Only when both ids are null are the names compared ignoring case, so "north"
     * equals "NORTH".
     */
    @Override
    public boolean equals(Object pObject)
    {
        boolean lEquals = false;
        
        if (this == pObject)
        {
            lEquals = true;
        }
        else if (!(pObject instanceof AssetOwner))
        {
            lEquals = false;
        }
        else
        {
            AssetOwner lAssetOwner = (AssetOwner)pObject;
            
            // True when exactly one id is null, or when both are set and differ; two null ids and
            // two equal ids fall through to the else branch.
            if (pcGetassetOwnerID(this) != null  ? !pcGetassetOwnerID(this).equals(pcGetassetOwnerID(lAssetOwner)) : pcGetassetOwnerID(lAssetOwner) != null)
            {
                lEquals = false;
            }
            else
            {
                // without an id, owners are compared by name
                if (pcGetassetOwnerID(this) == null)
                {
                    lEquals = pcGetowner(this).equalsIgnoreCase(pcGetowner(lAssetOwner));
                }
                else
                {
                    lEquals = true;
                }
            }
        }
        
        return lEquals;
    }
    
    /**
     * Every owner without an id hashes to 0, which keeps hashCode consistent with equals, because
     * unsaved owners with equal names must share a hash. A saved owner hashes as its Integer id.
     */
    @Override
    public int hashCode()
    {
        int lHashCode = pcGetassetOwnerID(this) != null  ?  pcGetassetOwnerID(this).hashCode() :  0;  
        return lHashCode;
    }
    
    /**
     * Returns the name alone, which is null for an instance built with the no-argument
     * constructor.
     */
    @Override
    public String toString()
    {
        return pcGetowner(this);
    }

    public int pcGetEnhancementContractVersion()
    {
        return 2;
    }

    /**
     * Never assigned, so it stays 0, and each absolute field number equals the local index used in
     * the switch statements below.
     */
    private static int pcInheritedFieldCount;

    /**
     * Parallel to pcFieldTypes and pcFieldFlags: position i describes field number i, so this
     * order must match the switch cases.
     */
    private static String pcFieldNames[] = { "assetOwnerID", "owner" };

    /**
     * Reads integerClass and stringClass by qualified name because they are declared further down;
     * reading them by simple name before their declaration would not compile. Each Class is
     * resolved once and cached in that field.
     */
    private static Class pcFieldTypes[] = {
            AssetOwner.integerClass != null ? AssetOwner.integerClass : (AssetOwner.integerClass = realClass("java.lang.Integer")),
            AssetOwner.stringClass != null ? AssetOwner.stringClass : (AssetOwner.stringClass = realClass("java.lang.String")) };

    private static byte pcFieldFlags[] = { 26, 26 };

    /**
     * Never assigned, so registration passes null as the persistent superclass.
     */
    private static Class pcPCSuperclass;

    /**
     * Null while the instance is unmanaged, and every pc method checks for that first. Because it
     * is transient, default serialization drops it, so writeExternal deals with it explicitly.
     */
    protected transient StateManager pcStateManager;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so static initializers
     * can call this without a try block.
     */
    static Class realClass(String pClassName)
    {
        try
        {
            return Class.forName(pClassName);
        }
        catch (ClassNotFoundException lError)
        {
            throw new NoClassDefFoundError(lError.getMessage());
        }
    }

    /**
     * Resets both managed fields to null; pcNewInstance calls this when asked to reset.
     */
    protected void pcClearFields()
    {
        assetOwnerID = null;
        owner = null;
    }

    /**
     * Creates a fresh instance bound to the given manager and fills assetOwnerID from the object
     * id, which must be an IntId or the cast fails.
     */
    public PersistenceCapable pcNewInstance(StateManager pStateManager_, Object pObjectId_, boolean pReset)
    {
        AssetOwner lMc = new AssetOwner();
        if (pReset == true)
        {
            lMc.pcClearFields();
        }
        lMc.pcStateManager = pStateManager_;
        lMc.pcCopyKeyFieldsFromObjectId(pObjectId_);
        return lMc;
    }

    public PersistenceCapable pcNewInstance(StateManager pStateManager_, boolean pReset)
    {
        AssetOwner lMc = new AssetOwner();
        if (pReset == true)
        {
            lMc.pcClearFields();
        }
        lMc.pcStateManager = pStateManager_;
        return lMc;
    }

    protected static int pcGetManagedFieldCount()
    {
        return 2;
    }

    /**
     * Pulls a new value for one field from the state manager, so a manager must be attached. With
     * no inherited fields, number 1 gives index 1 and replaces owner via replaceStringField. A
     * negative number, or any number above 1, throws IllegalArgumentException.
     */
    public void pcReplaceField(int pFieldNumber)
    {
        int lIndex = pFieldNumber - pcInheritedFieldCount;
        if (lIndex < 0)
        {
            throw new IllegalArgumentException();
        }
        switch (lIndex)
        {
            case 0:
            {
                assetOwnerID = (Integer)pcStateManager.replaceObjectField(this, pFieldNumber);
                break;
            }
            case 1:
            {
                owner = pcStateManager.replaceStringField(this, pFieldNumber);
                break;
            }
            default:
            {
                throw new IllegalArgumentException();
            }
        }
    }

    public void pcReplaceFields(int[] pFieldNumbers)
    {
        for (int i = 0; i < pFieldNumbers.length; i++)
        {
            pcReplaceField(pFieldNumbers[i]);
        }
    }

    /**
     * Mirror of pcReplaceField: it hands the current value of the numbered field to the state
     * manager instead of taking a new one, with the same number checks.
     */
    public void pcProvideField(int pFieldNumber)
    {
        int lIndex = pFieldNumber - pcInheritedFieldCount;
        if (lIndex < 0)
        {
            throw new IllegalArgumentException();
        }
        switch (lIndex)
        {
            case 0:
            {
                pcStateManager.providedObjectField(this, pFieldNumber, assetOwnerID);
                break;
            }
            case 1:
            {
                pcStateManager.providedStringField(this, pFieldNumber, owner);
                break;
            }
            default:
            {
                throw new IllegalArgumentException();
            }
        }
    }

    public void pcProvideFields(int[] pFieldNumbers)
    {
        for (int i = 0; i < pFieldNumbers.length; i++)
        {
            pcProvideField(pFieldNumbers[i]);
        }
    }

    /**
     * Copies one field by number straight from pMc's field, bypassing both state managers; the
     * index rules are the same as in pcReplaceField.
     */
    protected void pcCopyField(AssetOwner pMc, int pFieldNumber)
    {
        int lIndex = pFieldNumber - pcInheritedFieldCount;
        if (lIndex < 0)
        {
            throw new IllegalArgumentException();
        }
        switch (lIndex)
        {
            case 0:
            {
                assetOwnerID = pMc.assetOwnerID;
                break;
            }
            case 1:
            {
                owner = pMc.owner;
                break;
            }
            default:
            {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Both instances must share one non-null state manager. The mismatch check runs first, so two
     * unmanaged instances pass it and then hit IllegalStateException. A non-AssetOwner argument
     * fails the cast.
     */
    public void pcCopyFields(Object pMc, int[] pFieldNumbers)
    {
        AssetOwner lMc = (AssetOwner)pMc;
        if (lMc.pcStateManager != this.pcStateManager)
        {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null)
        {
            throw new IllegalStateException();
        }
        for (int i = 0; i < pFieldNumbers.length; i++)
        {
            pcCopyField(lMc, pFieldNumbers[i]);
        }
    }

    /**
     * This and the status queries below answer null or false without a state manager, and
     * otherwise ask it.
     */
    public Object pcGetGenericContext()
    {
        if (this.pcStateManager == null)
        {
            return null;
        }
        else
        {
            return this.pcStateManager.getGenericContext();
        }
    }

    public Object pcFetchObjectId()
    {
        if (this.pcStateManager == null)
        {
            return null;
        }
        else
        {
            return this.pcStateManager.fetchObjectId();
        }
    }

    public boolean pcIsDeleted()
    {
        if (this.pcStateManager == null)
        {
            return false;
        }
        else
        {
            return this.pcStateManager.isDeleted();
        }
    }

    /**
     * Calls RedefinitionHelper.dirtyCheck on the manager before reading isDirty, so the answer
     * comes after that check.
     */
    public boolean pcIsDirty()
    {
        if (this.pcStateManager == null)
        {
            return false;
        }
        else
        {
            StateManager lSM = this.pcStateManager;
            RedefinitionHelper.dirtyCheck(lSM);
            return lSM.isDirty();
        }
    }

    public boolean pcIsNew()
    {
        if (this.pcStateManager == null)
        {
            return false;
        }
        else
        {
            return this.pcStateManager.isNew();
        }
    }

    public boolean pcIsPersistent()
    {
        if (this.pcStateManager == null)
        {
            return false;
        }
        else
        {
            return this.pcStateManager.isPersistent();
        }
    }

    public boolean pcIsTransactional()
    {
        if (this.pcStateManager == null)
        {
            return false;
        }
        else
        {
            return this.pcStateManager.isTransactional();
        }
    }

    public boolean pcSerializing()
    {
        if (this.pcStateManager == null)
        {
            return false;
        }
        else
        {
            return this.pcStateManager.serializing();
        }
    }

    /**
     * Does nothing when unmanaged, since there is no manager to record the change.
     */
    public void pcDirty(String pFieldName)
    {
        if (this.pcStateManager == null)
        {
            return;
        }
        else
        {
            this.pcStateManager.dirty(pFieldName);
        }
    }

    public StateManager pcGetStateManager()
    {
        return this.pcStateManager;
    }

    public Object pcGetVersion()
    {
        if (this.pcStateManager == null)
        {
            return null;
        }
        else
        {
            return this.pcStateManager.getVersion();
        }
    }

    /**
     * Synchronized so concurrent replacements cannot interleave. An existing manager decides the
     * result through replaceStateManager, while an unmanaged instance simply takes the new one.
     */
    public synchronized void pcReplaceStateManager(StateManager pStateManager_) throws SecurityException
    {
        if (this.pcStateManager != null)
        {
            this.pcStateManager = this.pcStateManager.replaceStateManager(pStateManager_);
        }
        else
        {
            this.pcStateManager = pStateManager_;
        }
    }

    /**
     * Both copies from key fields into an object id throw InternalException unconditionally; only
     * the opposite direction, from an IntId into the entity, is carried out.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier pFieldSupplier, Object pObjectId_)
    {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object pObjectId_)
    {
        throw new InternalException();
    }

    /**
     * Unwraps the IntId and stores its int, boxed, at field number 0 through the consumer instead
     * of writing assetOwnerID itself.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer pFieldConsumer, Object pObjectId_)
    {
        IntId lId = (IntId)pObjectId_;
        pFieldConsumer.storeObjectField(0 + pcInheritedFieldCount, new Integer(lId.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object pObjectId_)
    {
        IntId lId = (IntId)pObjectId_;
        assetOwnerID = new Integer(lId.getId());
    }

    public Object pcNewObjectIdInstance(Object pObject)
    {
        return new IntId(assetOwnerClass != null ? assetOwnerClass : (assetOwnerClass = realClass("net.talvomex.rssp.entity.AssetOwner")), (String)pObject);
    }

    /**
     * Wraps the current assetOwnerID in an IntId tagged with this class, resolving and caching
     * assetOwnerClass on first use.
     */
    public Object pcNewObjectIdInstance()
    {
        return new IntId(assetOwnerClass != null ? assetOwnerClass : (assetOwnerClass = realClass("net.talvomex.rssp.entity.AssetOwner")), this.assetOwnerID);
    }

    /**
     * Class caches shared by all instances and filled lazily. They have no initializers, so
     * reaching these declarations does not overwrite the values that the pcFieldTypes initializer
     * stored earlier.
     */
    static Class integerClass;

    static Class stringClass;

    static Class assetOwnerClass;

    /**
     * Without a state manager it returns the raw field; otherwise it first reports the read of
     * field 0 through accessingField.
     */
    private static final Integer pcGetassetOwnerID(AssetOwner pInstance)
    {
        if (pInstance.pcStateManager == null)
        {
            return pInstance.assetOwnerID;
        }
        int lPos = pcInheritedFieldCount + 0;
        pInstance.pcStateManager.accessingField(lPos);
        return pInstance.assetOwnerID;
    }

    /**
     * When managed, the field is not assigned here: the old and new values go to
     * settingObjectField, and storing the value is left to the state manager.
     */
    private static final void pcSetassetOwnerID(AssetOwner pInstance, Integer pValue)
    {
        if (pInstance.pcStateManager == null)
        {
            pInstance.assetOwnerID = pValue;
            return;
        }
        int lPos = pcInheritedFieldCount + 0;
        pInstance.pcStateManager.settingObjectField(pInstance, lPos, pInstance.assetOwnerID, pValue, 0);
    }

    private static final String pcGetowner(AssetOwner pInstance)
    {
        if (pInstance.pcStateManager == null)
        {
            return pInstance.owner;
        }
        int lPos = pcInheritedFieldCount + 1;
        pInstance.pcStateManager.accessingField(lPos);
        return pInstance.owner;
    }

    private static final void pcSetowner(AssetOwner pInstance, String pValue)
    {
        if (pInstance.pcStateManager == null)
        {
            pInstance.owner = pValue;
            return;
        }
        int lPos = pcInheritedFieldCount + 1;
        pInstance.pcStateManager.settingStringField(pInstance, lPos, pInstance.owner, pValue, 0);
    }

    /**
     * A manager's answer wins. Without one, a detached state other than DESERIALIZED, or a
     * non-null id, counts as detached. Otherwise the result is null, meaning unknown, because
     * pcisDetachedStateDefinitive returns false.
     */
    public Boolean pcIsDetached()
    {
        if (pcStateManager != null)
        {
            if (pcStateManager.isDetached())
            {
                return Boolean.TRUE;
            }
            else
            {
                return Boolean.FALSE;
            }
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
        {
            return Boolean.TRUE;
        }
        if (assetOwnerID != null)
        {
            return Boolean.TRUE;
        }
        if (!pcisDetachedStateDefinitive())
        {
            return null;
        }
        return Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive()
    {
        return false;
    }

    /**
     * Transient; writeExternal and readExternal write and read it explicitly.
     */
    private transient Object pcDetachedState;

    public Object pcGetDetachedState()
    {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object pDetachedState)
    {
        pcDetachedState = pDetachedState;
    }

    /**
     * Must read in the order writeExternal writes: unmanaged data, detached state, state manager,
     * id, then name. The fields are assigned directly, bypassing the pcSet helpers.
     */
    public void readExternal(ObjectInput pObjectInput) throws IOException, ClassNotFoundException
    {
        pcReadUnmanaged(pObjectInput);
        pcSetDetachedState(pObjectInput.readObject());
        pcReplaceStateManager((StateManager)pObjectInput.readObject());
        assetOwnerID = (Integer)pObjectInput.readObject();
        owner = (String)pObjectInput.readObject();
    }

    protected void pcReadUnmanaged(ObjectInput pObjectInput) throws IOException, ClassNotFoundException
    {
        // no-op
    }

    /**
     * With no state manager, it writes the detached state and a null manager before the two
     * fields. With a manager, the method ends early when writeDetached returns true.
     */
    public void writeExternal(ObjectOutput pObjectOutput) throws IOException
    {
        pcWriteUnmanaged(pObjectOutput);
        if (pcStateManager != null)
        {
            if (pcStateManager.writeDetached(pObjectOutput))
            {
                return;
            }
        }
        else
        {
            pObjectOutput.writeObject(pcGetDetachedState());
            pObjectOutput.writeObject(null);
        }

        pObjectOutput.writeObject(assetOwnerID);
        pObjectOutput.writeObject(owner);
    }

    protected void pcWriteUnmanaged(ObjectOutput pObjectOutput) throws IOException
    {
        // no-op
    }

    /**
     * Runs after the static arrays above have their values, because static initializers execute in
     * textual order; moving this block higher would register null arrays. It also registers the
     * alias "AssetOwner".
     */
    static
    {
        PCRegistry.register(assetOwnerClass != null ? assetOwnerClass : (assetOwnerClass = realClass("net.talvomex.rssp.entity.AssetOwner")), pcFieldNames, pcFieldTypes,
                        pcFieldFlags, pcPCSuperclass, "AssetOwner", new AssetOwner());
    }
}
