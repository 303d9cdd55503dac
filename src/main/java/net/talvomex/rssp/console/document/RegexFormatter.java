package net.talvomex.rssp.console.document;

import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * Formatter of a {@link JMaskFormattedTextField}: text is a valid value only when it matches the
 * whole regular expression.
 */
public class RegexFormatter extends DefaultFormatter {

    private Pattern pattern;

    public RegexFormatter(String expression) {
        pattern = Pattern.compile(expression);
    }

    public Pattern getPattern() {
        return pattern;
    }

    public Object stringToValue(String text) throws ParseException {
        if (pattern != null && !pattern.matcher(text).matches()) {
            throw new ParseException("Text does not match " + pattern.pattern(), 0);
        }
        return super.stringToValue(text);
    }
}
