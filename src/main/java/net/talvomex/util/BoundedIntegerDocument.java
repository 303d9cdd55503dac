package net.talvomex.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * BoundedIntegerDocument is a document filter that only
 * allows integer values in a given range. If the value
 * entered falls outside of the range, that simply
 * will not be entered in the component.
 *
 *
 */
public class BoundedIntegerDocument extends PlainDocument{

	private int min;
	private int max;
	private int digits = 1;
	
	public BoundedIntegerDocument(int min, int max){
		this.min = min;
		this.max = max;
	}

	public BoundedIntegerDocument(int min, int max, int digits){
		this.min = min;
		this.max = max;
		this.digits = digits;
	}
	
	/**
	 * Characters are tried one at a time, and one that would leave the text non-numeric or out of
	 * range is dropped while the rest are still tried. With min 0 and max 99, typing "3x7" after
	 * "5" gives "53".
	 */
	public void insertString(int offset, String s, AttributeSet a) throws BadLocationException {
		while (s.length() > 0){
			StringBuffer curText = new StringBuffer(getText(0, getLength()));
			char c = s.charAt(0);
			s = s.substring(1);
			curText.insert(offset, c);
			if (isValid(curText.toString())){
				super.insertString(offset, Character.toString(c), a);
				offset++;
			}
		}
		// Runs even when no character was accepted.
		normalize(a);
	}

	/**
	 * Removes leading zeros once the text is at least digits characters long.
	 * @param a
	 * @throws BadLocationException
	 */
	private void normalize(AttributeSet a) throws BadLocationException{
		String text = getText(0, getLength());
		remove(0, getLength());
		StringBuffer buffer = new StringBuffer(text);
		// Shorter text is kept as typed, so leading zeros survive. With the default digits of 1,
		// empty text also takes this branch, so parseInt never sees an empty string. With digits
		// 2, "05" stays but "007" becomes "7".
		if (text.length() < digits){
			super.insertString(0, buffer.toString(), a);
		}else{
			super.insertString(0, Integer.toString(Integer.parseInt(text)), a);
		}
	}

	public boolean isValid(String valueStr){
		try{
			// A lone "-" fails to parse, so a negative value cannot be typed one character at a
			// time.
			int value = Integer.parseInt(valueStr);
			if (value < min || value > max){
				return false;
			}else{
				return true;
			}
		}catch (NumberFormatException nfe){
			return false;
		}
	}

}
