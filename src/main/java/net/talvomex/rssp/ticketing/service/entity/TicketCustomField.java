package net.talvomex.rssp.ticketing.service.entity;

/**
 * This class describes a custom field of a ticket category.
 * 
 */
public class TicketCustomField extends TicketingConfigInstance
{
	
/** Flag to indicate whether the field is large **/
	protected boolean isVeryLarge;
	
	/** category Id **/
	protected String categoryId;
	
	/** tab order */
	protected int tabOrder;
	
	/**
	 * Constructor
	 *
	 */
	public TicketCustomField() 
	{
		// The description starts as an empty string rather than null.
		setDescription("");
		this.setIsVeryLarge(false);
	}
	

	/**
	 * sets the tab order for the custom field {@see tabOrder}.
	 * @param tabOrder
	 */
	public void setTabOrder(int tabOrder)
	{
		this.tabOrder = tabOrder;
	}
	
	/**
	 * get the tab order {@see taborder}.
	 * @return
	 */
	public int getTabOrder()
	{
		return tabOrder;
	}
	
	/**
	 * sets the category id.
	 * @param id
	 */
	public void setCategoryId(String id)
	{
		categoryId = id;
	}
	
	/**
	 * gets the category id.
	 * @return
	 */
	public String getCategoryId()
	{
		return categoryId;
	}
	
	/**
	 * sets whether field is large 
	 * @see #isVeryLarge
	 * @param isVeryLarge
	 */
	public void setIsVeryLarge(boolean isVeryLarge)
	{
		this.isVeryLarge = isVeryLarge;
	}
	
	/**
	 * gets whether the field is large 
	 * {@link #isVeryLarge}
	 * @return
	 */
	public boolean isVeryLarge()
	{
		return isVeryLarge;
	}

	/**
	 * gets the tring reprensentation of an object of this type.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(super.toString());	
		return buffer.toString();	
	}
	
	/**
	 * sets he active flag
	 */
	public void setIsActive(boolean bool)
	{
		// isActive is an inherited field; this setter and getter work directly on it.
		isActive = bool;
	}
	
	/**
	 *  Gets the active flag
	 */
	public boolean isActive()
	{
		return isActive;
	}
	
	
}
