/*
 * Draws a job status cell as its status name plus a small icon chosen from the status code, on top
 * of the row-highlight styling from RowHighlightCellRenderer. The static getIcon lookup can also
 * be called outside the table to get the same icon for a status.
 */
package net.talvomex.rssp.console.commandjob;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.entity.ImageManager;

public class CommandJobStatusRenderer extends RowHighlightCellRenderer {

    /**
     * One shared ImageManager instance serves every renderer instance, so all icon lookups go
     * through the same source.
     */
    private static final ImageManager imageManager = ImageManager.getInstance();

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // The superclass call comes first so its styling applies; the lines below then overwrite
        // the label's text and icon.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Only Integer values are mapped; any other value keeps whatever the superclass rendered.
        if (value instanceof Integer && value != null) {
            final int status = ((Integer) value).intValue();
            // Text and icon both come from the same code, so a completed job shows its status name
            // beside the completed icon.
            setText(ActionJobConstants.getStatusName(status));
            setIcon(status);
        }

        return this;
    }

    /**
     * This private overload takes a status code, resolves it through the static getIcon and passes
     * the result to the label's own setIcon(Icon).
     */
    private void setIcon(int state) {
        setIcon(getIcon(state));
    }

    /**
     * Several statuses share an icon: PENDING reuses the initializing icon, WAITING, PAUSED,
     * PAUSING and IDLE reuse the on-hold icon, and EXPIRED reuses the cancelled icon.
     */
    public static Icon getIcon(int state) {
        Icon smallIcon;
        switch (state) {
            case ActionJobConstants.STATUS_INITIALIZING:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_INITIALIZING);
                break;
            case ActionJobConstants.STATUS_ONHOLD:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_ONHOLD);
                break;
            case ActionJobConstants.STATUS_PROCESSING:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_PROCESSING);
                break;
            case ActionJobConstants.STATUS_CANCELLED:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_CANCELED);
                break;
            case ActionJobConstants.STATUS_FAILED:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_FAILED);
                break;
            case ActionJobConstants.STATUS_COMPLETED:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_COMPLETED);
                break;
            case ActionJobConstants.STATUS_PENDING:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_INITIALIZING);
                break;
            case ActionJobConstants.STATUS_UNKNOWN:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_UNKNOWN);
                break;
            case ActionJobConstants.STATUS_DELETED:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_DELETED);
                break;
            case ActionJobConstants.STATUS_QUEUED:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_QUEUED);
                break;
            case ActionJobConstants.STATUS_WAITING:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_ONHOLD);
                break;
            case ActionJobConstants.STATUS_PAUSED:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_ONHOLD);
                break;
            case ActionJobConstants.STATUS_PAUSING:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_ONHOLD);
                break;
            case ActionJobConstants.STATUS_IDLE:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_ONHOLD);
                break;
            case ActionJobConstants.STATUS_EXPIRED:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_CANCELED);
                break;
            case ActionJobConstants.STATUS_MAX:
                smallIcon = imageManager.getSmallIcon(ImageManager.ICON_COMMAND_MAX);
                break;
            // A code outside the listed constants yields null, so the cell shows no icon.
            default:
                smallIcon = null;
                break;
        }

        return smallIcon;
    }
}
