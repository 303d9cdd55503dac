/*
 * Renders a table cell holding a list of AssetFunction entries as one function-tag icon, with a
 * tooltip listing every function name as an HTML list item, or as an empty label when the list is
 * null or empty. getValue turns the same list into comma-separated plain text.
 */
package net.talvomex.rssp.console;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

import net.talvomex.rssp.entity.AssetFunction;
import net.talvomex.rssp.entity.ImageManager;

public class FunctionTypeCellRenderer extends AbstractIconGroupCellRenderer {

    /**
     * Reused by every setValue call and emptied before each fill.
     */
    StringBuffer buffer = new StringBuffer();

    public FunctionTypeCellRenderer(TabContext context) {
        super(context);
    }

    protected void setValue(Object value) {

        // Drops labels added for the previous value, so only this value's label remains.
        removeAll();

            List list = (List) value;

            if (list != null && !list.isEmpty()) {

                JLabel label = new JLabel();
                label.setIcon(
                    ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FUNCTION_TAG));

                label.setToolTipText(null);
                add(label);

                buffer.delete(0, buffer.length());

                for (int i = 0; i < list.size(); i++) {

                    // For functions named A and B, the buffer becomes "<li>A</li><li>B</li>" and
                    // fills the first placeholder of the tooltip message.
                    buffer.append("<li>");
                    buffer.append(((AssetFunction) list.get(i)).getFunctionName());
                    buffer.append("</li>");
                }

                setToolTipText(
                    I18n.getInstance()
                        .format(
                            "iss.asset.column.function.tooltip",
                            new Object[] { buffer.toString()}));
            } else {
                JLabel emptyLabel = new JLabel("");
                add(emptyLabel);
                setToolTipText(null);
            }
      
    }
    
    public String getValue(
        JTable table, Object value, int row, int col ) 
    {
        StringBuilder builder = new StringBuilder();

            // Null or non-list values yield an empty string.
            if (value != null && value instanceof List) {
                List functions = (List)value;

                for (Object function: functions) {
                    AssetFunction assetFunction = (AssetFunction) function;

                    // Adds a separator only before the second and later names, giving "A, B".
                    if (builder.toString().length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(assetFunction.getFunctionName());
                }

            }

        return builder.toString();
    }
}
