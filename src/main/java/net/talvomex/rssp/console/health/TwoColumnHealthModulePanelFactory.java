/*
 * Arranges a module's check components side by side in two vertical columns, filling them
 * alternately so the columns stay about equal in count.
 */
package net.talvomex.rssp.console.health;

import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.rssp.entity.health.HealthComponentResult;

import org.jdom.Element;

/**
 * Health check distribution strategy which splits the health check content into two
 * columns, one for left side check components and the other for right side check components.
 */
public class TwoColumnHealthModulePanelFactory  extends AbstractHealthModulePanelFactory

                            {

    /**
     * Even indices go left and odd ones right: five components put 0, 2 and 4 on the left and 1
     * and 3 on the right. Each gets a 3-pixel gap below it, vertical glue pushes the columns to
     * the top, and horizontal glue between them pushes the columns to the panel edges.
     */
    public JComponent layoutModuleComponents(HealthComponentResult healthResult, Element module,
            ArrayList<JComponent> checkComponents) {
        JPanel panel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
        panel.setLayout(boxLayout);
        Box leftColumn = Box.createVerticalBox();
        Box rightColumn = Box.createVerticalBox();
        for (int i = 0; i < checkComponents.size(); i++) {
            if (i % 2 == 0) {
                leftColumn.add(checkComponents.get(i));
                leftColumn.add(Box.createVerticalStrut(3));
            } else {
                rightColumn.add(checkComponents.get(i));
                rightColumn.add(Box.createVerticalStrut(3));
            }
        }
        leftColumn.add(Box.createVerticalGlue());
        rightColumn.add(Box.createVerticalGlue());
        panel.add(leftColumn);
        panel.add(Box.createHorizontalGlue());
        panel.add(rightColumn);
        return panel;
    }
}
