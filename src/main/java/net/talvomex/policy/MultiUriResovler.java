package net.talvomex.policy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

/**
 * URIResolver that hands each href to the resolver registered for the path it starts with. With
 * stripPath the path is cut from the href first. An href no resolver takes is left to the
 * transformer's own resolution (null).
 */
public class MultiUriResovler implements URIResolver {
    private final List entries = new ArrayList();

    public void addUriResolver(String path, URIResolver aResolver, boolean stripPath) {
        entries.add(new Entry(path, aResolver, stripPath));
    }

    public Source resolve(String href, String base) throws TransformerException {
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = (Entry) entries.get(i);
            if (href.startsWith(entry.path)) {
                String resolvedHref = entry.stripPath ? href.substring(entry.path.length()) : href;
                Source source = entry.resolver.resolve(resolvedHref, base);
                if (source != null)
                    return source;
            }
        }
        return null;
    }

    private static class Entry {
        final String path;
        final URIResolver resolver;
        final boolean stripPath;

        Entry(String path, URIResolver resolver, boolean stripPath) {
            this.path = path;
            this.resolver = resolver;
            this.stripPath = stripPath;
        }
    }
}
