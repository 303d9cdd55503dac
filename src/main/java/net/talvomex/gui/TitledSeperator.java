/*
 * A section heading made of a label, or any given component, followed by a horizontal separator
 * filling the remaining width. The title sits in a preferred-width TableLayout column and the
 * separator in a fill column, stretched across and centred vertically by its f,c constraint.
 * setTitle and setLabelFor act only when the title is a JLabel and otherwise do nothing.
 */
package net.talvomex.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class TitledSeperator extends JPanel {
    JComponent title;

    public TitledSeperator(final String titleStr) {
        final JLabel label = new JLabel(titleStr);
        // The colour comes from the look and feel's titled-border defaults, so this heading
        // matches TitledBorder text.
        label.setForeground(UIManager.getLookAndFeelDefaults().getColor("TitledBorder.titleColor"));
        init(label);
    }

    public TitledSeperator(final JComponent comp) {
        init(comp);
    }

    private void init(final JComponent jcomp) {
        final double[][] sizes = {{TableLayout.PREFERRED, TableLayout.FILL},
                                  {TableLayout.PREFERRED}};
        setLayout(new TableLayout(sizes));
        setFocusable(false);
        this.title = jcomp;
        add(title, "0,0");
        add(new JSeparator(SwingConstants.HORIZONTAL), "1,0,f,c");
    }

    public void setTitle(final String titleStr) {
        if (title instanceof JLabel) {
            ((JLabel) title).setText(titleStr);
        }
    }

    public void setLabelFor(final Component comp) {
        if (title instanceof JLabel) {
            ((JLabel) title).setLabelFor(comp);
        }
    }

    public JComponent getTitledComponent() {
        return title;
    }
}
