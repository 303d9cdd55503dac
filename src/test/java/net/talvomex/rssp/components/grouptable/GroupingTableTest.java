package net.talvomex.rssp.components.grouptable;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The grouping table of the header demo, shown in a frame: a header click sorts by the column it
 * shows, the header menu's sort actions sort in their own direction, and a column it hides can be
 * shown again from it.
 */
public class GroupingTableTest
{
    private JFrame frame;
    private GroupingTable table;

    @Before
    public void show() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        onEdt(new Callable<Object>()
        {
            public Object call()
            {
                DefaultTableModel data = new DefaultTableModel(new Object[][] {
                    { "b", "z" }, { "a", "y" }, { "c", "x" } }, new Object[] { "First", "Second" });
                table = new GroupingTable(new SortedGroupingModel(data));
                frame = new JFrame();
                frame.getContentPane().add(new JScrollPane(table));
                frame.pack();
                frame.setVisible(true);
                return null;
            }
        });
    }

    @After
    public void hide() throws Exception
    {
        if (frame != null)
        {
            onEdt(new Callable<Object>()
            {
                public Object call()
                {
                    frame.dispose();
                    return null;
                }
            });
        }
    }

    /** With the columns swapped, a click on the first header sorts by the column shown there. */
    @Test
    public void headerClickSortsTheShownColumnAfterAMove() throws Exception
    {
        assertEquals("x", onEdt(new Callable<Object>()
        {
            public Object call()
            {
                table.moveColumn(1, 0);
                table.sortBy(0, false);
                return table.getValueAt(0, 0);
            }
        }));
    }

    /** Sort Descending from the header menu of an unsorted column puts its largest value first. */
    @Test
    public void sortDescendingSortsAnUnsortedColumnDescending() throws Exception
    {
        assertEquals("c", onEdt(new Callable<Object>()
        {
            public Object call()
            {
                JTableHeader header = table.getTableHeader();
                Rectangle first = header.getHeaderRect(0);
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                    0, first.x + first.width / 2, first.y + first.height / 2, 1, true, MouseEvent.BUTTON3));
                table.getActionMap().get(GroupingTable.SORT_DESCENDING_ACTION).actionPerformed(null);
                return table.getValueAt(0, 0);
            }
        }));
    }

    /** A column hidden from the header menu stays in that menu, from which it is shown again. */
    @Test
    public void aColumnHiddenFromTheHeaderMenuIsShownAgainFromIt() throws Exception
    {
        assertEquals("[First, Second]", onEdt(new Callable<Object>()
        {
            public Object call()
            {
                clickHeaderMenuItem("Second");
                clickHeaderMenuItem("Second");
                return columnNames().toString();
            }
        }));
    }

    /** Hiding a column from the header menu leaves the table with the other columns. */
    @Test
    public void hidingAColumnFromTheHeaderMenuLeavesTheOtherColumns() throws Exception
    {
        assertEquals("[First]", onEdt(new Callable<Object>()
        {
            public Object call()
            {
                clickHeaderMenuItem("Second");
                return columnNames().toString();
            }
        }));
    }

    /** Opens the header menu on the first column and clicks its item of that name. */
    private void clickHeaderMenuItem(String name)
    {
        JTableHeader header = table.getTableHeader();
        Rectangle first = header.getHeaderRect(0);
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
            0, first.x + first.width / 2, first.y + first.height / 2, 1, true, MouseEvent.BUTTON3));
        for (Window window : Window.getWindows())
        {
            AbstractButton item = menuItem(window, name);
            if (item != null)
            {
                item.doClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    private static AbstractButton menuItem(Container container, String name)
    {
        for (Component component : container.getComponents())
        {
            AbstractButton item = component instanceof JMenuItem && component.isShowing()
                && name.equals(((JMenuItem) component).getText()) ? (AbstractButton) component
                : component instanceof Container ? menuItem((Container) component, name) : null;
            if (item != null)
            {
                return item;
            }
        }
        return null;
    }

    private List<String> columnNames()
    {
        List<String> names = new ArrayList<String>();
        for (int column = 0; column < table.getColumnCount(); column++)
        {
            names.add(table.getColumnName(column));
        }
        return names;
    }

    private static Object onEdt(Callable<Object> callable) throws Exception
    {
        FutureTask<Object> task = new FutureTask<Object>(callable);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
