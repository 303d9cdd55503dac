package net.talvomex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Description: 
 * This is an extension of PlainDocument,
 * and is basically the way to constrain the size of the
 * text entry into a JTextField.
 * 
 *
 */
public class MaxLengthDocument extends PlainDocument
{
	int maxLength;
	
	public MaxLengthDocument(int max)
	{
		maxLength = max;
	}
	
	/**
	 * Text that would push the length past maxLength is cut to the room left, so with maxLength 5,
	 * current length 3 and "abcd" only "ab" goes in; when full, nothing is inserted.
	 */
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
	{
		int curLength = getLength();
		
		if ((curLength + text.length()) > maxLength)
		{
			int lengthLeft = maxLength - curLength;
			
			if (lengthLeft > 0)
			{
				super.insertString(offset, text.substring(0, lengthLeft), attributes);
			}
			
			return;
		}
		
		super.insertString(offset, text, attributes);
	}
}
