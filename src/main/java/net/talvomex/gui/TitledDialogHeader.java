/*
 * A white dialog header with centred HTML text on the left and an icon at the right. The text
 * pane's preferred height is tied to the icon label's, so the row is as tall as the icon. The
 * constructor runs init before the setters, since both setters use fields that init assigns.
 */
package net.talvomex.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.talvomex.gui.bugfixes.IbmStyledDocument;

public class TitledDialogHeader extends JPanel {
    JTextPane headerPane;
    JLabel iconLabel;

    public TitledDialogHeader(final String header, final Icon icon) {
        init();
        setHeaderIcon(icon);
        setHeaderText(header);
    }

    private void init() {
        final StyledDocument document = IbmStyledDocument.createStyledDocument();
        final Style defaultStyle = document.getStyle("default");
        StyleConstants.setAlignment(defaultStyle, StyleConstants.ALIGN_CENTER);
        // This override reads iconLabel, which is assigned only after the pane is built, so
        // iconLabel must exist before anything asks the pane for its preferred size, as layout
        // does once both are added below.
        headerPane = new JTextPane(document) {
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                final Dimension iconDim = iconLabel.getPreferredSize();
                dim.setSize(dim.width, iconDim.height);
                return dim;
            }
        };
        headerPane.setContentType("text/html");
        headerPane.setEditable(false);
        iconLabel = new JLabel();
        setBackground(Color.white);
        // Columns are a 10-pixel margin, the text taking the free width, a 10-pixel gap and the
        // icon at its preferred width; only the first of the two rows gets components.
        final double[][] sizes = {{10, TableLayout.FILL, 10, TableLayout.PREFERRED,}, {TableLayout.PREFERRED, TableLayout.PREFERRED}};
        setLayout(new TableLayout(sizes));
        add(headerPane, "1 0");
        add(iconLabel, "3 0");
    }

    public void setHeaderIcon(final Icon icon) {
        iconLabel.setIcon(icon);
    }

    public void setHeaderText(final String text) {
        headerPane.setText(text);
    }


}
