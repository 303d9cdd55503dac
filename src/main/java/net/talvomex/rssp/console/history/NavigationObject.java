/*
 * The base type for history entries. Each entry holds a factory name and, optionally, a site
 * memento. Two entries count as equal when their factory names match ignoring case, which
 * History.jumpTo relies on for its lookup.
 */
package net.talvomex.rssp.console.history;

import net.talvomex.rssp.console.grouping.SiteMemento;

public abstract class NavigationObject
{
    private String factoryName;
    private SiteMemento siteMemento;

    public NavigationObject(String factoryName)
    {
        this.factoryName = factoryName;
    }

    /**
     * For entries that belong to one site.
     */
    public NavigationObject(String factoryName, SiteMemento siteMemento)
    {
        this.factoryName = factoryName;
        this.siteMemento = siteMemento;
    }

    /**
     * @return the site of the entry, or null when it belongs to none.
     */
    public SiteMemento getSiteMemento()
    {
        return siteMemento;
    }

    public String getFactoryName()
    {
        return factoryName;
    }

    /**
     * Does nothing here; it is a hook that subclasses may override.
     */
    public void dispose()
    {
    }

    /**
     * Hashes the name exactly as given. A null factory name makes this method and equals throw
     * NullPointerException.
     */
    public int hashCode()
    {
        return this.getFactoryName().hashCode();
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof NavigationObject)
        {
            return this.getFactoryName().equalsIgnoreCase(((NavigationObject) obj).getFactoryName());
        }

        return false;
    }
}
