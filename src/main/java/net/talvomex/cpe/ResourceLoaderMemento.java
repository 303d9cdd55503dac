package net.talvomex.cpe;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Document;

/**
 * Where a schema was loaded from, the schema document once it is loaded, and the schemas it
 * includes or imports.
 */
public class ResourceLoaderMemento {

    private final ResourceLoaderMemento parent;
    private final URL url;
    private final List children = new ArrayList();
    private Document document;

    /**
     * @param parent the memento of the schema that includes this one, or null for a starting schema
     */
    public ResourceLoaderMemento(ResourceLoaderMemento parent, URL url) {
        this.parent = parent;
        this.url = url;
    }

    public ResourceLoaderMemento getParent() {
        return parent;
    }

    public URL getUrl() {
        return url;
    }

    /**
     * @return the loaded schema, or null before it is loaded
     */
    public Document getDocument() {
        return document;
    }

    void setDocument(Document document) {
        this.document = document;
    }

    void addChild(ResourceLoaderMemento child) {
        children.add(child);
    }

    public List getChildren() {
        return Collections.unmodifiableList(children);
    }

    public String toString() {
        return String.valueOf(url);
    }
}
