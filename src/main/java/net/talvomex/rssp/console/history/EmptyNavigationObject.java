/*
 * A navigation entry that holds only its factory name and no view state.
 */
package net.talvomex.rssp.console.history;

public class EmptyNavigationObject extends NavigationObject
{
    public EmptyNavigationObject(String factoryName)
    {
        super(factoryName);
    }
}
