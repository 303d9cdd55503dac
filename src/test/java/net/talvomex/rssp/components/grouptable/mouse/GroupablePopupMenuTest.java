package net.talvomex.rssp.components.grouptable.mouse;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.rssp.components.grouptable.GroupingTable;
import net.talvomex.rssp.components.grouptable.SortedGroupingModel;
import net.talvomex.rssp.console.I18n;

import org.junit.Assume;
import org.junit.Test;

public class GroupablePopupMenuTest
{
    /**
     * The header popup of a grouping table offers Group By, which groups the table by the column
     * the popup was opened on.
     */
    @Test
    public void headerPopupGroupsByItsColumn() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>()
        {
            public Boolean call()
            {
                SortedGroupingModel model = new SortedGroupingModel(new DefaultTableModel(
                    new Object[][] { { "Fiction", "King" }, { "Fiction", "Rice" }, { "Poetry", "Chaucer" } },
                    new Object[] { "Classification", "Last Name" }));
                GroupingTable table = new GroupingTable(model);
                JFrame frame = new JFrame();
                frame.add(new JScrollPane(table));
                frame.pack();
                frame.setVisible(true);
                try
                {
                    GroupablePopupMenu popup = null;
                    for (Object listener : table.getTableHeader().getMouseListeners())
                    {
                        popup = listener instanceof GroupablePopupMenu ? (GroupablePopupMenu) listener : popup;
                    }
                    popup.mouseReleased(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_RELEASED,
                        System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
                    for (Component item : popup.headerMenu.getComponents())
                    {
                        if (item instanceof JMenuItem
                            && I18n.getInstance().getI18n("grid.groupBy").equals(((JMenuItem) item).getText()))
                        {
                            ((JMenuItem) item).doClick();
                        }
                    }
                    popup.headerMenu.setVisible(false);
                    return ((SortableTableColumn) model.getAllColumns().iterator().next()).isGrouped();
                }
                finally
                {
                    frame.dispose();
                }
            }
        });
        SwingUtilities.invokeAndWait(task);
        assertTrue(task.get());
    }
}
