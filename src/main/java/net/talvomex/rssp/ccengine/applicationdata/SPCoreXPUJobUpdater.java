/*
 * Declares a runnable entry point whose main method takes no action.
 */
package net.talvomex.rssp.ccengine.applicationdata;

public class SPCoreXPUJobUpdater
{
    public static void main(String[] args)
    {
    }
}
