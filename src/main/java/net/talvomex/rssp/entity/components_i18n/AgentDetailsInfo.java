package net.talvomex.rssp.entity.components_i18n;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.talvomex.rssp.ccengine.applicationdata.CCEngine;
import net.talvomex.rssp.ccengine.applicationdata.IssComponent;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

public class AgentDetailsInfo implements Serializable
{
	private static final long serialVersionUID = -365475810785625763L;
	
	/** Default constructor. */
	public AgentDetailsInfo()
	{
		// Each row holds exactly two items, a property and a value, added through addDetail.
		details = new ArrayList<ArrayList<AgentDetailsItem>>();
	}
  
	protected static final String ISSDK_INTERFACE_ERROR_CODE_PREFIX = "issdk.msg.";

	private ArrayList<ArrayList<AgentDetailsItem>> details;
	
	/**
	 * This shared placeholder replaces null properties or values, so the rendering loops never see
	 * null items.
	 */
	private final static AgentDetailsItem UNKNOWN_PROPERTY = new AgentDetailsItemPropertyValue("iss.properties.agentDetails.Unknown");
	
	/*************************************************************************************************
	 * convert the English Agent status message XML file stored property name to System Console
	 * properties file property name. 
	 * For example, the English Agent Status message XML file stored property value :
	 * "OtherInfoDialog.DetailsInfo.Asset.AssetCriticality.Low"
	 * 
	 * The corresponding System Console property name is: 
	 * "iss.properties.agentDetails.DetailsInfo.Asset.AssetCriticality.Low"
	 * So we will get back "iss.properties.agentDetails.DetailsInfo.Asset.AssetCriticality.Low"
	 * in this function call.
	 *************************************************************************************************/
	public static String convertScToAsPropertyName(String scProperty) {
		// The pattern is a regex, so the dots are escaped. Only the first occurrence is rewritten,
		// and input without the prefix is returned unchanged.
		final String SC_DETAILS_ID = "OtherInfoDialog\\.DetailsInfo\\.";
		return scProperty.replaceFirst(SC_DETAILS_ID, "iss.properties.agentDetails.DetailsInfo.");
	}
	
	public static boolean isIssdkInterfaceErrorCode(String property) 
	{
		return property.startsWith(ISSDK_INTERFACE_ERROR_CODE_PREFIX);
	}

	/** Returns the bundle value of {@code property}, or {@code property} itself if it is missing. */
	public static String bundleGetString(ResourceBundle bundle, String property) 
	{
		try 
		{
			 // A missing key falls back to the key itself, so callers can detect "not found" by
			 // comparing the result with the input.
			 return bundle.getString(property);
		}
		catch (MissingResourceException e) 
		{
			return property;
		}
	}
	
	public static String issdkPropertyLookup(String property) {
		// The bundle is looked up on every call, using the default locale.
		ResourceBundle issdkResourceBundle = ResourceBundle.getBundle("net.talvomex.rssp.ccengine.i18n.issdk");
		return bundleGetString(issdkResourceBundle, property);
	}

	public static String scPropertyLookup(String property) {
		ResourceBundle scResourceBundle = CCEngine.getResourceBundle();
		return bundleGetString(scResourceBundle, property);
	}

	public static String extractIssdkInterfaceErrorCode(String property) 
	{
		// This strips the "issdk.msg." prefix and also drops the final character of the property.
		// Input shorter than the prefix plus one character throws StringIndexOutOfBoundsException.
		return property.substring(ISSDK_INTERFACE_ERROR_CODE_PREFIX.length(),property.length()-1);
	}
	
	public static String getProperty(String property) 
	{
		if (isIssdkInterfaceErrorCode(property))
		{
			// The message text is followed by a formatted error-code suffix, with the code
			// lowercased.
			return issdkPropertyLookup(property) + 
			I18n.getInstance().getI18n("iss.properties.agentDetails.IssdkInterface.ErrorCode.Format",
					new Object[] { extractIssdkInterfaceErrorCode(property).toLowerCase() });
		} 
		else 
		{	
			// The lookup order matters. First the converted console key is tried, then the raw
			// key, then the CC engine bundle. Each step treats "result equals key" as a miss.
			final String convertedProperty = convertScToAsPropertyName(property);
			// using I18n first.
			String value = I18n.getInstance().getI18n(convertedProperty, false);
			if (!value.equals(convertedProperty)) 
			{
				return value;
			}
			 
			// if I18n not found, try raw property in case it's already a converted one.
			value = I18n.getInstance().getI18n(property, false);
			if (!value.equals(property)) 
			{
				return value;
			}
			
			// still not found, use scPropertyLookup as last attempt
			value = scPropertyLookup(property);
			return value;
		}
	}

	/**
	* renderMessage takes EXISITING strings in format
	*    localProperty:  The STRING result of a CC Engine getProperty call
	*    params: input arguments
	*/
	public static String renderMessage(String property, String[] localizedReplacementParams) 
	{
	  final String ERROR_MSG = "BUNDLE MESSAGE ERROR: ";
	  
	  String convertedProperty = convertScToAsPropertyName(property);
	  
		  try
		  {
		    // The property text itself is used as the pattern, so it must already be resolved to
		    // message text, not a key. Formatting failures come back as an error string instead of
		    // being thrown.
		    return MessageFormat.format(property, (Object[])localizedReplacementParams);
		  } 
		  catch (MissingResourceException mre) 
		  {
		    return ERROR_MSG + mre.toString();
		  } 
		  catch (NumberFormatException nfe) 
		  {
		    return ERROR_MSG + nfe.toString();
		  } 
		  catch (ArrayIndexOutOfBoundsException aioobe) 
		  {
		    return ERROR_MSG + aioobe.toString();
		  } 
		  catch (IllegalArgumentException iae) 
		  {
		    return ERROR_MSG + iae.toString();
		  }
	}
  
	public boolean isEmpty() {
		return details.isEmpty();
	}

	///////////////////////////////////////////////////////////
	// The following are factory methods for helping our callers get the correct 
	// AgentDetailsItem implementations. All of the methods are static because
	// the functionality isn't dependent on any stored data (i.e., state).
	/**
	* Returns an <code>AgentDetailsItemSimpleValue</code> implementation that has a value of the empty string.
	*/
	public static AgentDetailsItem buildBlankItem() {
		return new AgentDetailsItemSimpleValue("");
	}
	
	/**
	* Returns an <code>AgentDetailsItemSimpleValue</code> implementation that has the passed in value().
	*/
	public static AgentDetailsItem buildSimpleItem(String value) {
		return new AgentDetailsItemSimpleValue(value);
	}
	
	/**
	* Returns an <code>AgentDetailsItemPropertyValue</code> implementation that has the passed in value().
	*/
	public static AgentDetailsItem buildLocalizableItem(String property) {
		return new AgentDetailsItemPropertyValue(property);
	}
	
	/**
	* Returns an <code>AgentDetailsItemDateValue</code> implementation that wraps <code>date</code>.
	*/
	public static AgentDetailsItem buildDateItem(Date date) {
		return new AgentDetailsItemDateValue(date);
	}
	
	/**
	* Returns an <code>AgentDetailsItemCompositeProperty</code> implementation with the passed in values wrapped
	* inside of <code>AgentDetailsItemPropertyValue</code> objects.
	*/
	public static AgentDetailsItem buildCompositeItem(String... properties) {
		// Every string is wrapped as a property item, so each part is localized separately when
		// rendered.
		AgentDetailsItem[] adiProperties = new AgentDetailsItem[properties.length];
		for (int i = 0; i < properties.length; ++i) {
			adiProperties[i] = new AgentDetailsItemPropertyValue(properties[i]);
		}
		
		return new AgentDetailsItemCompositeProperty(adiProperties);
	}
	
	/**
	* Returns an <code>AgentDetailsItemCompositeProperty</code> implementation with the passed in values in the
	* final output. The values can be any combination of <code>AgentDetailsItemPropertyValue</code> or 
	* <code>AgentDetailsItemSimpleValue</code>.
	*/
	public static AgentDetailsItem buildCompositeItem(AgentDetailsItem... items) {
		return new AgentDetailsItemCompositeProperty(items);
	}
	
	/**
	* Returns an <code>AgentDetailsItemOptionFlagProperty</code> implementation initialized from <code>options</code>.
	*/
	public static AgentDetailsItem buildOptionFlagItem(int options) {
		return new AgentDetailsItemOptionFlagProperty(options);
	}
	
	/**
	* Returns an <code>AgentDetailsItemControlChannelProperty</code> implementation initialized from <code>status</code>.
	*/
	public static AgentDetailsItem buildControlChannelItem(int status) {
		return new AgentDetailsItemControlChannelProperty(status);
	}
	
	/**
	* Returns an <code>AgentDetailsItemMsgBuilder</code> implementation initialized from <code>property</code> and  <code>replacementParameters</code>.
	*/
	public static AgentDetailsItem buildMsgBuilderItem(String property, AgentDetailsItem... replacementParameters) {
		return new AgentDetailsItemMsgBuilder(property, replacementParameters);
	}
	public static AgentDetailsItem buildMsgBuilderItem(String compositeValues) {
		return new AgentDetailsItemMsgBuilder(compositeValues);
	}
	/**
	* Returns an <code>IntegerValue</code> implementation initialized from <code>number</code>.
	*/
	public static AgentDetailsItem buildIntegerItem(int number) {
		return new IntegerValue(number);
	}
	
	/**
	* Returns an <code>ActionJobTime</code> implementation initialized from <code>seconds</code>.
	*/
	public static AgentDetailsItem buildActionJobTime(int seconds) {
		return new ActionJobTime(seconds);
	}
	
	/**
	* Returns an AgentDetailsItem implementation for an ErrorMessage that wraps an
	* IssdkBundle.properties-formatted property referenced by an integer.
	*/
	public static AgentDetailsItem buildIssdkErrorItem(int errorCode) {
		return buildLocalizableItem(IssComponent.buildIssdkMsgPropertyKey(errorCode));
	}
	
	///////////////////////////////////////////////////////////
	// Detail related methods
	public void addDetail(AgentDetailsItem property, AgentDetailsItem value) {
		ArrayList<AgentDetailsItem> row = new ArrayList<AgentDetailsItem>();
		// Null arguments are replaced, so every row always has two non-null items.
		row.add(((property == null) ? UNKNOWN_PROPERTY : property));
		row.add(((value == null) ? UNKNOWN_PROPERTY : value));
		details.add(row);
	}

	/** Returns the non-localized details array.*/
	public ArrayList<ArrayList<String>> getDetails() {
		// This yields the raw getValue strings in insertion order, one inner list per row.
		ArrayList<ArrayList<String>> flattenedDetails = new ArrayList<ArrayList<String>>();
		for (ArrayList<AgentDetailsItem> detailRow : details) {
			flattenedDetails.add(getDetails(detailRow));
		}

		return flattenedDetails;
	}
	
	private ArrayList<String> getDetails(ArrayList<AgentDetailsItem> detailRow) {
		ArrayList<String> flattenedDetailRow = new ArrayList<String>();
		for (AgentDetailsItem agentDetailsItem : detailRow) {
			flattenedDetailRow.add(agentDetailsItem.getValue());
		}
		return flattenedDetailRow;
	}

	/**
	 * Returns the localized details array, if they exist, for the default locale.
	 */
	public ArrayList<ArrayList<String>> getLocalizedDetails() 
	{
		return getLocalizedDetails(null);
	}
	
	/**
	 * Returns the localized details array, if they exist, using the given TabContext.
	 */
	public ArrayList<ArrayList<String>> getLocalizedDetails(TabContext context) 
	{
		ArrayList<ArrayList<String>> localizedDetails = new ArrayList<ArrayList<String>>();
		for (ArrayList<AgentDetailsItem> detailRow : details) 
		{
			localizedDetails.add(getLocalizedDetails(detailRow, context));
		}
		return localizedDetails;
	}
	
	private ArrayList<String> getLocalizedDetails(ArrayList<AgentDetailsItem> detailRow, TabContext context) 
	{
		ArrayList<String> localizedDetailRow = new ArrayList<String>();
		for (AgentDetailsItem agentDetailsItem : detailRow) 
		{
			// A null context selects the no-argument localization. Otherwise option substitution
			// through the context is applied.
			if( context == null )
			{
				localizedDetailRow.add(agentDetailsItem.getLocalizedValue());
			}
			else
			{
				localizedDetailRow.add(agentDetailsItem.getLocalizedValue(context));
			}
		}
		return localizedDetailRow;
	}
	
	@Override
	public boolean equals( Object o )
	{
		if( this == o )
		{
			return true;
		}
		if( o == null || getClass() != o.getClass() )
		{
			return false;
		}
		
		AgentDetailsInfo that = (AgentDetailsInfo)o;
		
		// Equality compares every row item by item, in order, using each item's equals.
		if( details != null ? !details.equals( that.details ) : that.details != null )
		{
			return false;
		}
		return true;
	}
	@Override
	public int hashCode() {
		return (details != null)? details.hashCode() : 0;
	}
}
