/*
 * Draws each group-tree node with its Group name and an icon chosen by group kind and expansion
 * state. Active-directory groups get their own open and closed images from the console image
 * resources; other groups use the default folder icons. User objects that are not Groups show
 * their toString text. The cell is left non-opaque and its unselected background has zero alpha,
 * so the tree's own background shows through.
 */
package net.talvomex.rssp.web.applet;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.talvomex.rssp.entity.Group;

/**
 * WebGroupTreeRenderer <p/>
 * 
 * Adds the logic to render the Group tree.
 * 
 */
public class WebGroupTreeRenderer extends DefaultTreeCellRenderer
{

    /**
     * Reused for every cell and emptied at the start of each call.
     */
    protected StringBuffer buffer = new StringBuffer();

    private static String closedAdGroupIcon = "activedir_group_closed.png";
    private static String expandedAdGroupIcon ="activedir_group_expanded.png";
    

    
    public WebGroupTreeRenderer()
    {
        super();
    }

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus)
    {
        // The superclass sets colours, font and a default icon first; the code below then replaces
        // the icon and the text.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        // Clear out the string buffer
        buffer.delete(0, buffer.length());

        // The cast requires DefaultMutableTreeNode values; any other node type throws
        // ClassCastException.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        Object obj = node.getUserObject();

        if (obj instanceof Group)
        {
            Group group = (Group)obj;
                        
            if ( !group.isActiveDirGroup())
            {
                setIcon(getIcon(obj, expanded? getDefaultOpenIcon() : getDefaultClosedIcon()));
            }
            else
            {
                // Show icon for active dir groups.
                ImageIcon closedAdIcon = new ImageIcon(getClass().getResource("/net/talvomex/rssp/console/images/"
                        + closedAdGroupIcon));
                // Both images are loaded from the classpath each time such a cell is rendered.
                ImageIcon expandeddAdIcon = new ImageIcon(getClass().getResource("/net/talvomex/rssp/console/images/"+ expandedAdGroupIcon));
                setIcon(expanded ? expandeddAdIcon : closedAdIcon);
            }
            buffer.append(((Group)obj).getName());
        }
        else
        {
            buffer.append(obj.toString());
        }
        setText(buffer.toString());
        
       // Non-opaque, so no cell background rectangle is painted.
       setOpaque(false);
        return this;
    }
  public Color getBackgroundNonSelectionColor()
		{
			// Keeps the component's background RGB but sets alpha to 0, e.g. (238,238,238) becomes
			// (238,238,238,0).
			return new Color(getBackground().getRed(),getBackground().getGreen(),getBackground().getBlue(), 0);
		}
    /**
     * Returns the given icon for a Group, getRootIcon's null for a String, and null otherwise.
     */
    private Icon getIcon(Object obj, Icon groupIcon)
    {
        if (obj instanceof Group)
        {
            return groupIcon;
        }
        else if ( obj instanceof String)
        {
            return getRootIcon();
        }
        return null;
    }

    private Icon getRootIcon()
    {
        return null;
    }
}
