/*
 * Turns a response parameter specification into one comma separated string of the parameter
 * matches found in it. A value starting with "<subject>" is split into subject and body content,
 * and each part is searched; any other value is searched whole.
 */
package net.talvomex.rssp.cas.server;

import java.util.List;

import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

public class CentralAlertingJavascriptUtil
{
	private static Logger logger = Logger.getLogger("net.talvomex.rssp.cas");
	
	public static String getResponseSpecificParams(String paramList)
	{
		// Null or empty input returns an empty string with no lookups.
		if (StringUtil.isNullOrEmpty(paramList))
		  return "";
		  List list;

		if (paramList.startsWith("<subject>")) 
		{
		  String subjectContent = ResponseUtil.getInstance().getSubjectContent(paramList);
	     String bodyContent = ResponseUtil.getInstance().getBodyContent(paramList);

	     list = ResponseUtil.getInstance().getParamMatches(subjectContent);
	     // Body matches are appended to the subject list, so subject matches come first in the
	     // result.
	     list.addAll(ResponseUtil.getInstance().getParamMatches(bodyContent));
		} 
		else 
		{
	     list = ResponseUtil.getInstance().getParamMatches(paramList); 
		}
		
		return asString(list);
	}
	
	/**
	 * Joins the list entries into one comma separated string.
	 */
	private static String asString(List list )
  {
	  StringBuffer parsedParamList = new StringBuffer();
  	
	  for (int i=0; i < list.size(); i++) 
	  {
  	
	  	parsedParamList.append(list.get(i));  	
	     // No comma after the last entry: for entries a, b, c this gives "a,b,c", and an empty
	     // list gives "".
	     if (i < list.size()-1) { 
	        parsedParamList.append(",");
	     }  	      	  
	  }
	  
	  
	  if (logger.isDebugEnabled()) 
	     logger.debug("parsedParamList.toString() = " + parsedParamList.toString());
  	  
	  return parsedParamList.toString();     
  }

}
