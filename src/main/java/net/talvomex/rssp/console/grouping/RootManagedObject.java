package net.talvomex.rssp.console.grouping;

import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Role;

/**
 * Root in the group tree.
 */
public class RootManagedObject extends ManagedObject implements Comparator {

    private String[] rootIconKeyName;
    
    /**
     * Creates an instance of a {@code RootManagedObject}.
     *
     * @param text the text of the root node
     */
    public RootManagedObject(String text) {
    	this(text, ImageManager.DASH_SITE_ICON);
    }

    /**
     * Creates an instance of a {@code RootManagedObject}.
     *
     * @param text a string with the text of the root node
     * @param iconKeyName a string[] with the key of the root node icon in the ImageManager
     */
    public RootManagedObject(String text, String[] iconKeyName) {
        super(text, text);
        // The root orders its own children with the compare method below, so children sort by name
        // ignoring case.
        setChildrenOrder(this);
        this.rootIconKeyName = iconKeyName;
    }

    public Icon getIconForRender() {
    	return ImageManager.getInstance().getSmallIcon(this.rootIconKeyName);
    }

    public ActionList getActions() {
        // The root offers no actions and no operative role, so callers must handle null from both.
        return null;
    }

    @Override
    public TreePath getPathToRoot() {
        return new TreePath(getPath());
    }

    @Override
    public Role getOperativeRole() {
        return null;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Both arguments are cast to ManagedObject, so anything else throws ClassCastException; names
     * compare ignoring case, so "Alpha" and "alpha" count as equal.
     */
    public int compare(Object o, Object o1) {
        ManagedObject mo1 = (ManagedObject)o;
        ManagedObject mo2 = (ManagedObject)o1;
        return mo1.getName().compareToIgnoreCase(mo2.getName());
    }

}
