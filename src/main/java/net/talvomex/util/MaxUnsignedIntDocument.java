package net.talvomex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
  * Description: 
  * Extended PlainDocument to limit to an unsigned integer between
  * 0 and max, for use in JTextFields.
  * 
  */
public class MaxUnsignedIntDocument extends PlainDocument
{
	public int max;
	
	public MaxUnsignedIntDocument(int aMax)
	{
		super();
		max = aMax;
	}


	/**
	 * Override of PlainDocument.insertString.
	 * @see javax.swing.text.Document#insertString(int,String,AttributeSet)
	 *
	 * @param offset The offset into the document to insert the content &gt;= 0. All positions that track change at or after the 
	 *               given location will move.
	 * @param text The string to insert
	 * @param attributes The attributes to associate with the inserted content. This may be null if there are no attributes.
	 */	
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
	{
		// Each character is tried alone against the whole text as it would stand; rejected ones
		// are dropped and the rest still go in, so pasting "1a2" into an empty field with max 99
		// leaves "12".
		while (!(text.length() <= 0))
		{
			StringBuffer curText = new StringBuffer(getText(0, getLength()));
			char c = text.charAt(0);
			text = text.substring(1);

			curText.insert(offset, c);

			if (isValid(curText.toString()))
			{
				super.insertString(offset, Character.toString(c), attributes);
				offset++;
			}
		}

		// Runs after every insert, so leading zeros never stay: typing "0" then "7" gives "07",
		// which becomes "7".
		normalize(attributes);
	}

	/**
	 * Internal helper method to strip out leading zeros.<br>
	 * 
	 */
	private void normalize(AttributeSet attributes) throws BadLocationException
	{
		// Only called after isValid accepted every kept character, so the text parses as an int in
		// 0..max.
		String text = getText(0, getLength());

		if (text.length() > 0)
		{
			remove(0, getLength());
			super.insertString(0, Integer.toString(Integer.parseInt(text)), attributes);
		}
	}


	/**
	 * Checks that the candidate parses as an integer between 0 and max.<br>
	 * 
	 * @param valueStr Candidate String to check.
	 */
	protected boolean isValid(String valueStr)
	{
		try
		{
			int value = Integer.parseInt(valueStr);
			// A minus sign parses but gives a negative value, so it is always refused here.
			if (value < 0 || value > max)
			{
				return false;
			}
			return true;
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	}

}
