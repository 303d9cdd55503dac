package net.talvomex.util;

import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Implements a Document to be used with swing components for correctly inserting
 * characters in to the document.
 */
public class IPAddressDocument extends PlainDocument
{

    /**
     * Insert a string into the document at a specified offset.
     * 
     * @throws BadLocationException
     *            if the specified position is invalid
     */
    public void insertString(int offset, String value, AttributeSet attr)
         throws BadLocationException
    {
    	// Drops characters from the end until the result fits, stopping once value is empty
    	// even if the existing text is not valid.
    	while (value.length() > 0 && !isValid(value, offset))
    	{
    		value = value.substring(0, value.length() - 1);
    	}
        if (value.length() > 0)
             super.insertString(offset, value, attr);
    }
    
    /**
     * Checks whether inserting newtext at offset keeps the document a valid
     * (possibly partial) IPv4 address.
     * 
     * @param newtext characters to be inserted
     * @param offset to insert to
     * @return true if valid, false otherwise
     * @throws BadLocationException if offset is negative or greater than document length
     */
    protected boolean isValid(String newtext, int offset)
    	throws BadLocationException
    {
    	char[] c = newtext.toCharArray();
    	for ( int i = 0; i < c.length; i++)
    	{
    		if (!isValidCharacter(c[i])) return false;
    	}
    	String oldText = getText(0, getLength());
    	// Validation runs on the whole text as it would look after insertion, not on the fragment
    	// alone.
    	String newText = new StringBuffer(oldText).insert(offset, newtext).toString();
    	// verify user not entering a leading '.'
    	if (newText.startsWith("."))
    	{
    		return false;
    	}
    	else if ( newText.indexOf("..") != -1 )
    	{
    		return false;
    	}
    	StringTokenizer st = new StringTokenizer(newText, ".");
	    
    	// At most four groups are allowed, and no dot may follow the fourth group.
    	if ( st.countTokens() > 4 ||
    			(st.countTokens() == 4 && newText.endsWith(".")) )
    	{
    		return false;
    	}
    	else
    	{
    		while (st.hasMoreTokens()) 
    		{
        	    if ( !isValidToken(st.nextToken()) )
        	    {
        	    	return false;
        	    }
        	}
    	}
	    
    	return true;
    }
    
    /**
     * Is the character c a valid character for an ip address?
     * 
     * @param c character to check
     * @return true if c is a valid character for an IP address, false otherwise.
     */
    private boolean isValidCharacter( char c )
    {
    	return (Character.isDigit(c) || (c == '.'));
    }

    /**
     * Is the given StringTokenizer token a valid value for an ip address?
     * 
     * @param tok StringTokenizer token
     * @return true if it is a valid ip address token, false otherwise
     */
    private boolean isValidToken( String tok )
    {
    	if ( tok == null || tok.length() == 0 ) 
    	{
    		return false;
    	}
    	else
    	{
    		try
    		{
    			// Only digits reach this point, so the value is never negative. Overlong digit
    			// runs overflow int and are rejected through the exception.
    			return (Integer.parseInt(tok) < 256);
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
    	IPAddressDocument doc = new IPAddressDocument();
    	textField.setDocument(doc);
    	frame.getContentPane().add(textField);
    	frame.setSize(50, 100);
    	frame.setVisible(true);
    }
}
