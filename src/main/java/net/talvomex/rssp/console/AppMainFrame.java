/*
 * A blocking frame whose constructor only sets the given title.
 */
package net.talvomex.rssp.console;

import net.talvomex.gui.AbstractBlockingFrame;

public class AppMainFrame
    extends AbstractBlockingFrame
{
    public AppMainFrame(String title)
    {
        setTitle(title);
    }

}
