package net.talvomex.rssp.console.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Splits every account of the after document into the add list and every account of the before
 * document into the delete list. Each account gets its own AccountList document, and the update
 * list is always empty.
 */
public class Is7SchemaListComparator
{
    private static final String ACCOUNT_LIST = "AccountList";

    private static final String ACCOUNT_ID = "AccountID";

    private static final String UNSET = "";

    private List addList = new ArrayList();

    private List deleteList = new ArrayList();

    public Is7SchemaListComparator(Document beforeDoc, Document afterDoc)
    {
        // Both input documents lose all children of their root, so they cannot be read for
        // accounts afterwards.
        setAddList(afterDoc);

        setDeleteList(beforeDoc);
    }

    private void setDeleteList(Document beforeDoc)
    {
        Element accountList = beforeDoc.getRootElement();
        ListIterator children = accountList.getChildren().listIterator();

        while (children.hasNext())
        {
            Element child = (Element) children.next();

            // Removing through the iterator keeps the live children list consistent while looping.
            children.remove(); // remove from tree

            // JDOM refuses to add an element that still has a parent, so the child must be free
            // before addAccount attaches it.
            child.detach(); // move out of scope of old tree

            addAccount(deleteList, child);
        }
    }

    private void setAddList(Document afterDoc)
    {
        Element accountList = afterDoc.getRootElement();
        ListIterator children = accountList.getChildren().listIterator();

        while (children.hasNext())
        {
            Element child = (Element) children.next();
            // Every added account has its AccountID set to the empty constant before it is moved.
            child.setAttribute(ACCOUNT_ID, UNSET);

            children.remove(); // remove from tree

            child.detach(); // move out of scope of old tree

            addAccount(addList, child);
        }
    }

    private void addAccount(List aList, Element accountElem)
    {
        // Build a separate document for each account
        Element accountList = new Element(ACCOUNT_LIST);
        accountList.addContent(accountElem);
        aList.add(new Document(accountList));
    }

    /**
     * Returns the list of Documents to add.
     * 
     * @return a List of Documents
     */
    public List getAddList()
    {
        return addList;
    }

    /**
     * Returns the list of Documents to update. Unused.
     * 
     * @return an empty List
     */
    public List getUpdateList()
    {
        return Collections.EMPTY_LIST;
    }

    /**
     * Returns the list of Documents to delete.
     * 
     * @return a List of Documents
     */
    public List getDeleteList()
    {
        return deleteList;
    }
}
