/*
 * URI resolver that answers every request with the same in-memory text, ignoring href and base.
 */
package net.talvomex.policy;

import java.io.StringReader;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

public class StringReaderURIResolver implements URIResolver {
    String input;

    public StringReaderURIResolver(String input) {
        this.input = input;
    }

    public Source resolve(String href, String base) throws TransformerException {
        // A new StringReader is made on each call because a reader can be consumed only once;
        // every resolved reference gets the full input.
        return new StreamSource(new StringReader(input));
    }
}
