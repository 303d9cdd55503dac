package net.talvomex.util;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Implements a Document to be used with swing components for correctly inserting
 * characters in to the document. This is a duplicate of IPV6AddressDocument, but it accepts
 * the slash, /, character to list a cidr address range.
 */
public class IPV6AddressRangeDocument
        extends PlainDocument
{
    public static final int HEX = 16;

    // upper bound used when checking a hex group
    public static final int V6_MAXVAL = 65536;

    /**
     * Insert a string into the document at a specified offset.
     * 
     * @throws BadLocationException
     *             if the specified position is invalid
     */
    public void insertString( int offset, String value, AttributeSet attr )
            throws BadLocationException
    {

        while (value.length() > 0 && !isValid(value, offset))
        {
            value = value.substring(0, value.length() - 1);
        }
        if (value.length() > 0) super.insertString(offset, value, attr);
    }

    /**
     * Checks whether inserting newtext at offset keeps the document a valid
     * (possibly partial) IPv6 address or cidr range.
     * 
     * @param newtext
     *            characters to be inserted
     * @param offset
     *            to insert to
     * @return true if valid, false otherwise
     * @throws BadLocationException
     *             if offset is negative or greater than document length
     */
    protected boolean isValid( String newtext, int offset )
            throws BadLocationException
    {

        char[] c = newtext.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            if (!isValidCharacter(c[i])) return false;
        }
        String oldText = getText(0, getLength());
        String newText = new StringBuffer(oldText).insert(offset, newtext).toString();

        if (newText.indexOf(":") != -1)
        {
            if (newText.indexOf("::") != -1)
            {
                return handleWildcardV6(newText);
            }
            else
            { // this is an ip address without :: in it, so check like
              // regular value
                return checkValidV6octets(newText);
            }
        }
        else
        { // no colon yet, so only a single group of at most four characters
            if (newText.length() > 4) return false;
        }

        return true;
    }

    private boolean isValidNumberAfterSlash( String newText )
    {
        String afterSlash = newText.substring(newText.indexOf("/") + 1, newText.length());
        if ( afterSlash.equals("") )
            return true;
        // Matches 0 to 128 with no leading zeros; "" is accepted earlier so a slash can be typed
        // first.
        final String ONE_TWENTY_EIGHT_BIT_CIDR = "([0-9]|[1-9][0-9]|1[0-1][0-9]|12[0-8])";

        Pattern p = Pattern.compile(ONE_TWENTY_EIGHT_BIT_CIDR);
        Matcher m = p.matcher(afterSlash);
        return m.matches();

    }

    private boolean checkValidV6octets( String newText )
    {
        // A slash only counts as a prefix separator when it appears after index 1; the address is
        // checked without the prefix.
        if (newText.indexOf("/") > 1)
        {
            if (!isValidNumberAfterSlash(newText)) return false;
            // remove from /
            newText = newText.substring(0, newText.indexOf("/"));
        }
                        
        // this is ipv6
        StringTokenizer st = new StringTokenizer(newText, ":");
        // Rejects a trailing colon once more than seven groups are present.
        if (st.countTokens() > 7 && newText.endsWith(":"))
        {
            return false;
        }
        
        while (st.hasMoreTokens())
        {
            String tok = st.nextToken();
            if (tok.length() > 4)
            {
                return false;
            }
            else
            {
                if (!isValidToken(tok, V6_MAXVAL, HEX))
                {
                    return false;
                }
            }

        }
        return true;
    }

    private boolean handleWildcardV6( String newText )
    {
        // for ipv6 wildcard, you cannot have more than one :: per address. A
        // valid address is in this format aaaa:bbbb:cccc:dddd:eeee:ffff:gggg:hhhh
        // where any octet can be replaced with a :: like a wild card.
        // we can test to make sure that there is not more than one wildcard
        // making it invalid.
        int index = newText.indexOf("::");
        if (index != newText.lastIndexOf("::"))
        {
            return false;
        }
        else
        {
            // The prefix is checked before expansion, while the '/' is still present in the text.
            if ( newText.contains("/") && !isValidNumberAfterSlash(newText) )
            {
                return false;
            }
            // first expand the text then use the checkValid method to finish
            newText = IpConversion.expandWildcardV6(newText);
            return checkValidV6octets(newText);
        }
    }

    /**
     * Is the character c a valid character for an ip address?
     * 
     * @param c
     *            character to check
     * @return true if c is a valid character for an IP address, false otherwise.
     */
    private boolean isValidCharacter( char c )
    {
        return (Character.isDigit(c) || c == ':' || c == '/' || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f'));
    }

    /**
     * Is the given StringTokenizer token a valid value for an ip address?
     * 
     * @param tok
     *            StringTokenizer token
     * @return true if it is a valid ip address token, false otherwise
     */
    private static boolean isValidToken( String tok, int max, int radix )
    {
        if (tok == null || tok.length() == 0)
        {
            return false;
        }
        else
        {
            try
            {
                return (Integer.parseInt(tok, radix) <= max);
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }
    }

    public static void main( String[] args )
    {

        JFrame frame = new JFrame("foo");
        JTextField textField = new JTextField("");
        IPV6AddressRangeDocument doc = new IPV6AddressRangeDocument();
        textField.setDocument(doc);
        frame.getContentPane().add(textField);
        frame.setSize(50, 100);
        frame.setVisible(true);
    }
}
