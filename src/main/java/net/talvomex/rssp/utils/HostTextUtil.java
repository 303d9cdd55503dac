package net.talvomex.rssp.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.StringTokenizer;

import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;

/**
 * Turns host-list text into one token per entry joined by a delimiter, then parses that into
 * IpComponents.
 */
public class HostTextUtil
{

    public static final String PROPERTIES_KEY_DIR = "iss.console.dir.hostFile";

    protected StringBuffer stringBufferContents;

    public String getContents()
    {
        return stringBufferContents.toString();
    }

    public HostTextUtil(String text) throws IOException
    {
        this(text, System.getProperty("line.separator"));
    }

    /**
     * delimiter goes between tokens; the one-argument form uses the platform line separator.
     */
    public HostTextUtil(String text, String delimiter) throws IOException
    {
        stringBufferContents = new StringBuffer(text.length());
        StringReader stringReader = new StringReader(text);
        BufferedReader bufferedReader = new BufferedReader(stringReader);
        readContents(bufferedReader, delimiter);
    }


    public HostTextUtil(Reader reader) throws IOException
    {
        stringBufferContents = new StringBuffer();
        readContents(new BufferedReader(reader), System.getProperty("line.separator"));
    }

    /**
     * @param bufferedReader
     * @param delimiter String
     * @throws IOException
     */
    private void readContents(BufferedReader bufferedReader, String delimiter) throws IOException
    {
        String line = null;
        while ((line = bufferedReader.readLine()) != null)
        {
            // Lines starting with "#" are comments. Lines starting with a space are skipped
            // entirely, not trimmed.
            if (line.startsWith("#") || line.startsWith(" "))
            {
                continue;
            }
            StringTokenizer stringTokenizer = new StringTokenizer(trimSpace(line));
            while (stringTokenizer.hasMoreTokens())
            {
                String token = stringTokenizer.nextToken().trim();
                if (token.length() < 1)
                {
                    continue;
                }

                // An inline "#" ends the rest of the line.
                if (token.startsWith("#"))
                {
                    break;
                }

                if (stringBufferContents.length() > 0)
                {
                    stringBufferContents.append(delimiter);
                }
                stringBufferContents.append(token);
            }
        }
    }

    /**
     * For a IP range (String), remove with exception of '-', all spaces, tab, line feed, CR,
     * form feed, semicolon and comma.
     *
     * @param strIPs IP range String
     * @return the trimmed String
     */
    public static String trimSpace(String strIPs)
    {
        if (strIPs != null && strIPs.length() > 1 && strIPs.indexOf('-') >= 0)
        {
            String strDelimiters = " \t\n\r\f;,";

            strIPs = strIPs.trim();

            int index = 0;
            int length = strIPs.length();
            StringBuffer sbNewString = new StringBuffer();
            char charAtIndex = '\0';
            boolean bWhiteSpaceFound = false;
            boolean bDashFound = false;
            while (index < length)
            {
                charAtIndex = strIPs.charAt(index++);

                if (!bWhiteSpaceFound)
                {
                    // if char is not white space (or delimiter)
                    if (strDelimiters.indexOf(charAtIndex) < 0)
                    {
                        sbNewString.append(charAtIndex);
                        bDashFound = (charAtIndex == '-');
                    }
                    else
                    {
                        bWhiteSpaceFound = true;
                    }
                }
                else
                {
                    // if char is not white space (or delimiter)
                    if (strDelimiters.indexOf(charAtIndex) < 0)
                    {
                        bWhiteSpaceFound = false;
                        // once we find a white space, we will keep it until the non-white space
                        // char is '-' or comes after '-'.  In this cas we will drop the white space
                        if (charAtIndex != '-'
                            && !bDashFound
                            && sbNewString.length() > 0)
                        {
                            sbNewString.append(' ');
                        }
                        sbNewString.append(charAtIndex);

                        bDashFound = (charAtIndex == '-');
                    }
                }

            }

            return sbNewString.toString();

        }

        return strIPs;
                
    }

    /**
     * Creates an IpComponent hierarchy for the file contents.
     *
     * @return IpComponent hierarchy as root IpComponent.
     */
    public IpComponent getIpComponents() throws IOException
    {
        // create an IpComponent object from the contents in the file
        return IpComponentFactory.newInstance().parse(new StringReader(getContents()), true, true, true);
    }

}
