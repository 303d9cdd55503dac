package net.talvomex.rssp.web.applet;

import java.io.IOException;

import net.talvomex.rssp.entity.Tree;

/**
 * An interface for specific GroupDataSource implementations. 
 * 
 */
public interface GroupDataSource
{
    /**
     * initializes the underlying data source.
     *
     */
    public void initSource() throws IOException, ClassNotFoundException, InvalidSessionException;

    /**
     * @return Tree A list representing all the nodes within the enterprise.
     */
    public Tree getTree();

    /**
     * Rebuilds the tree, getting it back into sync with the server.
     * 
     */
    public void resyncWithServer() throws IOException, ClassNotFoundException,
                                          InvalidSessionException;
}
