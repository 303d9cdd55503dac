/*
 * Pairs a key name with a location; both fields are package-visible and set by the constructor.
 */
package net.talvomex.rssp.migration;

class KeyNameHolder
{
	  String KeyName = "";
	  String Location ="";
	  
	  public KeyNameHolder( String strKeyName, String strLocation )
	  {
	  	KeyName = strKeyName;
	  	Location = strLocation;
	  }
}
