package net.talvomex.gui.table;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * This extension for JScrollPane was written to make adding a JTable and therefore adding a scroll bar
 * easier.  Using this object when adding a JTable to a GUI prevents the necessity of setting each JTable to
 * be displayed on its own scroll pane.  This wrapped implementation will also set the background of the viewport
 * to be the same as the table so that when the table only shows a couple of rows, the rest of the table won't
 * be automatically displayed as white space by default.
 */
public class TableScrollPane extends JScrollPane
{
      public TableScrollPane(JTable view, int vsbPolicy, int hsbPolicy)
      {
            super(view, vsbPolicy, hsbPolicy);
            // Matching the viewport background to the table keeps the space below the last row
            // from showing the viewport's own default colour when the table has only a few rows.
            getViewport().setBackground(view.getBackground());
      }

      public TableScrollPane(JTable view) {
            super(view);
            getViewport().setBackground(view.getBackground());
      }

      public TableScrollPane(JTable view, Dimension minimumSize) {
            this(view);
            setMinimumSize(minimumSize);
      }

      /**
       * Returns this so calls can be chained, e.g. new
       * TableScrollPane(t).turnOffBorder().prefSize(d).
       */
      public TableScrollPane border(Border border) {
            setBorder(border);
            return this;
      }
      public TableScrollPane turnOffBorder() {
            // An empty border has zero insets, so the pane draws no outline and takes no extra
            // space.
            return border(BorderFactory.createEmptyBorder());
      }

      public TableScrollPane minimumSize(Dimension dim) {
            setMinimumSize(dim);
            return this;
      }

      public TableScrollPane prefSize(Dimension dim) {
            setPreferredSize(dim);
            return this;
      }
}
