package net.talvomex.gui.style;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.bugfixes.IbmStyledDocument;
import net.talvomex.gui.i18n.I18n;

public class WatermarkMessagePanel {

    /**
     * Both fonts read the same localized font family name once, when the class loads.
     */
    private static Font messageFont = new java.awt.Font(I18n.getInstance().getString("iss.font.Unicode"), Font.PLAIN, 12);
    private static Font titleFont = new java.awt.Font(I18n.getInstance().getString("iss.font.Unicode"), Font.BOLD, 14);

    private static double spacer = 15.0;

    private static JPanel createBasePanel(String title, String message, ImageIcon imageIcon, double[][] sizes) {

        // The watermark image is drawn behind the content. ImagePainter receives the values 1 and
        // 5 as given.
        final WatermarkPanel panel = new WatermarkPanel(new TableLayout(sizes), new ImagePainter(imageIcon.getImage(), 1, 5));
        panel.setBackground(Color.WHITE);

        // add title label
        final JLabel label = new JLabel(title);
        label.setFont(titleFont);


        // TableLayout constraint "column row horizontal vertical": column 1, row 1, left-aligned,
        // full height.
        panel.add(label, "1 1 l f");

        // add message text pane
        final JTextPane messagePane = IbmStyledDocument.createJTextPane();
        messagePane.setOpaque(false);
        messagePane.setEditable(false);
        messagePane.setFont(messageFont);
        messagePane.setText(message);
        // Row 3 is the message row in both layouts, and the pane is transparent so the watermark
        // shows through.
        panel.add(messagePane, "1 3 l f");

        return panel;
    }

    /**
     * Create a JPanel that has watermark type of display, with a title and a message
     *
     * @param imageIcon The image icon
     * @param title The title of the panel
     * @param message The message of the panel
     */
    public static JPanel baseMessagePanel(String title,
                                          String message,
                                          ImageIcon imageIcon) {

        // Columns are a 10 px left margin, the content column, and a right strip of 12% of the
        // width. Rows are: spacer, title, spacer, message, and filler.
        final double[][] sizes = new double[][] {
            {10.0, TableLayout.FILL, 0.12}, // Columns
            {
            spacer,
            TableLayout.MINIMUM,
            spacer,
            TableLayout.PREFERRED,
            TableLayout.FILL} // Rows
        };

        return createBasePanel(title, message, imageIcon, sizes);
    }

    /**
     * Create a JPanel that has watermark type of display, with a title, a message, and a hyperlink
     *
     * @param imageIcon The image icon
     * @param title The title of the panel
     * @param message The message of the panel
     * @param hyperlink The hyperlink shown below the message
     */
    public static JPanel hyperlinkMessagePanel(String title,
                                               String message,
                                               ImageIcon imageIcon,
                                               HyperlinkLabel hyperlink) {

        // This layout adds a spacer and a preferred-height row 5 for the hyperlink below the
        // message.
        final double[][] sizes = new double[][] {
            {10.0, TableLayout.FILL, 0.12}, // Columns
            {
            spacer,
            TableLayout.PREFERRED,
            spacer,
            TableLayout.PREFERRED,
            spacer,
            TableLayout.PREFERRED,
            TableLayout.FILL} // Rows
        };

        final JPanel panel = createBasePanel(title, message, imageIcon, sizes);

        panel.add(hyperlink, "1 5 l f");

        return panel;

    }

}
