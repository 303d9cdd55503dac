/*
 * Cuts each inserted string to the room left below maxLength, whatever the insertion offset.
 */
package net.talvomex.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;

public class MaxLengthValidationFilter implements ValidationFilter {

	private int maxLength;

	public MaxLengthValidationFilter(int len) {
		this.maxLength = len;
	}

	@Override
	public String filterInsertion(Document doc, int offset, String str, AttributeSet attr) {
		String result = str;
		int curLength = doc.getLength();
		// With maxLength 10 and 8 characters present, inserting "abcd" keeps "ab"; with 10 or more
		// present, nothing is inserted.
		if (curLength + str.length() > maxLength) {
			int lengthLeft = maxLength - curLength;
			if (lengthLeft > 0) {
				result = str.substring(0, lengthLeft);
			} else {
				result = "";
			}
		}
		return result;
	}

}
