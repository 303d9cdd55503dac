package net.talvomex.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Description: 
 * <br>This implements the PlainDocument insertString method, overriding it to create a JTextField
 * subclass that can only be filled with numbers or decimal numbers with a certain
 * amount of numbers to the right ot the decimal.
 * 
 *
 */
public class NumberFieldDocument extends PlainDocument
{
	public final static int MAX_DIGITS_AFTER_DECIMAL = 9;

	private int digitsAfterDecimal;
	private boolean allowNegatives;
	private DecimalFormatSymbols decimalSymbols;
	private double maxDecimal;

	public NumberFieldDocument(int digitsAfterDecimal, boolean allowNegatives, double max)
	{
		super();

		if (digitsAfterDecimal > MAX_DIGITS_AFTER_DECIMAL)
		throw new IllegalArgumentException("NumberFieldDocument only allows " +
											MAX_DIGITS_AFTER_DECIMAL +
											" digits after decimal");

		this.maxDecimal = max;
		this.digitsAfterDecimal = digitsAfterDecimal;
		this.allowNegatives = allowNegatives;

		decimalSymbols = new DecimalFormatSymbols();
	}

	public NumberFieldDocument(int digitsAfterDecimal)
	{
		this(digitsAfterDecimal, true, Double.MAX_VALUE);
	}

	public NumberFieldDocument(int digitsAfterDecimal, boolean allowNegatives)
	{
		this(digitsAfterDecimal, allowNegatives, Double.MAX_VALUE);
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
		// Each character is checked alone against the whole text as it would stand; rejected ones
		// are dropped silently while the rest still go in.
		char[] chars = text.toCharArray();

		char[] good = new char[chars.length];
		StringBuffer value = new StringBuffer();

		for (int i = 0; i < chars.length; i++)
		{
			// A minus sign is only taken at offset 0 and is never passed to parseNumber; when
			// negatives are refused it is just dropped.
			if ((chars[i] == getMinusSign()) && offset == 0)
			{
				if (allowNegatives)
				{
					super.insertString(offset, String.valueOf(chars[i]), attributes);
					offset++;
				}
			}
			else if ((chars[i] == getDecimalSeparator()) && 
				(digitsAfterDecimal == 0))
			{
				continue;
			}
			else
			{
				value = new StringBuffer(getText(0, getLength()));
				value.insert(offset, chars[i]);

				try
				{
					this.parseNumber(value.toString());
					super.insertString(offset, String.valueOf(chars[i]), attributes);
					offset++;
				}
				catch (NumberFormatException e)
				{}
			}
		}
	}

	private void parseNumber(String number) throws NumberFormatException
	{
		// Limit 3 lets a second separator show up as a third piece, so "1.2.3" is refused; the
		// backslash makes the separator match literally.
		String[] strTok =  number.split("\\" + this.getDecimalSeparatorAsString(), 3);
		String firstHalf, secondHalf;
		if (strTok.length == 0)
		{
			return;
		}
		else if (strTok.length > 2)
		{
			throw new NumberFormatException ("More than two decimals");
		}
		else
		{
			// A leading separator like ".5" skips the integer and max checks; only the fraction
			// digits are then checked.
			if (number.startsWith(this.getDecimalSeparatorAsString()))
			{
				// nothing
			}
			else
			{
				firstHalf = strTok[0];
				// A lone minus sign is allowed so a negative number can still be typed.
				if (firstHalf.equals(this.getMinusSignAsString()))
				{
					// nothing
				}
				else
				{
					this.assertIsNumeric(firstHalf);
					// Double.MAX_VALUE means no upper bound was given. A missing or empty fraction
					// is read as 0, so with max 10 "10." checks as 10.0 and passes, while "10.1"
					// fails.
					if (maxDecimal != Double.MAX_VALUE)
					{
						String secondPart = "0";
						if (strTok.length == 2 && !strTok[1].equals(""))
							secondPart = strTok[1];
						if (new BigDecimal(firstHalf + "." + secondPart).doubleValue() > maxDecimal)
						{
							throw new NumberFormatException("The string is bigger than max");
						}
					}
				}
			}
		}

		if (strTok.length == 1 || strTok[1].equals(""))
		{
			// nothing to do
		}
		else
		{
			secondHalf = strTok[1];

			this.assertIsNumeric(secondHalf);
			// With 2 digits allowed, "1.23" passes and "1.234" fails.
			if (secondHalf.length() > this.digitsAfterDecimal)
			{
				throw new NumberFormatException("Too many digits after decimal");
			}
		}
	}

	private void assertIsNumeric(String valueStr) throws NumberFormatException
	{
			// BigInteger refuses empty strings and any non-digit apart from a leading sign, so
			// "1a" fails here and any length of digits passes.
			new BigInteger(valueStr);
	}

	private char getDecimalSeparator()
	{
		return(decimalSymbols.getDecimalSeparator());
	}

	private String getDecimalSeparatorAsString()
	{
		return(String.valueOf(getDecimalSeparator()));
	}

	private char getMinusSign()
	{
		return(decimalSymbols.getMinusSign());
	}

	private String getMinusSignAsString()
	{
		return(String.valueOf(decimalSymbols.getMinusSign()));
	}

}
