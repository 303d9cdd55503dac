package net.talvomex.gui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;

/**
 * Keeps only the parts of inserted text that match the pattern, joined in order; text with no
 * match yields an empty string.
 */
public class RegularExpressionValidationFilter implements ValidationFilter {

	Pattern pattern;
	/**
	 * The shared buffer makes one instance unsafe for use from several threads at once.
	 */
	StringBuffer buffer = new StringBuffer();
	
	public RegularExpressionValidationFilter(String pattern) {
		this.pattern = Pattern.compile(pattern);
	}
	
	public String filterInsertion(Document doc, int offs,
		      String text, AttributeSet attr) {
		buffer.delete(0,buffer.length());
		Matcher matcher = pattern.matcher(text);
		int start = 0;
		while(start < text.length()) {
			// A match of zero length leaves end() at start, so step one past it to keep advancing.
			if(matcher.find(start)) {
				buffer.append(matcher.group());
				start = Math.max(matcher.end(), start + 1);
			} else {
				// there were no matches with this attempt, skip the rest of the string
				start = text.length();
			}
		}
		return buffer.toString();
	}
		
			
}
