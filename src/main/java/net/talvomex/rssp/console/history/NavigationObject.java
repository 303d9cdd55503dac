package net.talvomex.rssp.console.history;

/**
 * Base history entry identified by a factory name.
 */
public abstract class NavigationObject
{
    private String factoryName;

    public NavigationObject(String factoryName)
    {
        this.factoryName = factoryName;
    }

    public String getFactoryName()
    {
        return factoryName;
    }

    public void dispose()
    {
    }

    /**
     * Hashes the exact-case name while equals ignores case, so two equal objects differing in case
     * can hash differently.
     */
    public int hashCode()
    {
        return this.getFactoryName().hashCode();
    }

    /**
     * Entries are equal when their factory names match ignoring case, whatever the subclass.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof NavigationObject)
        {
            return this.getFactoryName().equalsIgnoreCase(((NavigationObject) obj).getFactoryName());
        }

        return false;
    }
}
