/*
 * Embeddable key that pairs an object type with an object name, stored in the columns ObjectType
 * and ObjectName, and that implements OpenJPA's PersistenceCapable contract itself. The public
 * getters and setters read and write the fields directly when no StateManager is attached. When
 * one is attached, they report each access or change to it by absolute field index, which is
 * pcInheritedFieldCount plus a local index (name is 0 and type is 1, the order of pcFieldNames).
 * The static initializer registers this field metadata with PCRegistry when the class loads.
 * writeExternal and readExternal move the detached state and the state-manager slot ahead of the
 * two fields, in matching order.
 */
package net.talvomex.rssp.security.acl;

@javax.persistence.Embeddable
public class ObjectAclKy implements java.io.Serializable, org.apache.openjpa.enhance.PersistenceCapable, java.io.Externalizable
{
    private String type;
	
	private String name;
	
	public ObjectAclKy()
	{
		
	}
	
	public ObjectAclKy(String type, String name)
	{
		this.type = type;
		this.name = name;
	}
	
	/**
	 * When managed, accessingField runs before the read so the state manager can load the value
	 * first; type uses local index 1.
	 */
	@javax.persistence.Column(name="ObjectType")
	public String getType()
	{
		if(pcStateManager == null)
			return pcgetType();
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetType();
	}
	
	/**
	 * When managed, the field is not assigned here: settingStringField receives the old and new
	 * values and does the write through the state manager.
	 */
	protected void setType(String type)
	{
		if(pcStateManager == null)
		{
			pcsetType(type);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetType(), type, 0);
	}
	
	/**
	 * name uses local index 0.
	 */
	@javax.persistence.Column(name="ObjectName")
	public String getName()
	{
		if(pcStateManager == null)
			return pcgetName();
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetName();
	}
	
	protected void setName(String name)
	{
		if(pcStateManager == null)
		{
			pcsetName(name);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 0, pcgetName(), name, 0);
	}

	/**
	 * name is compared null-safely, but type is compared with this.type.equals, so this instance's
	 * type must be non-null.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		if (!(obj instanceof ObjectAclKy))
		{
			return false;
		}
		
		ObjectAclKy ok = (ObjectAclKy)obj;
		if (name != null ? !name.equals(ok.name) : ok.name != null)
		{
			return false;
		}
		
		if (!type.equals(ok.type))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Combines the same two fields as equals, so equal keys give equal hashes; for example, type
	 * "A" (hash 65) with a null name gives 29 * 65 + 0 = 1885.
	 */
	public int hashCode()
	{
		int ret;
		ret = type.hashCode();
		ret = 29 * ret + (name != null ? name.hashCode() : 0);
		return ret;
	}

	// PersistenceCapable interface
	public int pcGetEnhancementContractVersion()
	{
		return 2;
	}

	/**
	 * Resolves a class by name for the cached Class fields filled in the static initializer, and
	 * turns a missing class into NoClassDefFoundError.
	 */
	static java.lang.Class class$(String s)
	{
		try
		{
			return java.lang.Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	/**
	 * pcNewInstance calls this when its flag is true, which leaves a fresh instance with both
	 * fields null.
	 */
	protected void pcClearFields()
	{
		pcsetName(null);
		pcsetType(null);
	}

	/**
	 * Binds the new instance to the given state manager; copying key fields from the id does
	 * nothing here because this type has no identity fields.
	 */
	public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager statemanager, Object obj, boolean flag)
	{
		ObjectAclKy objectaclky = new ObjectAclKy();
		if(flag)
			objectaclky.pcClearFields();
		objectaclky.pcStateManager = statemanager;
		objectaclky.pcCopyKeyFieldsFromObjectId(obj);
		return objectaclky;
	}

	public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager statemanager, boolean flag)
	{
		ObjectAclKy objectaclky = new ObjectAclKy();
		if(flag)
			objectaclky.pcClearFields();
		objectaclky.pcStateManager = statemanager;
		return objectaclky;
	}

	protected static int pcGetManagedFieldCount()
	{
		return 2;
	}

	/**
	 * Subtracts the inherited count to get a local index; anything outside 0..1 throws, and a
	 * valid index pulls the new value from the state manager.
	 */
	public void pcReplaceField(int i)
	{
		i -= pcInheritedFieldCount;
		if(i < 0)
			throw new IllegalArgumentException();
		switch(i)
		{
		case 0:
			pcsetName(pcStateManager.replaceStringField(this, i + pcInheritedFieldCount));
			return;

		case 1:
			pcsetType(pcStateManager.replaceStringField(this, i + pcInheritedFieldCount));
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int ai[])
	{
		for(int i = 0; i < ai.length; i++)
			pcReplaceField(ai[i]);

	}

	/**
	 * Works the other way from pcReplaceField: it hands the current value of the indexed field to
	 * the state manager.
	 */
	public void pcProvideField(int i)
	{
		i -= pcInheritedFieldCount;
		if(i < 0)
			throw new IllegalArgumentException();
		switch(i)
		{
		case 0:
			pcStateManager.providedStringField(this, i + pcInheritedFieldCount, pcgetName());
			return;

		case 1:
			pcStateManager.providedStringField(this, i + pcInheritedFieldCount, pcgetType());
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int ai[])
	{
		for(int i = 0; i < ai.length; i++)
			pcProvideField(ai[i]);

	}

	protected void pcCopyField(ObjectAclKy objectaclky, int i)
	{
		i -= pcInheritedFieldCount;
		if(i < 0)
			throw new IllegalArgumentException();
		switch(i)
		{
		case 0:
			pcsetName(objectaclky.pcgetName());
			return;

		case 1:
			pcsetType(objectaclky.pcgetType());
			return;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Both instances must share the same non-null state manager, and this is checked before any
	 * field is copied.
	 */
	public void pcCopyFields(Object obj, int ai[])
	{
		ObjectAclKy objectaclky = (ObjectAclKy)obj;
		if(objectaclky.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if(pcStateManager == null)
			throw new IllegalStateException();
		for(int i = 0; i < ai.length; i++)
			pcCopyField(objectaclky, ai[i]);

	}

	public Object pcGetGenericContext()
	{
		return pcStateManager == null ? null : pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId()
	{
		return pcStateManager == null ? null : pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted()
	{
		return pcStateManager == null ? false : pcStateManager.isDeleted();
	}

	/**
	 * dirtyCheck runs before isDirty so changes not yet reported to the state manager are counted.
	 */
	public boolean pcIsDirty()
	{
		if(pcStateManager == null)
		{
			return false;
		} else
		{
			org.apache.openjpa.enhance.StateManager statemanager = pcStateManager;
			org.apache.openjpa.enhance.RedefinitionHelper.dirtyCheck(statemanager);
			return statemanager.isDirty();
		}
	}

	public boolean pcIsNew()
	{
		return pcStateManager == null ? false : pcStateManager.isNew();
	}

	public boolean pcIsPersistent()
	{
		return pcStateManager == null ? false : pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional()
	{
		return pcStateManager == null ? false : pcStateManager.isTransactional();
	}

	public boolean pcSerializing()
	{
		return pcStateManager == null ? false : pcStateManager.serializing();
	}

	public void pcDirty(String s)
	{
		if(pcStateManager == null)
		{
			return;
		} else
		{
			pcStateManager.dirty(s);
			return;
		}
	}

	public org.apache.openjpa.enhance.StateManager pcGetStateManager()
	{
		return pcStateManager;
	}

	public Object pcGetVersion()
	{
		return pcStateManager == null ? null : pcStateManager.getVersion();
	}

	/**
	 * If a state manager is already attached, it decides what replaces it; otherwise the argument
	 * is adopted as is.
	 */
	public synchronized void pcReplaceStateManager(org.apache.openjpa.enhance.StateManager statemanager) throws SecurityException
	{
		if(pcStateManager != null)
		{
			pcStateManager = pcStateManager.replaceStateManager(statemanager);
		} else
		{
			pcStateManager = statemanager;
		}
	}

	/**
	 * Left empty because an embeddable with no key fields has nothing to copy to or from an object
	 * id.
	 */
	public void pcCopyKeyFieldsToObjectId(org.apache.openjpa.enhance.FieldSupplier fieldsupplier, Object obj)
	{
	}

	public void pcCopyKeyFieldsToObjectId(Object obj)
	{
	}

	public void pcCopyKeyFieldsFromObjectId(org.apache.openjpa.enhance.FieldConsumer fieldconsumer, Object obj)
	{
	}

	public void pcCopyKeyFieldsFromObjectId(Object obj)
	{
	}

	/**
	 * No object id class exists for this type, so both factories return null.
	 */
	public Object pcNewObjectIdInstance()
	{
		return null;
	}

	public Object pcNewObjectIdInstance(Object obj)
	{
		return null;
	}

	protected String pcgetName()
	{
		return name;
	}

	protected void pcsetName(String s)
	{
		name = s;
	}

	protected String pcgetType()
	{
		return type;
	}

	protected void pcsetType(String s)
	{
		type = s;
	}

	/**
	 * Returns a three-way answer. An attached manager decides. Otherwise, any detached state other
	 * than the DESERIALIZED marker means detached. Because pcisDetachedStateDefinitive returns
	 * false, the remaining case is null, meaning unknown.
	 */
	public Boolean pcIsDetached()
	{
		if(pcStateManager != null)
		{
			if(pcStateManager.isDetached())
				return Boolean.TRUE;
			else
				return Boolean.FALSE;
		}
		if(pcGetDetachedState() != null && pcGetDetachedState() != org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED)
			return Boolean.TRUE;
		if(pcisDetachedStateDefinitive())
			return Boolean.FALSE;
		else
			return null;
	}

	private boolean pcisDetachedStateDefinitive()
	{
		return false;
	}

	public Object pcGetDetachedState()
	{
		return pcDetachedState;
	}

	public void pcSetDetachedState(Object obj)
	{
		pcDetachedState = obj;
	}

	/**
	 * The read order must mirror writeExternal: unmanaged data, detached state, state manager,
	 * name, type.
	 */
	public void readExternal(java.io.ObjectInput objectinput)
		throws java.io.IOException, ClassNotFoundException
	{
		pcReadUnmanaged(objectinput);
		pcSetDetachedState(objectinput.readObject());
		pcReplaceStateManager((org.apache.openjpa.enhance.StateManager)objectinput.readObject());
		pcsetName((String)objectinput.readObject());
		pcsetType((String)objectinput.readObject());
	}

	protected void pcReadUnmanaged(java.io.ObjectInput objectinput)
		throws java.io.IOException, ClassNotFoundException
	{
	}

	/**
	 * If writeDetached returns true, the state manager has already written this object and the
	 * fields are skipped. When unmanaged, a null is written in the manager slot so readExternal
	 * still finds the same sequence.
	 */
	public void writeExternal(java.io.ObjectOutput objectoutput)
		throws java.io.IOException
	{
		pcWriteUnmanaged(objectoutput);
		if(pcStateManager != null)
		{
			if(pcStateManager.writeDetached(objectoutput))
				return;
		} else
		{
			objectoutput.writeObject(pcGetDetachedState());
			objectoutput.writeObject(null);
		}
		objectoutput.writeObject(pcgetName());
		objectoutput.writeObject(pcgetType());
	}

	protected void pcWriteUnmanaged(java.io.ObjectOutput objectoutput)
		throws java.io.IOException
	{
	}

	/**
	 * Not assigned in this class, so it stays 0 and absolute indices equal local ones.
	 */
	private static int pcInheritedFieldCount;

	/**
	 * Transient, but writeExternal writes it explicitly.
	 */
	private transient java.lang.Object pcDetachedState;

	protected transient org.apache.openjpa.enhance.StateManager pcStateManager;

	private static Class pcPCSuperclass;

	/**
	 * This order sets the local indices used in the switch statements; pcFieldTypes and
	 * pcFieldFlags line up with it position by position.
	 */
	private static String pcFieldNames[] = {
			"name", "type"
	};
	private static Class pcFieldTypes[];
	private static byte pcFieldFlags[] = {
			26, 26
	};
	static Class class$java$lang$String;
	static Class class$net$iss$rssp$security$acl$ObjectAclKy;

	 /**
	  * Registers the class with its field names, types and flags, the unset pcPCSuperclass and a
	  * template instance that PCRegistry can use to create new instances.
	  */
	 static 
	{
		pcFieldTypes = (new Class[] {
			(class$java$lang$String != null) ?
			class$java$lang$String :
			(class$java$lang$String = class$("java.lang.String")),
			(class$java$lang$String != null) ?
			class$java$lang$String :
			(class$java$lang$String = class$("java.lang.String"))
		});
		org.apache.openjpa.enhance.PCRegistry.register((class$net$iss$rssp$security$acl$ObjectAclKy != null) ?
			class$net$iss$rssp$security$acl$ObjectAclKy :
			(class$net$iss$rssp$security$acl$ObjectAclKy = class$("net.talvomex.rssp.security.acl.ObjectAclKy")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, null, new ObjectAclKy());
	}
}
