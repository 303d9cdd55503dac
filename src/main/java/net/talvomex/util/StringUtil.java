package net.talvomex.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class StringUtil
{
	/**
	 * Chars not in this set, such as tab or non-ASCII, are turned into spaces by
	 * stripSpecialCharacters.
	 */
	public static String STANDARD_128_ASCII_CHARACTERS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~\n\r";
    
	public static boolean isNullOrEmpty (String string)
	{
		if (string == null || string.equals(""))
		{
			return true;
		}
		return false;
	}

	/**
	 * Removes space and tab characters.
	 */
	public static String removeSpace(String string)
	{
		if (string == null) return string;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < string.length (); i++)
		{
			char c = string.charAt(i);
			if (c == ' ' || c == '\t') continue;
			buffer.append(c);
		}
		return buffer.toString();
	}

	/** Removes a Charater string from the front and end of a string. */
	public static String removeCharsFromEnds (String string, String substr)
	{
		// Removes at most one copy from each end. For "xabx" with "x" this gives "ab"; with an
		// empty substr the string is returned unchanged.
		int len = substr.length();
		if (string.startsWith(substr))
		{
			string = string.substring(len);
		}
		if (string.endsWith(substr))
		{
			string = string.substring(0,string.length()-len);
		}
		return string;
	}

	/** Joins the array elements into one string, separated by the delimiter. */
	public static String join (String[] array, String delimiter)
	{
		StringBuffer strbf = new StringBuffer();
		for (int i = 0; i<array.length; i++)
		{
			if (i > 0)
			{
				strbf.append(delimiter);
			}
			strbf.append(array[i]);
		}
		return strbf.toString();
	}

	public static List split(String string, String delimiter)
	{
		List list = new ArrayList();
		// Each char of delimiter is a separator, and empty tokens are skipped: "a,,b" with ","
		// gives [a, b].
		StringTokenizer strtk = new StringTokenizer(string, delimiter);
		while (strtk.hasMoreElements())
			list.add(strtk.nextElement());
		return list;
	}

	/**
	 * Converts a list to a string separated by the delimiter.
	 * Null list will return an empty string
	 * @param list the list to convert to a strings
	 * @param delimiter the delimiter
	 * @return a string
	 */
	public static String listToString(List list, String delimiter)
	{
		if (list == null) return "";
		Iterator iter = list.iterator();
		StringBuffer sb = new StringBuffer();
		while(iter.hasNext())
		{
			// Every element must be a String, or this throws ClassCastException.
			String s = (String)iter.next();
			if (sb.length() != 0)
				sb.append(delimiter);
			sb.append(s);
		}
		return sb.toString();
	}

    /**
     * Splits a string into a list of substrings of length at most len.
     * @param string a string
     * @param len max length of each list element
     * @return list of substrings
     */
    public static List splitOnLength(String string, int len){
        List list = new ArrayList();
        if(string == null || len < 1){
            return list;
        }
        int mul = 0;
        int idx = 0;
        // For "abcdefg" with len 3, the loop adds "abc" and "def", and the tail "g" is added
        // below.
        for (idx = 0;  idx < string.length()/len; idx++){
            mul = idx*len;
            list.add(string.substring(mul, mul+len));
        }
        mul = idx*len;
        if(mul < string.length()){
            list.add(string.substring(mul, string.length()));
        }
        return list;
    }

    public static boolean equals(String str1, String str2)
    {
        if(str1 == null && str2 == null)
        {
            return true;
        }
        else if(str1 !=null && str2 == null)
        {
            return false;
        }
        else if(str2 != null && str1 == null)
        {
            return false;
        }
        else
        {
            return str1.equals(str2);
        }
    }

	/** Escapes the HTML/XML special characters, newlines and tabs as entities. */
	public static String encodeHTML(String string)
	{
		if(string == null)
		{
			return null;
		}
		else if(string.length() ==0)
		{
			return string;
		}

		StringBuffer retString = new StringBuffer();
		String specialChars = new StringBuffer("&<>\'").append('"').append('\n').append('\t').toString();
		// The true flag returns each delimiter as its own one-char token. A text token of length 1
		// reaches the default case and is copied as is.
		StringTokenizer st = new StringTokenizer(string,specialChars,true);
		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			if(token.length() > 1)
			{
				retString.append(token);
			}
			else
			{
				switch(token.charAt(0))
				{
				case '\'':
				retString.append("&apos;");
				break;
				case '&':
				retString.append("&amp;");
				break;

				case '"':
				retString.append("&quot;");
				break;
				case '<':
				retString.append("&lt;");
				break;
				case '>':
				retString.append("&gt;");
				break;
				case '\n':
				retString.append("&#xA;");
				break;
				case '\t':
				retString.append("&#x9;");
				break;
				default:
				retString.append(token);
				break;
				}
			}
		}
		return retString.toString();
	}

	public static boolean containsSpecialCharacter(String strFileName)
	{
		if(isNullOrEmpty(strFileName))
		{
			return false;
		}
		for(int index = 0; index < strFileName.length(); index++)
		{
			char charAtIndex = strFileName.charAt(index);
			if (  charAtIndex == '*' ||
				charAtIndex == ':' ||
				charAtIndex == '?' ||
				charAtIndex == '\\' ||
				charAtIndex == '/' ||
				charAtIndex == '>' ||
				charAtIndex == '<' ||
				charAtIndex == '|' ||
				charAtIndex == '\"')
			{
				return true;
			}
		}
		return false;
	}

	public static String stripSpecialCharacters(String s)
	{
		StringBuffer sbuf = new StringBuffer();
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			if ( STANDARD_128_ASCII_CHARACTERS.indexOf(chars[i]) == -1)
				{
				System.err.println (StringUtil.class.getName () + ", SPECIAL CHARACTER " + chars[i] + " being replaced");
				sbuf.append (" ");
			}
			else
			{
				sbuf.append (chars[i]);
			}
		}
		return sbuf.toString();
	}

	public static String stripCRLF (String s)
	{
		StringBuffer sbuf = new StringBuffer();
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] != '\n' && chars[i] != '\r')
			{
				sbuf.append (chars[i]);
			}
		}
		return sbuf.toString();
	}

	/**
	 * Compares two strings that are assumed to be in a numeric dotted notation.
	 * Will return true if strVersion1 is newer than strVersion2.
	 * ie: if strVersion1 = 1.1.0.1 and strVersion2 = 1.1.1.0 then the return
	 * value will be false as the second value in the dot notation is newer.
	 * @param strVersion1
	 * @param strVersion2
	 * @return
	 */
	public static boolean newerVersion(String strVersion1, String strVersion2)
	{
		boolean bNewer = false;
		if(!isNullOrEmpty(strVersion1))
		{
			if(isNullOrEmpty(strVersion2))
			{
				bNewer = true;
			}
			else if(strVersion1.equalsIgnoreCase(strVersion2))
			{
				bNewer = false;
			}
			else
			{
				boolean bContinue = true;
				StringTokenizer st1 = new StringTokenizer(strVersion1,".");
				StringTokenizer st2 = new StringTokenizer(strVersion2,".");

				while(bContinue)
				{
					// A version with fewer parts reads as "" for the missing ones, which parses as
					// 0 below.
					String token1 = "";
					String token2 = "";
					try
					{
						token1 = st1.nextToken();
					}
					catch (NoSuchElementException nsee)
					{
					}
					try
					{
						token2 = st2.nextToken();
					}
					catch (NoSuchElementException nsee)
					{
					}
					if(!token1.equalsIgnoreCase(token2))
					{
						bContinue = false;
						int iToken1 = 0;
						int iToken2 = 0;
						try
						{
							// A part that is not a number counts as 0, so "1.a" and "1.0" count as
							// equal in size; then the result is false.
							iToken1 = Integer.parseInt(token1);
						}catch(NumberFormatException nfe){}
						try
						{
							iToken2 = Integer.parseInt(token2);
						}catch(NumberFormatException nfe){}
						// Only the first differing part decides. "1.10" is newer than "1.9"
						// because 10 > 9.
						bNewer = (iToken1 > iToken2);
					}
					else if(token1.length() == 0)
					{
						// both versions are exhausted without a difference
						bContinue = false;
					}
				}
			}
		}
		return bNewer;
	}
    
    /**
     * Strips off the first tilde and everything following it
     * @param s 
     * @return s, without any tilde or charaters following the first tilde
     */
    public static String stripTilde(String s){
        String tempString = s;
        int firstTilde = tempString.indexOf("~");
        
		if (firstTilde != -1)
		{
			tempString = tempString.substring(0,firstTilde);
		}
        
        return tempString;
    }

    /**
     * Strips OUT any character pairs of single quotes and characters between
     * from a string.
     * For example, "inner 'string'" would return "inner ".
     *  
     * @param s
     * @return a String, without a pair of single quotes and characters in between removed.  If there is only a singular quote it will remain.
     */
    public static String removeSingleQuotes(String s){
        StringBuffer strippedQuotes = new StringBuffer();
        StringBuffer charsAfterQuote= new StringBuffer(); 
        boolean lastCharWasQuote = false;
        
        for(int i=0; i<s.length(); i++){
            char currentChar = s.charAt(i);
            if(currentChar == '\''){
                // Quotes toggle in and out; text inside a pair goes to charsAfterQuote and is
                // dropped at the closing quote.
                lastCharWasQuote = !lastCharWasQuote;
                charsAfterQuote = new StringBuffer();
            }else{
                if(!lastCharWasQuote){
                    strippedQuotes.append(currentChar);
                }else{
                    charsAfterQuote.append(currentChar);
                }
            }
            
        }
        
        // Text after an unmatched quote is kept, but the quote itself is not: "a'bc" gives "abc".
        strippedQuotes.append(charsAfterQuote);
        
        return strippedQuotes.toString();
    }    
}
