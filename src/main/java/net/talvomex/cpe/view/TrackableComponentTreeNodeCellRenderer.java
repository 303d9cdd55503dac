package net.talvomex.cpe.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of a PolicyTree: elements left out of the policy in grey, changed elements in
 * bold, and, unless the error tracker is null, elements with errors in red with an error mark.
 */
public class TrackableComponentTreeNodeCellRenderer extends DefaultTreeCellRenderer {

    private static final Icon ERROR_ICON = new ErrorIcon();

    private final ErrorTracker errorTracker;
    private Font plainFont;

    public TrackableComponentTreeNodeCellRenderer(ErrorTracker errorTracker) {
        this.errorTracker = errorTracker;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (plainFont == null) {
            plainFont = getFont() != null ? getFont() : tree.getFont();
        }
        setFont(plainFont);
        Object userObject = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (userObject instanceof PolicyElementController) {
            PolicyElementController controller = (PolicyElementController) userObject;
            if (!controller.isEnabled() && !selected) {
                setForeground(Color.GRAY);
            }
            if (controller.isChanged() && plainFont != null) {
                setFont(plainFont.deriveFont(Font.BOLD));
            }
            if (errorTracker != null && errorTracker.hasErrors(controller.getPolicyElement())) {
                if (!selected) {
                    setForeground(Color.RED);
                }
                setIcon(ERROR_ICON);
            }
        }
        return this;
    }

    private static class ErrorIcon implements Icon {
        public void paintIcon(Component component, Graphics g, int x, int y) {
            g.setColor(Color.RED);
            g.fillOval(x + 1, y + 1, 12, 12);
            g.setColor(Color.WHITE);
            g.fillRect(x + 6, y + 3, 3, 6);
            g.fillRect(x + 6, y + 10, 3, 2);
        }

        public int getIconWidth() {
            return 14;
        }

        public int getIconHeight() {
            return 14;
        }
    }
}
