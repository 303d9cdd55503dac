/*
 * Base record for configurable ticketing items. It holds an id, name, description, stock and
 * active flags, a persisted flag and a pending database action code. Identity rests on the id
 * alone: equals and hashCode use only it, and idComparator sorts by it as a number. TicketStatus
 * and TicketingProvider extend it, and TicketingProvider overrides several accessors.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;
import java.util.Comparator;

public class TicketingConfigInstance implements	Serializable
{

    /**
     * Codes for dbProcessType that tell which database action is pending; DB_PROCESS_NONE shares
     * the value 0 with EMPTY.
     */
    public static final int EMPTY = 0;
    public static final int DB_PROCESS_NONE = EMPTY;
    public static final int DB_PROCESS_ADD = 1;
    public static final int DB_PROCESS_UPDATE = 2;
    public static final int DB_PROCESS_DELETE = 3;

	protected boolean isPersisted;
	protected int dbProcessType;
	protected String name;
	protected String id;
	protected boolean isStock;
	protected String description;
	protected boolean isActive;
	
	/**
	 * Defaults go through the setters, so a subclass that overrides a setter sees these calls
	 * during construction, before its own field initializers run.
	 */
	public TicketingConfigInstance()
	{
		setName( "" );
		setId( "0" );
		setIsStock( false );
		setDescription( "" );
		setPersisted( false );
		setActive( true );
		setDbProcessType( DB_PROCESS_NONE );
	}
	
	public TicketingConfigInstance( TicketingConfigInstance orig )
	{
		// Runs the defaults first, then overwrites each field from orig. The getters dispatch on
		// orig's class, so copying a TicketingProvider picks up its provider name and description.
		this();
		
		setName( orig.getName() );
		setId( orig.getId() );
		setIsStock( orig.isStock );
		setDescription( orig.getDescription() );
		setPersisted( orig.isPersisted() );
		setActive( orig.isActive() );
		setDbProcessType( orig.getDbProcessType() );
	}

	public String getName()
	{
		return name;
	}

	public String getId()
	{
		return id;
	}

	public boolean isStock()
	{
		return isStock;
	}

	public void setName( String name )
	{
		this.name = name;
	}
	
	public void setId( String id )
	{
		this.id = id;
	}
	
	public void setIsStock( boolean isStock )
	{
		this.isStock = isStock;
	}
	
	public void setDescription( String description )
	{
		this.description = description;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer( "ID = " );
		buffer.append( id ).append( ", name = " ).append( name );		
		if ( description != null )
		{
			buffer.append( ", description = " ).append( description );
		}				
		return buffer.toString();
	}

	public boolean isPersisted()
	{
		return isPersisted;
	}

	public void setPersisted( boolean persisted )
	{
		isPersisted = persisted;
	}

	public int getDbProcessType()
	{
		return dbProcessType;
	}

	public void setDbProcessType( int dbProcessType )
	{
		this.dbProcessType = dbProcessType;
	}

	public boolean isActive()
	{
		return isActive;
	}

	public void setActive( boolean active )
	{
		isActive = active;
	}
	
	public boolean equals( Object o )
	{
		if ( this == o )
		{
			return true;
		}
				
		if ( ! ( o instanceof TicketingConfigInstance ) )
		{
			return false;
		}

		TicketingConfigInstance ticketingConfigInstance = ( TicketingConfigInstance )o;

		// Two null ids count as equal; a non-null id must match by String.equals.
		if ( ( ( id != null ) ? ! id.equals( ticketingConfigInstance.id ) : ticketingConfigInstance.id != null ) )
		{
			return false;
		}

		return true;
	}
	
	public int hashCode()
	{
	    int result;
	    result = ( id != null ? id.hashCode() : 0 );
	    return result;
	}
	
			
	// Orders instances by their numeric id
	public static final Comparator<TicketingConfigInstance> idComparator = new Comparator()
	{
		public int compare( Object o1, Object o2 )
		{
			String s1 = ( ( TicketingConfigInstance ) o1 ).getId();
			String s2 = ( ( TicketingConfigInstance ) o2 ).getId();
			
			// Each id must parse as a decimal int, otherwise Integer throws NumberFormatException.
			// For ids "9" and "10" the result is -1, so 9 sorts before 10, unlike plain string
			// order.
			int value1 = new Integer( s1 );
			int value2 = new Integer( s2 );			
			return value1 - value2;
		}
	};

}//end class TicketingConfigInstance
