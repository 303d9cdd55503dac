package net.talvomex.gui.table;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.talvomex.util.ColorUtil;

/**
 * The name of this class is a bit of a misnomer.  This class handles the creation of
 * a new color to highlight a row, a bit of border so highlighted color is visible and
 * the colors used by table cell renderers for alternating rows.
 */
public class RowHighlightColorHandler {

    /**
     * Key watched by the listener below; any change to this UIDefaults entry recomputes the
     * alternating row colors.
     */
    public static final String TABLE_GRIDCOLOR_PROPERTY="Table.gridColor";
    public static final String TABLE_BG_PROPERTY="Table.background";
    /**
     * Key under which the darkened odd-row color is stored into the defaults passed to hookup.
     */
    public static final String TABLE_BG_HIGHLIGHT_PROPERTY="Table.backgroundHighlight";
    public static final String TABLE_FG_TEXT_PROPERTY="textText";

    /** Color for regular text in a row. */
    private static Color TEXT_COLOR;

    /** Highlight color for odd colored rows. */
    private static Color ODD_ROW_COLOR;

    /** Table bg color. */
    private static Color EVEN_ROW_COLOR;

    /** When {@link #configureRendererComponent(javax.swing.JTable, boolean, int, javax.swing.JComponent)}
     * is used to render a cell, this is the size of the border that goes around the row.
     */
    public static final int BORDER_SURROUND=2;

    /** When {@link #configureRendererComponent(javax.swing.JTable, boolean, int, javax.swing.JComponent)}
     * is used to render a cell, this is the size of the border that goes on the left
     * side of the row.
     */
    public static final int BORDER_LEFT=6;

    /** Border that goes around rows. */
    private static Border border = BorderFactory.createEmptyBorder(BORDER_SURROUND, BORDER_LEFT, BORDER_SURROUND, BORDER_SURROUND);

    /** Amount by which the table background is darkened to get the highlight color for odd rows. */
    private static final double PERCENT_REDUCE=.05;

    /** Simple property change listener for our tables that recreates the highlight color when the
     * table grid color changes. */
    private static final PropertyChangeListener HIGHLIGHT_COLOR_LISTENER=new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
             if(evt.getPropertyName().equals(TABLE_GRIDCOLOR_PROPERTY)) {
                 // The event source is cast to UIDefaults, so this listener must only be
                 // registered on a UIDefaults instance, as hookup does.
                 RowHighlightColorHandler.createHighlightColor((UIDefaults) evt.getSource());
             }
         }
     };

    /** Create the initial color and then add a property change listener to it to reconfigure on a change. */
    public static void hookup(UIDefaults defaults) {
        // The colors are computed before the listener is added, so renderers have values even if
        // the grid color never changes.
        createHighlightColor(defaults);
        defaults.addPropertyChangeListener(HIGHLIGHT_COLOR_LISTENER);
    }

    /** Create a reasonable color for odd row highlights. */
    private static void createHighlightColor(UIDefaults defaults) {
        // Colors are read from the look-and-feel defaults, not from the defaults argument, so a
        // value set only on the argument is not picked up here.
        TEXT_COLOR=UIManager.getLookAndFeelDefaults().getColor(TABLE_FG_TEXT_PROPERTY);
        EVEN_ROW_COLOR=UIManager.getLookAndFeelDefaults().getColor(TABLE_BG_PROPERTY);
        // The highlight is written to the argument, and ODD_ROW_COLOR is read back from that same
        // argument on the next line. With PERCENT_REDUCE at .05 the background is darkened by five percent.
        defaults.put(TABLE_BG_HIGHLIGHT_PROPERTY, ColorUtil.darken(EVEN_ROW_COLOR, PERCENT_REDUCE));
        ODD_ROW_COLOR=defaults.getColor(TABLE_BG_HIGHLIGHT_PROPERTY);
    }

    /** Call this when you are creating a table cell renderer.  Sets the border, size and colors
     * of the component for the given row.
     */
    public static void configureRendererComponent(JTable table, boolean isSelected, int row, JComponent comp) {
        // One shared border instance is reused for every rendered cell; it is an empty border, so
        // sharing it holds no per-cell state.
        comp.setBorder(border);
        //adjust the size of the cell by the border size
        comp.setSize(comp.getWidth()+BORDER_LEFT, comp.getHeight());

        if (isSelected) {
            // A selected row gets the full selection colors only while this table owns permanent
            // focus; otherwise it gets the muted control color so the selection stays visible but
            // reads as inactive.
            if(table==KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner()) {
                comp.setBackground(table.getSelectionBackground());
                comp.setForeground(table.getSelectionForeground());
            } else {
                comp.setBackground(SystemColor.control);
                comp.setForeground(table.getForeground());
            }
        } else {
            // The table background's alpha is carried onto the row color, so a translucent table
            // keeps its translucency in unselected rows.
            comp.setBackground(getBgColor(row, table.getBackground().getAlpha()));
            comp.setForeground(TEXT_COLOR);
        }
    }

    /** For table renderer implementations to call that want to maintain the row highlight color alternaing.
     * @param isSelected Is the cell selected.
     * @param table The table we are working with.
     * @param row The row we are painting.
     * @param comp The component that wants to have it's colors updated.
     */
    public static void setRowHighlight(boolean isSelected,JTable table, int row, JComponent comp) {
        if (isSelected) {
            comp.setBackground(table.getSelectionBackground());
            comp.setForeground(table.getSelectionForeground());
        } else {
            // Unlike configureRendererComponent, this ignores focus and alpha and returns the
            // shared Color instance directly.
            comp.setBackground(getBgColor(row));
            comp.setForeground(table.getForeground());
        }
    }

    /** Get background color for given row.  Will configure alpha value.
     * @param row The table row we are working with.
     * @param alpha The alpha property to use.
     * @return bgColor to make the rows alternate color.  */
    public static Color getBgColor(int row, int alpha) {
        // Rows are counted from one for parity: row 0 gives 1, odd, so it gets ODD_ROW_COLOR; row
        // 1 gives 2, even. A negative row gives a negative remainder, which also counts as odd.
        boolean even = (row + 1 ) % 2 == 0; //row 0 counts as odd
        if (even) {
            // Null until createHighlightColor has run, or when the look and feel has no such key;
            // callers then get null as the background.
            if(EVEN_ROW_COLOR==null)
                return null;
            else
                return new Color(EVEN_ROW_COLOR.getRed(), EVEN_ROW_COLOR.getGreen(), EVEN_ROW_COLOR.getBlue(), alpha);
        } else {
            if(ODD_ROW_COLOR==null)
                return null;
            else
                return new Color(ODD_ROW_COLOR.getRed(), ODD_ROW_COLOR.getGreen(), ODD_ROW_COLOR.getBlue(), alpha);
        }
    }

    /** Get background color for given row.
     * @param row The table row we are working with.
     * @return bgColor to make the rows alternate color.
     */
    public static Color getBgColor(int row) {
        // Same parity rule as getBgColor(int, int): row 0 gets the odd color, row 1 the even
        // color.
        boolean even = (row + 1 ) % 2 == 0; //row 0 counts as odd
        if (even) {
            return EVEN_ROW_COLOR;
        } else {
            return ODD_ROW_COLOR;
        }
    }
}
