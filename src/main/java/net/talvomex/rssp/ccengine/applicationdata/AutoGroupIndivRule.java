/*
 * Holds one rule of an auto-group and tests a host value against it. When the value matches, it
 * returns an AutoGroupMatch naming the group and rule. A rule starts as a plain string comparison.
 * setDataType picks string, wildcard or IP matching, and the setter for that type (setString,
 * setRegex or setIP) must supply the data that doMatch reads.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.util.regex.Pattern;

import net.talvomex.util.IpComponent;

public class AutoGroupIndivRule
{
	private int groupId;
	private String groupName;
	private int ruleNum;
	
	/**
	 * Selects which branch of doMatch runs; any value other than the RDTYPE constants makes
	 * doMatch report no match.
	 */
	private int ruleDataType;
	
	public static final int RDTYPE_STRING = 0 ;
	public static final int RDTYPE_REGEX = 1 ;
	public static final int RDTYPE_IP = 2 ;
	
	private String matchStr;
	private IpComponent ipComp;
	
	/**
	 * wildMatch is the wildcard expression as built; wildMatchLC is the same text lower-cased, for
	 * use when case is ignored.
	 */
	private Pattern wildMatch;
	private Pattern wildMatchLC;
	
	public AutoGroupIndivRule ( int grpId, String grpName, int rNum )
	{
		this.groupId = grpId;
		this.groupName = grpName;
		this.ruleNum = rNum;
		this.ruleDataType = RDTYPE_STRING;
	}
	
	public void setDataType ( int rdType )
	{
		this.ruleDataType = rdType;
	}
	
	public void setString ( String strVal )
	{
		this.matchStr = strVal;
	}
	
	public void setIP ( IpComponent ipcomp )
	{
		this.ipComp = ipcomp;
	}
	
	// converts wildcards ('*' and '?') into a regular expression; ruleType is not used
	public void setRegex ( String strVal, int ruleType )
	{
		char ch;
		// For example, "web*0?" builds "web.*0.{1}"; doMatch uses matches(), so the whole value
		// must fit, and "web-a01" matches but "xweb01" does not.
		String regexStr = "";
		
		for ( int i = 0; i < strVal.length(); i++ )
		{
			ch = strVal.charAt(i);
			if ( ch == '*' )
			{
				regexStr += ".*";
				continue;
			}
			if ( ch == '?' )
			{
				regexStr += ".{1}";
				continue;
			}
			regexStr += ch;
		}
		
		this.wildMatch = Pattern.compile(regexStr);
		
		regexStr = regexStr.toLowerCase() ;
		
		this.wildMatchLC = Pattern.compile(regexStr);
	}
	
	public AutoGroupMatch doMatch ( AutoGroupHostValue hostVal, boolean bMatchCase )
	{
		boolean bmatch;
		
		bmatch = false;
		
		switch ( this.ruleDataType )
		{
		case RDTYPE_STRING :
			if ( hostVal.valString != null )
			{
				if ( bMatchCase )
					bmatch = hostVal.valString.equals(this.matchStr);
				else
					bmatch = hostVal.valString.equalsIgnoreCase(this.matchStr);
			}
			break;
		case RDTYPE_REGEX :
			if ( hostVal.valString != null )
			{
				if ( bMatchCase )
					bmatch = this.wildMatch.matcher(hostVal.valString).matches();
				else
				{	
					String tempHostVal = hostVal.valString;
					tempHostVal = tempHostVal.toLowerCase();
					bmatch = this.wildMatchLC.matcher(tempHostVal).matches();
				}
			}
			break;
		case RDTYPE_IP :
			if ( this.ipComp.contains(hostVal.valIP) )
				bmatch = true;
			break;
		}
		
		// null tells the caller there was no match; a match yields a new object with this rule's
		// group name, group id and rule number.
		if ( bmatch )
			return ( new AutoGroupMatch( this.groupName, this.groupId, this.ruleNum) );
		else
			return null ;
	}
}
