/*
 * Builds a check panel with the caller's content component on the left and labelled text rows on
 * the right. The first row pairs the check title with its short description; a status row and a
 * remedy row follow only when shouldShowStatus and shouldShowRemedy allow them. Everything sits in
 * a TableLayout grid with 8-pixel spacers, is decorated by the superclass, and the panel then
 * starts expanded.
 */
package net.talvomex.rssp.console.health;

import info.clearthought.layout.TableLayout;

import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.JHTMLLabel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.health.HealthCheckResult;

public class ComponentCheckPanel extends AbstractCheckPanel
{
    // The minimum width of a check panel
    protected static final int MIN_WIDTH = 150;

    private static final int S = 8; // spacer

    public ComponentCheckPanel(HealthCheckResult result, Properties i18n, Icon icon, JComponent component, TabContext context) {
        super(result, i18n, icon, context);

        int current_width = component.getPreferredSize().width;
        int addedSpacer = S;
        int preferredTotalWidth = context.getMainWindow().getSize().width / 4;
        if (current_width < preferredTotalWidth) {
            addedSpacer = preferredTotalWidth - current_width;
        }

        // Columns are spacer, content, spacer, right-aligned titles, spacer, filling text, spacer.
        // The rows give the title row all spare height (FILL), then status and remedy rows at
        // preferred height, separated by 3×S and 2×S gaps.
        double[][] size = {{S, TableLayout.PREFERRED, S, TableLayout.PREFERRED, S, TableLayout.FILL, S },
                           {S, TableLayout.FILL, 3 * S, TableLayout.PREFERRED, 2 * S, TableLayout.PREFERRED, S, TableLayout.PREFERRED, S }};

        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new TableLayout(size));
        // The content spans rows 1 through 5 in column 1, centered horizontally and filled
        // vertically, so it stays beside all the label rows even when the status or remedy rows
        // are left empty.
        innerPanel.add(component, "1,1,1,5,c,f");
        innerPanel.add(createCheckTitleLabel(), "3,1,r,t");

        JLabel label = new JHTMLLabel(getShortDesc());
        label.setOpaque(false);
        innerPanel.add(label, "5,1,f,t");

        if (shouldShowStatus()) {
            innerPanel.add(createStatusTitleLabel(), "3,3,r,t");
            label = new JHTMLLabel(getResultDesc());
            label.setOpaque(false);
            innerPanel.add(label, "5,3,f,t");
        }

        if (shouldShowRemedy()) {
            innerPanel.add(createRemedyTitleLabel(), "3,5,r,t");
            innerPanel.add(createRemedyLink(), "5,5,f,t");
        }

        decorate(innerPanel);
        add(innerPanel);

        setExpanded(result);
    }

    /**
     * Ignores the result and always expands; because the method is protected, a subclass can
     * override it and decide from the result.
     */
    protected void setExpanded(HealthCheckResult result) {
        setExpanded(true);
    }
}
