package net.talvomex.rssp.console.history;

import net.talvomex.rssp.console.browser.BrowserContentControllerFactory;

/**
 * History entry of a web page shown in a browser view: its URL and title. Two entries are
 * equal when they show the same URL.
 */
public class BrowserViewNavObject extends NavigationObject {

    private final String url;
    private final String title;

    public BrowserViewNavObject(String url, String title) {
        super(BrowserContentControllerFactory.class.getName());
        this.url = url;
        this.title = title;
    }

    public String getURL() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean equals(Object obj) {
        return obj instanceof BrowserViewNavObject && super.equals(obj)
                && url.equals(((BrowserViewNavObject) obj).url);
    }

    public int hashCode() {
        return 31 * super.hashCode() + url.hashCode();
    }
}
