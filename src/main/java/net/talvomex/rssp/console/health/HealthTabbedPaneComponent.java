/*
 * Tab label for health module panes that switches between a selected and an unselected look. The
 * selected look is bold, blue and uppercase. The unselected look returns the plain font, the
 * label's starting color and the title as first given.
 */
package net.talvomex.rssp.console.health;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

import net.talvomex.rssp.console.TabbedPaneComponent;

public class HealthTabbedPaneComponent extends TabbedPaneComponent {

    protected Font foregroundFont = new Font("SansSerif", Font.BOLD, 12);
    protected Font backgroundFont = new Font("SansSerif", Font.PLAIN, 12);
    protected Color ibmBlue = new Color(85, 132, 215);
    protected String originalTitle;
    protected Color originalColor;

    public HealthTabbedPaneComponent(String title, Icon icon) {
        super(title, icon);
        originalTitle = title;
        // The label color is captured before setLabelAsBackground runs, so the unselected look
        // always returns to the color the label started with.
        originalColor = tabLabel.getForeground();
        setLabelAsBackground();
    }

    public void setLabelAsForeground() {
        tabLabel.setFont(foregroundFont);
        tabLabel.setForeground(ibmBlue);
        // The selected look uppercases the inherited title field, while the unselected look
        // restores originalTitle, so the two stay apart even after the case change.
        tabLabel.setText(title.toUpperCase());
    }

    public void setLabelAsBackground() {
        tabLabel.setFont(backgroundFont);
        tabLabel.setForeground(originalColor);
        tabLabel.setText(originalTitle);
    }
}
