package net.talvomex.rssp.ticketing.plugin.impl;

import com.remedy.arsys.api.DataType;

import java.io.Serializable;

/**
 * Remedy ticket attributes
 *
 */
public class RemedyField
	implements Serializable
{
	
		// Remedy ticket field id property.
		private long fieldID;
		
		// Remedy ticket field name.
		private String fieldName;
		
		// Remedy ticket data type property.
		private DataType dataType;
		
		// Remedy ticket length property.
		private int length;
		
		// Remedy ticket field required property.
		private boolean required;
		
		// Remedy ticket schema name property.
		private String schemaName;
		
		
/**
 * Constructor for RemedyField.
 */
		public  RemedyField()
		{
				// -1 marks a field whose id has not been set.
				fieldID = -1;
				// Empty strings instead of null let equals call methods on the name and schema
				// without a null check.
				fieldName = "";
				schemaName = "";
		}
	
		
/**
 * Method to set the schema name for the ticket.
 * @param name Ticket schema name.
 */
		public void setSchemaName(String name)
		{
			   schemaName = name;
		}
		
		
/**
 * Return the schema name of the ticket.
 * @return Ticket schema name.
 */
		public String getSchemaName()
		{
			   return schemaName;
		}
		
		
/**
 * Method to indicate that the ticket field is required.
 * @return True for required false otherwise.
 */
		public boolean isRequired()
		{
			   return required;
		}
		
		
/**
 * Set the required indicator for the ticket field.
 * @param bool Required indicator.
 */
		public void setRequired(boolean bool)
		{
			   required = bool;
		}
		

/**
 * Set the field length.
 * @param length Field length.
 */
		public void setLength(int length)
		{
			   this.length = length;
		}
		
		
/**
 * Get the field length.
 * @return Field length.
 */
		public int getLength()
		{
			   return length;
		}
		
		
/**
 * Get the field's data type.
 * @return Data type for the field.
 */
		public DataType getDataType()
		{
			   return dataType;
		}
		
		
/**
 * Get the field's data type as an int.
 * @return Data type as an int.
 */		
		public int getDataTypeAsInt()
		{
			  // Throws NullPointerException if no data type was set.
			  return dataType.toInt();
		}
		
		
/**
 * Set the field's data type.
 * @param type Data type to set.
 */
		public  void setDataType(DataType type)
		{
			   dataType = type;
		}
		
	
		
/**
 * Set the data type for the field based on the given int data type.
 * @param dataTypeCode DataType to set.
 */		
		public void setDataType(int dataTypeCode )
		{
			   // The int code is converted by the Remedy API's DataType.toDataType.
			   dataType = DataType.toDataType(dataTypeCode);
		}
		
		
/**
 * Return the object's field name.
 * @return Field name.
 */
		public String getFieldName()
		{
			   return fieldName;
		}
		
		
/**
 * Set the field name for the object.
 * @param name Field name.
 */
		public void setFieldName(String name)
		{
			   fieldName = name;
		}
		
		
/**
 * Get the field's id.
 * @return Field id.
 */
		public long getFieldID()
		{
			  return fieldID;
		}
		

/**
 * Set the id of the field.
 * @param id Field id.
 */		
		public void setFieldID(long id)
		{
			   fieldID = id;
		 }
		
	
/*
 * Override to test if the two objects are equal.
 * @param o Object to compare.
 * @return True for equality false otherwise.
 * @see java.lang.Object#equals(java.lang.Object)
 */
		public boolean equals(Object o)
		{
			   // Delegates to the typed overload, which compares name and schema only.
			   return o != null 
			   		  && o instanceof RemedyField 
			   		  && (equals((RemedyField) o));
		}
		
		
/**
 * Test if the two remedy fields are equal. 
 * @param field RemedyField to test.
 * @return True for equality false otherwise.
 */
		public boolean equals(RemedyField field)
		{
			   // The field name is compared ignoring case but the schema name exactly; id, type
			   // and length are left out, and hashCode is not overridden to match.
			   return field != null
			          && field.getFieldName().equalsIgnoreCase(this.getFieldName())
			   		  && field.getSchemaName().equals(this.getSchemaName());
		}
}
