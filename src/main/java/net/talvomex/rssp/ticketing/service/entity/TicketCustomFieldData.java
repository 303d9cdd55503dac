package net.talvomex.rssp.ticketing.service.entity;

/**
 * Field data adds one string value on top of the field definition, and that value stays null until
 * it is set.
 */
public class TicketCustomFieldData extends TicketCustomField
{
	/** This field value. */
	protected String fieldData;
	
	public TicketCustomFieldData() 
	{
	}
	
	/**
	 * gets the filed data. {@link #fieldData}
	 * @return
	 */
	public String getFieldData()
	{
		return fieldData;
	}
	
	/**
	 * sets the field data. {@link #fieldData}
	 * @param fieldData
	 */
	public void setFieldData(String fieldData)
	{
		this.fieldData = fieldData;
	}	
}
