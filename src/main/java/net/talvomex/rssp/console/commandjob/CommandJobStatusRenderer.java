package net.talvomex.rssp.console.commandjob;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.entity.ImageManager;

public class CommandJobStatusRenderer extends RowHighlightCellRenderer {

    private static final ImageManager imageManager = ImageManager.getInstance();

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Non-Integer values, such as the status string of a fired trigger record, keep the text
        // set by the superclass and get no icon.
        if (value instanceof Integer && value != null) {
            final int status = ((Integer) value).intValue();
            setText(ActionJobConstants.getStatusName(status));
            setIcon(status);
        }

        return this;
    }

    private void setIcon(int state) {
        setIcon(getIcon(state));
    }

    public static Icon getIcon(int state) {
        Icon smallIcon;
        // Several statuses share one icon: 0 and 6 use initializing; 1 and 10 to 13 use on-hold; 3
        // and 14 use canceled. Codes outside 0 to 15 return null, which clears the icon.
        switch (state) {
            case 0:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_INITIALIZING);
                break;
            case 1:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_ONHOLD);
                break;
            case 2:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_PROCESSING);
                break;
            case 3:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_CANCELED);
                break;
            case 4:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_FAILED);
                break;
            case 5:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_COMPLETED);
                break;
            case 6:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_INITIALIZING);
                break;
            case 7:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_UNKNOWN);
                break;
            case 8:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_DELETED);
                break;
            case 9:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_QUEUED);
                break;
            case 10:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_ONHOLD);
                break;
            case 11:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_ONHOLD);
                break;
            case 12:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_ONHOLD);
                break;
            case 13:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_ONHOLD);
                break;
            case 14:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_CANCELED);
                break;
            case 15:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_MAX);
                break;
            default:
                smallIcon = null;
                break;
        }

        return smallIcon;
    }
}
