package net.talvomex.rssp.ticketing.plugin.impl;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Remedy ticketing form.
 *
 */
public class RemedyForm
   implements Serializable
{
	
		// Remedy ticketing form key name property.
		private String keyName;
		
		// Remedy ticketing form name proeprty.
		private String name;
		
		// Remedy ticketing form fields map.
		HashMap<String, RemedyField> hmFields = new HashMap<String, RemedyField>();

	
/**
 * Constructor for RemedyForm.
 */
		public RemedyForm()
		{
			
		}
		
/**
 * Set the form's key name.	
 * @param key Form's key name.
 */
		public void setKeyName(String key)
		{
			   keyName = key;
		}
		
		
/**
 * Return the form's key name.
 * @return The form's key name.
 */
		public String getKeyName()
		{
			   return keyName;
		}


/**
 * Get the form's name.
 * @return The form's name.
 */
		public String getName()
		{		
			   return name;
		}
		
		
/**
 * Set the form's name.
 * @param name Form name.
 */
		public void setName(String name)
		{
			   this.name = name;
		}
		
		
/**
 * Set the field map.	
 * @param map Map of the fields. 
 */
		public void setFieldMap(HashMap<String, RemedyField> map)
		{
			   // Keeps the given map itself, so later changes by the caller show up in this form.
			   hmFields = map;
		}
		
		
/**
 * Get the field map.
 * @return The field map.
 */
		public HashMap<String, RemedyField> getFieldMap()
		{
			   return hmFields;
		}
		
/*
 * Method to test if two objects are equal.
 * @see java.lang.Object#equals(java.lang.Object)
 */
		public boolean equals(Object o)
		{
			   // Only the name is compared, ignoring case; a null name on either form throws
			   // NullPointerException, and hashCode is not overridden to match.
			   return o != null 
			   		  && o instanceof RemedyForm
			   		  && ((RemedyForm) o).getName().equalsIgnoreCase(this.getName());
			   		 
		}

				
}
